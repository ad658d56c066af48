/*
 * Holds a serializable ban-check result: a banned flag, plus player and global-ban details that
 * default to null and empty when absent.
 */
package com.pellanex.lib.model

import kotlinx.serialization.Serializable

@Serializable
data class CheckResponse(
    val banned: Boolean,
    val player: CheckPlayer? = null,
    val activeGbans: List<PunishmentSummary> = emptyList(),
)
