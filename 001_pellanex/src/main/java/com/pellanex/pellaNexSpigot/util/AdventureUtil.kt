/*
 * Wraps MiniMessage parsing and Adventure message sending for the plugin. miniToLegacy turns
 * markup into a section-sign legacy string for APIs that only take plain strings, such as a login
 * refusal message. sendMini and send deliver components through the audience provider held at
 * PellaNexSpigot.adventure.
 */
package com.pellanex.pellaNexSpigot.util

import com.pellanex.pellaNexSpigot.PellaNexSpigot
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.command.CommandSender

object AdventureUtil {
    private val miniMessage: MiniMessage = MiniMessage.miniMessage()
    private val legacySerializer: LegacyComponentSerializer = LegacyComponentSerializer.legacySection()

    fun deserializeMini(message: String): Component {
        return miniMessage.deserialize(message)
    }

    fun miniToLegacy(message: String): String {
        return legacySerializer.serialize(deserializeMini(message))
    }

    fun sendMini(sender: CommandSender, message: String) {
        PellaNexSpigot.adventure.sender(sender).sendMessage(deserializeMini(message))
    }

    fun send(sender: CommandSender, component: Component) {
        PellaNexSpigot.adventure.sender(sender).sendMessage(component)
    }
}
