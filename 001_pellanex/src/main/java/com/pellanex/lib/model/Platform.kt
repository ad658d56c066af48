package com.pellanex.lib.model

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, like PunishmentType.
 */
@Serializable
enum class Platform {
    JAVA,
    BEDROCK
}
