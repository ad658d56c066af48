/*
 * Carries a joining player's identity to login handlers; reject parses MiniMessage text, and a
 * stored message makes the login be refused.
 */
package com.pellanex.pellanex.event

import com.pellanex.pellanex.PellaNex
import com.pellanex.pellanex.patch.MsPlayerIdentity
import net.kyori.adventure.text.Component

class MsPlayerLoginEvent(
    val player: MsPlayerIdentity,
) {
    var rejectionMessage: Component? = null
        private set

    fun reject(message: String) {
        rejectionMessage = PellaNex.miniMessage.deserialize(message)
    }
}
