// The host's part: the user's hands on Cloth Config's screen. Only loaded when Cloth Config is installed.
package dev.toby.betterherds.example;

import java.io.PrintStream;

import me.shedaniel.clothconfig2.api.ConfigEntry;
import me.shedaniel.clothconfig2.gui.ConfigScreen;
import net.minecraft.client.gui.screens.Screen;

final class ClothSettings {
    private ClothSettings() {}

    /** Lists the pages and their entries as page.entry numbers. */
    static void print(Screen screen, PrintStream out) {
        // Returns without printing unless the screen is a Cloth Config screen, and numbers pages
        // and entries from 1, so the fourth entry on the first page prints as 1.4 and is the
        // address that set takes.
        if (!(screen instanceof ConfigScreen config)) return;
        for (int page = 0; page < config.getCategories().size(); page++) {
            out.println("[page " + (page + 1) + "] " + config.getCategories().get(page).getCategoryKey().getString());
            var entries = config.getCategories().get(page).getEntries();
            for (int i = 0; i < entries.size(); i++) {
                ConfigEntry<?> entry = entries.get(i);
                // Only ConfigEntry.Field entries show a current value and default, and the range
                // is appended only when getMin is non-null.
                out.println("  " + (page + 1) + "." + (i + 1) + " " + entry.getFieldName().getString()
                        + (entry instanceof ConfigEntry.Field<?> field ? " = " + field.getValue() + " (default " + field.getDefaultValue()
                        + (field.getMin() == null ? "" : ", " + field.getMin() + " to " + field.getMax()) + ")" : ""));
            }
        }
    }

    /**
     * Splits the print address on the dot and subtracts one from each part, so "1.4" reaches
     * category index 0, entry index 3; a non-numeric part or an out-of-range number throws.
     */
    static void set(Screen screen, String where, String value) {
        String[] at = where.split("\\.");
        editor(screen).getCategories().get(Integer.parseInt(at[0]) - 1).getEntries().get(Integer.parseInt(at[1]) - 1).set(value);
    }

    static void save(Screen screen) { editor(screen).save(); }

    /**
     * Shared by set and save, so both fail with the same message the console uses when Cloth
     * Config is absent.
     */
    private static ConfigScreen editor(Screen screen) {
        if (screen instanceof ConfigScreen config) return config;
        throw new IllegalStateException("no settings editor is open");
    }
}
