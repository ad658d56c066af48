package com.pellanex.lib.model

import kotlinx.serialization.Serializable

/**
 * The body of an error answer from the API.
 */
@Serializable
data class ErrorResponse(
    val message: String,
)
