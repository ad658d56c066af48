/*
 * Adapts a Bukkit player to MsPlayer, working like the command sender adapter but also exposing
 * the player's UUID.
 */
package com.pellanex.pellanex.spigot.platform

import com.pellanex.pellanex.patch.MsPlayer
import com.pellanex.pellanex.patch.MsServer
import com.pellanex.pellanex.spigot.platform.PlatformUtil.patch
import com.pellanex.pellanex.spigot.platform.PlatformUtil.toNative
import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import java.util.UUID

class MsPlayerImpl(
    private val player: Player,
) : MsPlayer() {
    /**
     * Name, UUID and server are copied once here, so only permission checks read the native player
     * live.
     */
    override val name: String = player.name
    override val uuid: UUID = player.uniqueId
    override val server: MsServer = player.server.patch()

    override fun hasPermission(permission: String): Boolean = player.hasPermission(permission)

    override fun sendMessage(component: Component) = player.spigot().sendMessage(*component.toNative())
}
