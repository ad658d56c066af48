/*
 * Base class for command senders. Subclasses supply the name, server, permission checks and raw
 * component delivery. The complete and error helpers prefix the text with a coloured tick or
 * cross. They then pass it to sendRichMessage, which parses the MiniMessage markup and hands the
 * component to sendMessage.
 */
package com.pellanex.pellanex.command

import com.pellanex.pellanex.PellaNex
import com.pellanex.pellanex.patch.MsServer
import net.kyori.adventure.text.Component

abstract class MsCommandSender {
    abstract val name: String

    abstract val server: MsServer

    abstract fun hasPermission(permission: String): Boolean

    fun sendCompleteMessage(miniMessage: String) {
        sendRichMessage("<dark_gray>[<green><bold>✔</bold></green><dark_gray>]<green> $miniMessage")
    }

    fun sendErrorMessage(miniMessage: String) {
        sendRichMessage("<dark_gray>[<red><bold>✖</bold></red><dark_gray>]<red> $miniMessage")
    }

    fun sendRichMessage(miniMessage: String) {
        val component = PellaNex.miniMessage.deserialize(miniMessage)
        sendMessage(component)
    }

    abstract fun sendMessage(component: Component)
}
