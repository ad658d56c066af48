/*
 * Caches player records by UUID and fetches missing ones from PellaNexSpigot.api. The map lives in
 * the companion object, so every caller shares one cache. Each constructed instance starts its own
 * repeating async task that empties that cache.
 */
package com.pellanex.pellaNexSpigot.util

import com.pellanex.lib.PellaNexNotFoundException
import com.pellanex.lib.model.CommunityCheckResponse
import com.pellanex.pellaNexSpigot.PellaNexSpigot
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.scheduler.BukkitTask

class PellaNexUtil(instance: PellaNexSpigot) {
    // Clears the player cache every 6000 ticks
    private val cacheClearTask: BukkitTask = instance.server.scheduler.runTaskTimerAsynchronously(instance, Runnable { clearCache() }, 0L, 6000L)

    companion object {
        private val playersCache = ConcurrentHashMap<UUID, CommunityCheckResponse>()

        fun getCacheOrRequestPlayerData(playerUUID: UUID): CommunityCheckResponse? {
            // A not-found lookup returns null and caches nothing, so the next call asks the API
            // again; any other exception reaches the caller. Two calls that miss at the same time
            // both fetch, and the later write wins.
            return playersCache[playerUUID] ?: run {
                val fetchedData = try {
                    fetchPlayerData(playerUUID)
                } catch (e: PellaNexNotFoundException) {
                    null
                }
                fetchedData?.also { playersCache[playerUUID] = it }
            }
        }

        private fun fetchPlayerData(playerUUID: UUID): CommunityCheckResponse {
            val uuidString = playerUUID.toString()
            // Without an API key only the plain check is available, so warns stay empty
            return if (PellaNexSpigot.apiKey().isNullOrBlank()) {
                PellaNexSpigot.api.check(uuidString).let { player ->
                    CommunityCheckResponse(
                        banned = player.banned,
                        player = player.player,
                        activeGbans = player.activeGbans,
                        activeWarns = emptyList()
                    )
                }
            } else {
                PellaNexSpigot.api.communityCheck(uuidString)
            }
        }

        fun removeCache(playerUUID: UUID) {
            playersCache.remove(playerUUID)
        }

        fun clearCache() {
            playersCache.clear()
        }

        // Both checks go straight to the API client with no caching here, so the second calls
        // probeStatus on every use.
        fun isCommunityFeaturesConfigured(): Boolean {
            return PellaNexSpigot.api.isCommunityConfigured()
        }
        fun isCommunityFeaturesAvailable(): Boolean {
            return PellaNexSpigot.api.probeStatus().communityFeaturesAvailable
        }
    }
}
