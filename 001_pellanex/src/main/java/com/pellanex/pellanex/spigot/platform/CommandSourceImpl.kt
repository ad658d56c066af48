package com.pellanex.pellanex.spigot.platform

import com.pellanex.pellanex.command.MsCommandSender
import com.pellanex.pellanex.command.MsCommandSource
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

internal class CommandSourceImpl(
    private val native: CommandSender,
) : MsCommandSource {
    /**
     * Wraps the same native sender, so permission checks here and through sender give the same
     * answer. A player is wrapped as an MsPlayer, so commands can read its identity.
     */
    override val sender: MsCommandSender = if (native is Player) MsPlayerImpl(native) else CommandSenderImpl(native)
    override fun hasPermission(permission: String): Boolean = native.hasPermission(permission)
}
