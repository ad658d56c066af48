/*
 * PellaNexException fixed at status 404, without a cause, for not-found responses.
 */
package com.pellanex.lib

import com.pellanex.lib.model.ErrorResponse

class PellaNexNotFoundException(
    message: String,
    error: ErrorResponse? = null,
) : PellaNexException(message, 404, error)
