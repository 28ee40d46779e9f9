// Stand-in for the host (Minecraft/Forge), not the real game: config spec built in code, backed by a TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ForgeConfigSpec");
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Host glue: load (or create) the file, correct invalid values to defaults, rewrite when changed. */
    public void hostLoad(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            boolean existed = Files.exists(file);
            Config in = TomlFormat.newConfig();
            if (existed) {
                try {
                    in = new TomlParser().parse(Files.readString(file));
                } catch (ParsingException e) {
                    LOGGER.warn("Config file {} is not valid TOML ({}), rewritten with defaults", file, e.getMessage());
                    existed = false;
                }
            }
            CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
            boolean dirty = !existed;
            for (ConfigValue<?> v : values) {
                Object raw = in.get(v.path);
                Object ok = raw == null ? null : v.check.apply(raw);
                if (ok == null) {
                    String key = String.join(".", v.path);
                    if (raw != null) {
                        LOGGER.warn("Config {}: {} is invalid, corrected to {}", key, raw, v.defaultValue);
                    } else if (existed) {
                        LOGGER.warn("Config {}: missing, set to {}", key, v.defaultValue);
                    }
                    ok = v.defaultValue;
                    dirty = true;
                }
                out.set(v.path, ok);
                if (v.comment != null) {
                    out.setComment(v.path, v.comment);
                }
                v.value = ok;
            }
            if (dirty) {
                try (Writer w = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(out, w);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            // With no open section this throws IndexOutOfBoundsException, whereas Forge checks for
            // it and throws an IllegalArgumentException about popping more folders than are
            // available.
            path.remove(path.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            comment = null;
            return v;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment, raw -> raw instanceof Boolean ? raw : null));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path(name), defaultValue, comment,
                    raw -> type.isInstance(raw) && validator.test(raw) ? raw : null));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, range(comment, min, max), raw -> {
                if (!(raw instanceof Integer || raw instanceof Long)) {
                    return null;
                }
                long n = ((Number) raw).longValue();
                // An out-of-range number becomes the default here, while Forge's range check
                // clamps it to the nearer bound; for example, 15 with range 0 ~ 10 loads as the
                // default here but as 10 in Forge.
                return n >= min && n <= max ? (int) n : null;
            }));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, range(comment, min, max), raw -> {
                if (!(raw instanceof Number)) {
                    return null;
                }
                double d = ((Number) raw).doubleValue();
                // Doubles outside the range also fall back to the default here, where Forge would
                // clamp them to min or max.
                return d >= min && d <= max ? d : null;
            }));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return list(name, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return list(name, defaultValue, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> list(String name, List<? extends T> def, Predicate<Object> elementValidator, boolean allowEmpty) {
            return add(new ConfigValue<>(path(name), List.copyOf(def), comment, raw -> raw instanceof List<?> l
                    && (allowEmpty || !l.isEmpty()) && l.stream().allMatch(elementValidator) ? List.copyOf(l) : null));
        }

        private static String range(String comment, Object min, Object max) {
            String r = "Range: " + min + " ~ " + max;
            return comment == null ? r : comment + "\n" + r;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        final Function<Object, Object> check; // the value as taken, or null when invalid
        Object value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, Object> check) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.check = check;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return (T) value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment, Function<Object, Object> check) {
            super(path, defaultValue, comment, check);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, Function<Object, Object> check) {
            super(path, defaultValue, comment, check);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, Function<Object, Object> check) {
            super(path, defaultValue, comment, check);
        }
    }
}
