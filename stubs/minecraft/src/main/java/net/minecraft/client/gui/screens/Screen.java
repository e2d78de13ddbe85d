// Stand-in for Minecraft's screen: a titled page of the client that can be closed.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public void onClose() { Minecraft.getInstance().setScreen(null); }
}
