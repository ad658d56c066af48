/*
 * Command source contract: the sender to reply to, plus a permission check.
 */
package com.pellanex.pellanex.command

interface MsCommandSource {
    val sender: MsCommandSender

    fun hasPermission(permission: String): Boolean
}
