/* Stand-in for Velocity's PluginDescription. */
package com.velocitypowered.api.plugin;

import java.util.Optional;

public interface PluginDescription {
    Optional<String> getVersion();
}
