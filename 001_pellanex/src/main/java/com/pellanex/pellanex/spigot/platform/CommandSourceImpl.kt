package com.pellanex.pellanex.spigot.platform

import com.pellanex.pellanex.command.MsCommandSender
import com.pellanex.pellanex.command.MsCommandSource
import org.bukkit.command.CommandSender

internal class CommandSourceImpl(
    private val native: CommandSender,
) : MsCommandSource {
    /**
     * Wraps the same native sender, so permission checks here and through sender give the same
     * answer.
     */
    override val sender: MsCommandSender = CommandSenderImpl(native)
    override fun hasPermission(permission: String): Boolean = native.hasPermission(permission)
}
