/*
 * Wraps the joined player for handlers that run after login.
 */
package com.pellanex.pellanex.event

import com.pellanex.pellanex.patch.MsPlayer

class MsPlayerPostLoginEvent(
    val player: MsPlayer,
)
