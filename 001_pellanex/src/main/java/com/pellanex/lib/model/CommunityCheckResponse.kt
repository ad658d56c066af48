/*
 * Holds the same ban-check result with active warnings added; omitted lists default to empty and
 * an omitted player to null.
 */
package com.pellanex.lib.model

import kotlinx.serialization.Serializable

@Serializable
data class CommunityCheckResponse(
    val banned: Boolean,
    val player: CheckPlayer? = null,
    val activeGbans: List<PunishmentSummary> = emptyList(),
    val activeWarns: List<PunishmentSummary> = emptyList(),
)
