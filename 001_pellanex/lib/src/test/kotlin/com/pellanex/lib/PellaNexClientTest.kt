/*
 * Runs the client against the stub API server, which the companion object starts once on a free
 * local port and which answers from a JSON data file, and checks each call against that data. Most
 * tests share a keyless client for public lookups and a client holding a community key. The server
 * stays up for every test and is stopped by the AfterAll hook once all have run.
 */
package com.pellanex.lib

import com.pellanex.lib.model.Platform
import com.pellanex.lib.model.PunishmentType
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import stub.api.ApiServer
import java.nio.file.Path

class PellaNexClientTest {
    companion object {
        /**
         * Port 0 lets the system pick a free port, and port() reads back the one bound, so the URL
         * is built only after start. The data path is relative to the directory the tests run in.
         */
        private val server = ApiServer(0, Path.of("../../stubs/api/data.json")).apply { start() }
        private val url = "http://localhost:${server.port()}/"
        private val public = PellaNexClient(url)
        /**
         * The key must match a community in the data file; later tests expect it to resolve to
         * Alpha Network with ID 1.
         */
        private val community = PellaNexClient(url, "alpha-key")

        /**
         * JUnit needs AfterAll on a static method, which JvmStatic gives a companion function.
         */
        @JvmStatic
        @AfterAll
        fun stop() = server.stop()
    }

    @Test
    fun `L1 check reports active gbans and rejects unknown or empty lookups`() {
        val banned = public.check("11111111-1111-1111-1111-111111111111")
        assertTrue(banned.banned)
        assertEquals(Platform.JAVA, banned.player!!.platform)
        assertEquals(listOf(1L), banned.activeGbans.map { it.id })
        assertEquals("Alpha Network", banned.activeGbans[0].communityName)
        assertFalse(public.check(name = "Clean").banned)
        assertThrows<PellaNexNotFoundException> { public.check(name = "Nobody") }
        // A blank name with no uuid is refused with IllegalArgumentException rather than reported
        // as not found.
        assertThrows<IllegalArgumentException> { public.check(" ", null) }
    }

    @Test
    fun `L2 community check adds warns and needs a valid key`() {
        val warned = community.communityCheck(name = "Warned")
        assertEquals(listOf("Spam in chat"), warned.activeWarns.map { it.reason })
        assertEquals(Platform.BEDROCK, warned.player!!.platform)
        // No key fails before a request, so even an unreachable URL gives IllegalStateException.
        assertThrows<IllegalStateException> { PellaNexClient("http://localhost:1/").communityCheck(name = "Warned") }
        // A key that matches no community makes the server answer 401, and that status and its
        // message come back through PellaNexException.
        val wrongKey = assertThrows<PellaNexException> { PellaNexClient(url, "wrong").communityCheck(name = "Warned") }
        assertEquals(401, wrongKey.statusCode)
        assertEquals("Invalid API key", wrongKey.message)
    }

    @Test
    fun `L3 punishment detail and unknown id`() {
        val punishment = public.getPunishment(1)
        assertEquals("Banned", punishment.mcid)
        assertEquals(PunishmentType.GBAN, punishment.type)
        assertEquals(7L, punishment.issuedByAdminId)
        assertEquals(null, public.getPunishment(2).details)
        assertThrows<PellaNexNotFoundException> { public.getPunishment(999) }
    }

    @Test
    fun `L4 community punishments are filtered, counted before paging and scoped to the community`() {
        // Total counts every matching warn before offset and limit apply: of five matches,
        // skipping one and taking two leaves ids 4 and 6.
        val page = community.listCommunityPunishments(PunishmentType.WARN, "warn", limit = 2, offset = 1)
        assertEquals(5L, page.total)
        assertEquals(listOf(4L, 6L), page.items.map { it.id })
        // The stub server lowercases both the search text and the searched fields, so GRIEF still
        // matches one punishment.
        assertEquals(1L, community.listCommunityPunishments(q = "GRIEF").total)
        assertEquals("Warn five", PellaNexClient(url, "beta-key").getCommunityPunishment(5).reason)
        // Punishment 5 belongs to the beta community, so the alpha client gets not found for it
        // rather than the punishment.
        assertThrows<PellaNexNotFoundException> { community.getCommunityPunishment(5) }
    }

    @Test
    fun `L5 status with the API up, without a key and with the API down`() {
        assertTrue(community.isCommunityConfigured())
        val up = community.probeStatus()
        assertTrue(up.apiReachable && up.communityFeaturesAvailable)
        assertTrue(up.formatMiniMessage(url).contains("Alpha Network (ID: 1)"))
        assertEquals(1, community.getCommunityStatus().communityId)
        assertTrue(public.probeStatus().formatMiniMessage(url).contains("未設定"))
        // Nothing listens on port 1, so the probe reports the API as unreachable, with an error
        // text, instead of throwing.
        val down = PellaNexClient("http://localhost:1", "alpha-key").probeStatus()
        assertFalse(down.apiReachable || down.communityAvailable)
        assertEquals("API 接続エラー (localhost): API サーバーに接続できません。サーバーが起動しているか確認してください", down.apiError)
        assertTrue(down.formatMiniMessage("http://localhost:1").contains("利用不可"))
    }
}
