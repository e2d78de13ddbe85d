// Stand-in for Cloth Config's entry builder: starts text descriptions and int, double and boolean fields.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    /**
     * There is no public create(); Cloth Config also offers ConfigEntryBuilder.create().
     */
    ConfigEntryBuilder() {}

    public TextBuilder startTextDescription(Component text) { return new TextBuilder(text); }

    public RangedFieldBuilder<Integer> startIntField(Component name, int value) {
        return new RangedFieldBuilder<>(name, value, ConfigEntryBuilder::parseInt);
    }

    public RangedFieldBuilder<Double> startDoubleField(Component name, double value) {
        return new RangedFieldBuilder<>(name, value, ConfigEntryBuilder::parseDouble);
    }

    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(name, value, ConfigEntryBuilder::parseBoolean);
    }

    private static Integer parseInt(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a whole number: " + text);
        }
    }

    private static Double parseDouble(String text) {
        try {
            double value = Double.parseDouble(text);
            if (Double.isFinite(value)) return value;
        } catch (NumberFormatException e) {
            // Falls through to the refusal below.
        }
        throw new IllegalArgumentException("Not a number: " + text);
    }

    private static Boolean parseBoolean(String text) {
        if (text.equalsIgnoreCase("true")) return true;
        if (text.equalsIgnoreCase("false")) return false;
        throw new IllegalArgumentException("Not true or false: " + text);
    }

    public static final class TextBuilder {
        private final Component text;

        TextBuilder(Component text) { this.text = text; }

        public ConfigEntry<Void> build() { return new ConfigEntry.Text(text); }
    }

    public static class FieldBuilder<T extends Comparable<T>> {
        final Component name;
        final T value;
        final Function<String, T> parser;
        T defaultValue, min, max;
        Consumer<T> saveConsumer;

        FieldBuilder(Component name, T value, Function<String, T> parser) {
            this.name = name;
            this.value = value;
            this.parser = parser;
        }

        public FieldBuilder<T> setDefaultValue(T defaultValue) { this.defaultValue = defaultValue; return this; }

        public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) { this.saveConsumer = saveConsumer; return this; }

        public ConfigEntry<T> build() { return new ConfigEntry.Field<>(this); }
    }

    public static final class RangedFieldBuilder<T extends Comparable<T>> extends FieldBuilder<T> {
        RangedFieldBuilder(Component name, T value, Function<String, T> parser) { super(name, value, parser); }

        @Override
        public RangedFieldBuilder<T> setDefaultValue(T defaultValue) { super.setDefaultValue(defaultValue); return this; }

        @Override
        public RangedFieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) { super.setSaveConsumer(saveConsumer); return this; }

        public RangedFieldBuilder<T> setMin(T min) { this.min = min; return this; }

        public RangedFieldBuilder<T> setMax(T max) { this.max = max; return this; }
    }
}
