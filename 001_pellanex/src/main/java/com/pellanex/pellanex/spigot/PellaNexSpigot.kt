/*
 * Spigot plugin entry point. On enable it injects a Spigot platform into PellaNex and then, inside
 * PellaNex.onEnable, registers itself for events, fills its dispatcher and wires the pellanex
 * command. Bukkit login events are turned into platform-neutral events, and a rejection message
 * set by a handler refuses the login. Join fires the post-login event, and quit removes a cache
 * entry by UUID.
 */
package com.pellanex.pellanex.spigot

import com.pellanex.pellanex.PellaNex
import com.pellanex.pellanex.command.MsCommand
import com.pellanex.pellanex.command.MsCommandSource
import com.pellanex.pellanex.event.MsPlayerLoginEvent
import com.pellanex.pellanex.event.MsPlayerPostLoginEvent
import com.pellanex.pellanex.patch.MsPlayerIdentity
import com.pellanex.pellanex.spigot.platform.MsPlayerImpl
import com.pellanex.pellanex.spigot.platform.PlatformUtil.toNative
import com.pellanex.pellanex.spigot.platform.SpigotPlatform
import com.pellanex.pellanex.util.ApiUtil
import com.mojang.brigadier.CommandDispatcher
import net.md_5.bungee.api.chat.BaseComponent
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerLoginEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin

class PellaNexSpigot : JavaPlugin(), Listener {
    override fun onEnable() {
        // The platform must be injected before PellaNex.onEnable runs.
        PellaNex.inject(SpigotPlatform(server, logger, dataFolder))

        PellaNex.onEnable {
            server.pluginManager.registerEvents(this, this)
            MsCommand.register(commandDispatcher)
            // getCommand returns null when the plugin declares no such command, and then wiring is
            // skipped.
            getCommand("pellanex")?.let { command ->
                PellaNexCommand(commandDispatcher).let {
                    command.setExecutor(it)
                    command.setTabCompleter(it)
                }
            }
        }
    }

    /**
     * Initialized during construction, so it already exists when Bukkit later calls onEnable.
     */
    val commandDispatcher: CommandDispatcher<MsCommandSource> = CommandDispatcher()

    override fun onDisable() {
        PellaNex.onDisable()
    }

    @EventHandler
    fun onPlayerLogin(event: PlayerLoginEvent) {
        val loginEvent = MsPlayerLoginEvent(MsPlayerIdentity(event.player.name, event.player.uniqueId))

        PellaNex.onPlayerLogin(loginEvent)
        // The Adventure component becomes BungeeCord components and is then flattened to legacy
        // text for the kick screen.
        loginEvent.rejectionMessage?.let { reason ->
            event.disallow(
                PlayerLoginEvent.Result.KICK_OTHER,
                BaseComponent.toLegacyText(*reason.toNative()),
            )
        }
    }

    @EventHandler
    fun onPostLogin(event: PlayerJoinEvent) {
        PellaNex.onPostLogin(MsPlayerPostLoginEvent(MsPlayerImpl(event.player)))
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) = ApiUtil.removeCache(event.player.uniqueId)
}
