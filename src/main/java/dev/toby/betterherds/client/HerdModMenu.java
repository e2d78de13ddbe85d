/*
 * Supplies Mod Menu's config screen factory, which opens the Cloth Config editor when the
 * cloth-config mod is loaded and otherwise shows a notice screen.
 */
package dev.toby.betterherds.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;

public final class HerdModMenu implements ModMenuApi {
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> FabricLoader.getInstance().isModLoaded("cloth-config")
            ? HerdConfigScreen.create(parent)
            : new HerdNoticeScreen(parent, "Install Cloth Config API 26.3.159 for Minecraft 26.3 to edit Better Herds settings here.");
    }
}
