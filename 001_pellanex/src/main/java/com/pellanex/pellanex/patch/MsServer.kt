/*
 * Server abstraction that exposes the players currently online.
 */
package com.pellanex.pellanex.patch

interface MsServer {
    val onlinePlayers: List<MsPlayer>
}
