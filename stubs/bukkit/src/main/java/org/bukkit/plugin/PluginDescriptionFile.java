/* Stand-in for Bukkit's PluginDescriptionFile: the plugin.yml fields the stand-in reads. */
package org.bukkit.plugin;

import java.util.Map;

public final class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    /**
     * A missing key reads as "null"; Bukkit rejects such a plugin.yml.
     */
    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = yaml.get("commands");
        return commands == null ? Map.of() : (Map<String, Map<String, Object>>) commands;
    }
}
