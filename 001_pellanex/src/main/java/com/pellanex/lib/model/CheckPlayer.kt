/*
 * A serializable record pairing a player's uuid, mcid and Platform.
 */
package com.pellanex.lib.model

import kotlinx.serialization.Serializable

@Serializable
data class CheckPlayer (
    val uuid: String,
    val platform: Platform,
    val mcid: String
)
