/*
 * Serializable set of two punishment kinds, encoded by constant name by default.
 */
package com.pellanex.lib.model

import kotlinx.serialization.Serializable

@Serializable
enum class PunishmentType {
    GBAN,
    WARN
}
