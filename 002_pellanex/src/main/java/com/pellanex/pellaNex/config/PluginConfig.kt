/*
 * Immutable settings snapshot whose defaults equal what ConfigManager falls back to for missing
 * keys.
 */
package com.pellanex.pellaNex.config

data class PluginConfig(
    val apiUrl: String = DEFAULT_API_URL,
    val apiKey: String? = null,
    val apiDownBehavior: ApiDownBehavior = ApiDownBehavior.IGNORE
) {
    companion object {
        const val DEFAULT_API_URL = "http://localhost:8081"
    }
}
