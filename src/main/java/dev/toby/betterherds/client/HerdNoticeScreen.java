package dev.toby.betterherds.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shows one message in place of the settings editor; the message is the screen's title. */
final class HerdNoticeScreen extends Screen {
    private final Screen parent;

    HerdNoticeScreen(Screen parent, String message) {
        super(Component.literal(message));
        this.parent = parent;
    }

    /** Closing returns to the screen that opened this notice. */
    @Override
    public void onClose() { Minecraft.getInstance().setScreen(parent); }
}
