/*
 * Maps the api-down-behavior setting to a mode, ignoring case; null or any unlisted value, such as
 * "deny", yields IGNORE.
 */
package com.pellanex.pellaNexSpigot.util

enum class ApiDownBehavior {
    IGNORE,
    DENY_ALL;

    companion object {
        fun fromConfig(value: String?): ApiDownBehavior {
            return when (value?.lowercase()) {
                "deny-all", "deny_all", "denyall" -> DENY_ALL
                else -> IGNORE
            }
        }
    }
}
