package com.pellanex.pellanex.util

import com.pellanex.lib.PellaNexNotFoundException
import com.pellanex.lib.model.CommunityCheckResponse
import com.pellanex.pellanex.PellaNex
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ApiUtil {
    companion object {
        private val playersCache = ConcurrentHashMap<UUID, CommunityCheckResponse>()

        /**
         * Uses a simple concurrent cache to avoid duplicate requests.
         * Returns null if the player is not found.
         *
         * @param playerUUID The [UUID] of the player to check
         * @return The [CommunityCheckResponse] of the player with the specified [playerUUID]
         * */
        fun getCacheOrRequestPlayerData(playerUUID: UUID): CommunityCheckResponse? {
            // Entries stay until removeCache or clearCache; nothing here expires them.
            var response = playersCache[playerUUID]
            if (response == null) {
                try {
                    response = requestPlayerData(playerUUID)
                    // Only found players are stored, so a not-found UUID is requested again on
                    // every call.
                    playersCache[playerUUID] = response
                } catch (_: PellaNexNotFoundException) {
                    // Only not-found becomes null; any other exception from the request reaches
                    // the caller.
                    response = null
                }
            }

            return response
        }

        fun removeCache(playerUUID: UUID) {
            playersCache.remove(playerUUID)
        }

        fun clearCache() {
            playersCache.clear()
        }

        fun isCommunityFeaturesConfigured(): Boolean = PellaNex.api.isCommunityConfigured()

        /**
         * Probes the service on every call; the result is not cached.
         */
        fun isCommunityFeaturesAvailable(): Boolean = PellaNex.api.probeStatus().communityFeaturesAvailable

        private fun requestPlayerData(playerUUID: UUID): CommunityCheckResponse {
            val uuidString = playerUUID.toString()

            // A null, empty or whitespace-only key selects the basic check.
            return if (!PellaNex.configHelper.config.api.key.isNullOrBlank()) {
                PellaNex.api.communityCheck(uuidString)
            } else {
                // Without a configured key, use the basic check and report no reviews.
                val response = PellaNex.api.check(uuidString)
                // Built with the same fields as the basic response, with an empty review list
                // rather than null.
                CommunityCheckResponse(
                    response.banned,
                    response.player,
                    response.activeGbans,
                    emptyList(),
                )
            }
        }
    }
}
