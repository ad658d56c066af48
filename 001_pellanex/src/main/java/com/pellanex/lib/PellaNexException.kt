/*
 * Base API failure carrying the HTTP status, 0 when no response arrived, and the parsed error
 * body.
 */
package com.pellanex.lib

import com.pellanex.lib.model.ErrorResponse

open class PellaNexException(
    message: String,
    val statusCode: Int,
    val error: ErrorResponse? = null,
    cause: Throwable? = null,
) : RuntimeException(message, cause)
