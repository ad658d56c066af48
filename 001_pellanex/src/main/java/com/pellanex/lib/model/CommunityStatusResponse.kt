package com.pellanex.lib.model

import kotlinx.serialization.Serializable

/**
 * The community that the configured API key belongs to.
 */
@Serializable
data class CommunityStatusResponse(
    val communityId: Int,
    val communityName: String,
)
