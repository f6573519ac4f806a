// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A config spec: the values defined by its builder, each starting at its default. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    /**
     * The values are kept as a list in definition order, whereas Forge's getValues returns an
     * UnmodifiableConfig keyed by path.
     */
    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = Collections.unmodifiableList(values); }

    /** The values this spec defines, in definition order. */
    public List<ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String comment) { return this; } // comments only go to the written file

        /**
         * Each path string is kept whole as one segment, so "a.b" stays a single name, unlike
         * Forge, which splits push and define paths on dots.
         */
        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop 1 elements when we only had: " + currentPath);
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }

        private List<String> path(String last) {
            List<String> p = new ArrayList<>(currentPath);
            p.add(last);
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> v : values) {
                if (v.getPath().equals(value.getPath())) throw new IllegalArgumentException("Duplicate config path: " + value.getPath());
            }
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.value = defaultValue;
        }

        public List<String> getPath() { return path; }

        public T get() { return value; }

        /**
         * This only updates the in-memory field; Forge's set writes into the loaded config that
         * backs the spec.
         */
        public void set(T value) {
            if (value == null) throw new NullPointerException("Config value " + String.join(".", path) + " cannot be null");
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, checkRange(path, defaultValue, min, max));
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, checkRange(path, defaultValue, min, max));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, checkRange(path, defaultValue, min, max));
        }
    }

    private static <N extends Comparable<N>> N checkRange(List<String> path, N value, N min, N max) {
        if (min.compareTo(max) > 0) throw new IllegalArgumentException("Range min must be less then max.");
        if (value.compareTo(min) < 0 || value.compareTo(max) > 0)
            throw new IllegalArgumentException("Default of " + String.join(".", path) + " is out of range: " + value);
        return value;
    }
}
