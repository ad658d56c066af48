/*
 * Matches names exactly, unlike the case-insensitive suggestions; first throws
 * NoSuchElementException when no online player matches.
 */
package com.pellanex.pellanex.command.aguments.resolver

import com.pellanex.pellanex.command.MsCommandSource
import com.pellanex.pellanex.patch.MsPlayer

class PlayerResolver(
    private val raw: String
) {
    fun resolve(source: MsCommandSource): MsPlayer {
        return source.sender.server.onlinePlayers.first {
            it.name == raw
        }
    }
}
