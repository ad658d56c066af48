/* Stand-in for Velocity's PluginContainer. */
package com.velocitypowered.api.plugin;

public interface PluginContainer {
    PluginDescription getDescription();
}
