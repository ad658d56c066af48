/*
 * Adapts a Bukkit command sender to MsCommandSender: name and server are read once at
 * construction, while permission checks query the native sender on every call.
 */
package com.pellanex.pellanex.spigot.platform

import com.pellanex.pellanex.command.MsCommandSender
import com.pellanex.pellanex.patch.MsServer
import com.pellanex.pellanex.spigot.platform.PlatformUtil.patch
import com.pellanex.pellanex.spigot.platform.PlatformUtil.toNative
import net.kyori.adventure.text.Component
import org.bukkit.command.CommandSender

internal class CommandSenderImpl(
    private val native: CommandSender,
) : MsCommandSender() {
    override val name: String = native.name
    override val server: MsServer = native.server.patch()

    override fun hasPermission(permission: String): Boolean = native.hasPermission(permission)

    /**
     * Spreads the converted component array into the sender's BungeeCord-style message call.
     */
    override fun sendMessage(component: Component) = native.spigot().sendMessage(*component.toNative())
}
