/* Stand-in for Velocity's ProxyServer: the members the plugin and bStats call. */
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;
import java.util.Collection;
import java.util.Optional;

public interface ProxyServer {
    Collection<Player> getAllPlayers();

    /**
     * Velocity also has getPlayer(UUID), which this stub lacks.
     */
    Optional<Player> getPlayer(String username);

    int getPlayerCount();

    CommandManager getCommandManager();

    Scheduler getScheduler();

    PluginManager getPluginManager();

    ProxyConfig getConfiguration();

    ProxyVersion getVersion();
}
