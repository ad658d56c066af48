/*
 * Parses config text case-insensitively: the three deny-all spellings give DENY_ALL, and anything
 * else, including null, falls back to IGNORE.
 */
package com.pellanex.pellaNex.config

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
