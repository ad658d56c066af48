/*
 * Bridges a Bukkit command to a Brigadier dispatcher. Both execution and tab completion rebuild
 * the full line from the root name and arguments, convert the Bukkit sender with patch, and then
 * hand both to the dispatcher.
 */
package com.pellanex.pellanex.spigot

import com.pellanex.pellanex.command.CommandUtil.getAccessibleSuggestions
import com.pellanex.pellanex.command.MsCommandSource
import com.pellanex.pellanex.spigot.platform.PlatformUtil.patch
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter

class PellaNexCommand(val dispatcher: CommandDispatcher<MsCommandSource>) : CommandExecutor, TabCompleter {
    /**
     * Uses command.name, not the alias typed, so Brigadier always sees the registered root. With
     * no args this gives "pellanex " with a trailing space.
     */
    private fun commandLine(command: Command, args: Array<String>): String {
        return buildString {
            append(command.name)
            append(" ")
            append(args.joinToString(separator = " "))
        }
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
        val cmd = commandLine(command, args)
        val source = sender.patch()
        val result = try {
            // Only a command result of exactly 1 is reported to Bukkit as success.
            dispatcher.execute(cmd, source)
        } catch (e: CommandSyntaxException) {
            // A syntax error sends the sender a red message, so the exception never reaches
            // Bukkit.
            source.sender.sendRichMessage("<red>不明なコマンドです。")
        }
        return result == 1
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<String>,
    ): List<String> {
        val cmd = commandLine(command, args)
        val source = sender.patch()
        // Bukkit passes the partial last argument, so args ["give", ""] becomes "pellanex give ",
        // and suggestions start after the space.
        val parse = dispatcher.parse(cmd, source)
        // join blocks until the suggestion future finishes, because Bukkit needs a list returned
        // synchronously.
        val suggestions = dispatcher.getAccessibleSuggestions(parse).join()
        return suggestions.list.map { it.text }
    }
}
