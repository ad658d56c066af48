/*
 * Serializable record pairing one punishment with its community; issuedAt stays a plain string.
 */
package com.pellanex.lib.model

import kotlinx.serialization.Serializable

@Serializable
data class PunishmentSummary(
    val id: Long,
    val reason: String,
    val communityId: Int,
    val communityName: String,
    val issuedAt: String
)
