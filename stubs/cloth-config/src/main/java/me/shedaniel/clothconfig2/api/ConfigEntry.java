// Stand-in for Cloth Config's list entry: a labelled field, or a text description, on a page.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public abstract class ConfigEntry<T> {
    private final Component fieldName;

    protected ConfigEntry(Component fieldName) { this.fieldName = fieldName; }

    public Component getFieldName() { return fieldName; }

    /** The current value; null for a text description. */
    public abstract T getValue();

    /** Parses text for this entry's type; bad or out-of-range input throws IllegalArgumentException and keeps the old value. */
    public abstract void set(String text);

    /** Why the current value cannot be saved, or null. */
    public String getError() { return null; }

    /** Hands the current value to the save consumer. */
    public void save() {}

    /** A text description: its text is the field name; it has no value. */
    public static final class Text extends ConfigEntry<Void> {
        Text(Component text) { super(text); }

        public Void getValue() { return null; }

        public void set(String text) { throw new IllegalArgumentException("A text description has no value"); }
    }

    /** A typed field with a default value and optional inclusive bounds. */
    public static final class Field<T extends Comparable<T>> extends ConfigEntry<T> {
        private final Function<String, T> parser;
        private final T defaultValue, min, max;
        private final Consumer<T> saveConsumer;
        private T value;

        Field(ConfigEntryBuilder.FieldBuilder<T> builder) {
            super(builder.name);
            value = builder.value;
            defaultValue = builder.defaultValue;
            min = builder.min;
            max = builder.max;
            parser = builder.parser;
            saveConsumer = builder.saveConsumer;
        }

        public T getValue() { return value; }

        public T getDefaultValue() { return defaultValue; }

        public T getMin() { return min; }

        public T getMax() { return max; }

        public void set(String text) {
            T parsed = parser.apply(text.trim());
            String error = check(parsed);
            if (error != null) throw new IllegalArgumentException(error);
            value = parsed;
        }

        public String getError() { return check(value); }

        public void save() { if (saveConsumer != null) saveConsumer.accept(value); }

        private String check(T candidate) {
            if (min != null && candidate.compareTo(min) < 0) return "Value too low: " + candidate + " < " + min;
            if (max != null && candidate.compareTo(max) > 0) return "Value too high: " + candidate + " > " + max;
            return null;
        }
    }
}
