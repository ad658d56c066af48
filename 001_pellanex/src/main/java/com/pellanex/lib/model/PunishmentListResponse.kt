package com.pellanex.lib.model

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either is missing.
 * total is its own field and is not derived from items.
 */
@Serializable
data class PunishmentListResponse(
    val items: List<Punishment>,
    val total: Long
)
