/*
 * Caches player check responses by UUID in a companion map shared by all instances, fetching from
 * the API on a miss. Each constructed instance schedules a proxy task that empties the whole cache
 * every five minutes. Without an API key, the basic check is wrapped to look like a community
 * response with an empty community list. Players the API reports as not found are never cached, so
 * they are requested again on every call.
 */
package com.pellanex.pellaNex.util

import com.pellanex.lib.PellaNexNotFoundException
import com.pellanex.lib.model.CommunityCheckResponse
import com.pellanex.pellaNex.PellaNex
import com.velocitypowered.api.scheduler.ScheduledTask
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class PellaNexUtil(instance: PellaNex) {
    companion object {
        private val playersCache = ConcurrentHashMap<UUID, CommunityCheckResponse>()

        fun getCacheOrRequestPlayerData(playerUUID: UUID): CommunityCheckResponse? {
            // Check-then-put is not atomic: two concurrent misses for one UUID can both call the
            // API, and the later put wins.
            val cache = playersCache[playerUUID]
            if (cache != null) {
                return cache
            } else {
                try {
                    val response = fetchPlayerData(playerUUID)
                    playersCache[playerUUID] = response
                    return response
                } catch (e: PellaNexNotFoundException) {
                    return null
                }
            }
        }

        private fun fetchPlayerData(playerUUID: UUID): CommunityCheckResponse {
            val uuid = playerUUID.toString()
            val apiKey = PellaNex.configManager.config.apiKey
            return if (!apiKey.isNullOrBlank()) {
                PellaNex.api.communityCheck(uuid)
            } else {
                // Without an API key only the basic check is available; wrap it without community data
                val response = PellaNex.api.check(uuid)
                CommunityCheckResponse(
                    response.banned,
                    response.player,
                    response.activeGbans,
                    emptyList()
                )
            }
        }

        fun removeCache(playerUUID: UUID) {
            playersCache.remove(playerUUID)
        }

        fun clearCache() {
            playersCache.clear()
        }

        fun isCommunityFeaturesConfigured(): Boolean {
            return PellaNex.api.isCommunityConfigured()
        }

        fun isCommunityFeaturesAvailable(): Boolean {
            return PellaNex.api.probeStatus().communityFeaturesAvailable
        }
    }

    /**
     * Built in the constructor, so every instance adds its own repeating clear of the shared
     * cache.
     */
    val cacheClearTask: ScheduledTask = PellaNex.proxy.scheduler.buildTask(instance, Runnable {
        clearCache()
    }).repeat(5, TimeUnit.MINUTES).schedule()
}
