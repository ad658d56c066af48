/* Stand-in for Bukkit's YamlConfiguration over SnakeYAML: top-level keys only. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A dotted path is not split into sections as in Bukkit; it only matches a top-level key of that
 * exact name.
 */
public final class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** A missing file gives an empty configuration; a broken one is reported on the console. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> loaded = new Yaml().load(reader);
                if (loaded != null) config.values.putAll(loaded);
            } catch (Exception e) {
                System.out.println("[SEVERE] Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    public boolean isSet(String path) {
        return values.containsKey(path);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        // An added default beats def here and in getBoolean, where Bukkit's two-argument getters
        // return def for any unset path.
        Object value = values.getOrDefault(path, defaults.get(path));
        return value == null ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = values.getOrDefault(path, defaults.get(path));
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults) defaults.forEach(values::putIfAbsent);
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + new Yaml(dumper).dump(values));
    }
}
