// Stand-in for Cloth Config's built screen: the host lists its categories, sets entries, saves and closes.
package me.shedaniel.clothconfig2.gui;

import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ConfigScreen(Component title, Screen parent, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() { return categories; }

    /** Refuses while an entry holds an invalid value; otherwise runs every save consumer, then the saving runnable. */
    public void save() {
        for (ConfigCategory category : categories) {
            for (ConfigEntry<?> entry : category.getEntries()) {
                String error = entry.getError();
                if (error != null) throw new IllegalStateException(entry.getFieldName().getString() + ": " + error);
            }
        }
        categories.forEach(category -> category.getEntries().forEach(ConfigEntry::save));
        savingRunnable.run();
    }

    @Override
    public void onClose() { Minecraft.getInstance().setScreen(parent); }
}
