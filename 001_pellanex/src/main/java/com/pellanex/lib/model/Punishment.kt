/*
 * Describes one punishment issued against a player, serializable through kotlinx.serialization.
 */
package com.pellanex.lib.model

import kotlinx.serialization.Serializable

/**
 * Omitted details and issuedByAdminId decode as null; issuedAt stays plain text.
 */
@Serializable
data class Punishment(
    val id: Long,
    val playerUuid: String,
    val mcid: String,
    val platform: Platform,
    val type: PunishmentType,
    val communityId: Int,
    val communityName: String,
    val reason: String,
    val details: String? = null,
    val issuedAt: String,
    val issuedByAdminId: Long? = null,
)
