/*
 * Immutable name and UUID pair describing a player at login.
 */
package com.pellanex.pellanex.patch

import java.util.UUID

data class MsPlayerIdentity(
    val name: String,
    val uuid: UUID,
)
