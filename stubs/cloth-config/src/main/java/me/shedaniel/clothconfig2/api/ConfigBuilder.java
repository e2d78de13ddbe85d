// Stand-in for Cloth Config's screen builder: collects titled categories and the saving runnable.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.gui.ConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Screen parent;
    private Component title = Component.empty();
    private Runnable savingRunnable = () -> {};

    private ConfigBuilder() {}

    public static ConfigBuilder create() { return new ConfigBuilder(); }

    public ConfigBuilder setParentScreen(Screen parent) { this.parent = parent; return this; }

    public ConfigBuilder setTitle(Component title) { this.title = title; return this; }

    public ConfigEntryBuilder entryBuilder() { return new ConfigEntryBuilder(); }

    /** Categories are told apart by their key's text and kept in order of creation. */
    public ConfigCategory getOrCreateCategory(Component key) {
        return categories.computeIfAbsent(key.getString(), text -> new ConfigCategory(key));
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) { this.savingRunnable = savingRunnable; return this; }

    public Screen build() { return new ConfigScreen(title, parent, List.copyOf(categories.values()), savingRunnable); }
}
