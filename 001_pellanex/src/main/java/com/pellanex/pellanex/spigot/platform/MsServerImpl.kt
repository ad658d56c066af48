/*
 * Exposes a Bukkit server's online players as MsPlayer wrappers, rebuilt as a new list on every
 * read.
 */
package com.pellanex.pellanex.spigot.platform

import com.pellanex.pellanex.patch.MsPlayer
import com.pellanex.pellanex.patch.MsServer
import org.bukkit.Server

internal class MsServerImpl(
    private val server: Server,
) : MsServer {
    override val onlinePlayers: List<MsPlayer> get() = server.onlinePlayers.map { MsPlayerImpl(it) }
}
