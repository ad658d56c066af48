/*
 * Wraps a read-only HTTP JSON API in blocking calls that each return a decoded model object or
 * throw. Every public fetch builds a path with an optional query string and passes it to the
 * private get, which adds a bearer header only for community endpoints. get turns interruption,
 * I/O failures and non-2xx statuses into PellaNexException, with 404 as its subtype. probeStatus
 * combines one public check call with an optional community status call and reports both outcomes
 * without throwing.
 */
package com.pellanex.lib

import com.pellanex.lib.model.CheckResponse
import com.pellanex.lib.model.CommunityCheckResponse
import com.pellanex.lib.model.CommunityStatusResponse
import com.pellanex.lib.model.ErrorResponse
import com.pellanex.lib.model.Punishment
import com.pellanex.lib.model.PunishmentListResponse
import com.pellanex.lib.model.PunishmentType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import java.io.IOException
import java.net.ConnectException
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.channels.UnresolvedAddressException
import java.nio.charset.StandardCharsets

/**
 * PellaNex API の同期クライアント。
 *
 * 公開APIの呼び出しには認証不要です。コミュニティグループのAPIを使う場合は
 * communityApiKey を設定してください。
 */
class PellaNexClient(
    private val baseUrl: String,
    private val communityApiKey: String? = null,
    private val httpClient: HttpClient = HttpClient.newHttpClient(),
) {
    /**
     * Response fields missing from the model classes are skipped rather than failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Fixed player UUID that probeStatus sends to check; only whether that call succeeds is used,
     * never its result.
     */
    private val probeUuid = "00000000-0000-0000-0000-000000000000"

    /**
     * プレイヤーの現在の処分状態を取得します。
     */
    fun check(uuid: String? = null, name: String? = null): CheckResponse {
        // A blank string counts as missing, so this throws IllegalArgumentException before any
        // request; when both are given, both are sent.
        require(!uuid.isNullOrBlank() || !name.isNullOrBlank()) { "uuid または name のいずれかを指定してください" }
        // The require above guarantees playerQuery yields at least one parameter, so the URL never
        // ends in a bare "?".
        return get("/v1/check?${playerQuery(uuid, name)}", CheckResponse.serializer())
    }

    /**
     * コミュニティに登録されたプレイヤーの処分状態を取得します。
     */
    fun communityCheck(uuid: String? = null, name: String? = null): CommunityCheckResponse {
        require(!uuid.isNullOrBlank() || !name.isNullOrBlank()) { "uuid または name のいずれかを指定してください" }
        // With authenticated set, get throws IllegalStateException before any network call if no
        // key is configured.
        return get("/v1/community/check?${playerQuery(uuid, name)}", CommunityCheckResponse.serializer(), authenticated = true)
    }

    /**
     * 処分IDで処分詳細を取得します。
     */
    fun getPunishment(id: Long): Punishment = get("/v1/punishments/$id", Punishment.serializer())

    /**
     * コミュニティ処分一覧を取得します。
     */
    fun listCommunityPunishments(type: PunishmentType? = null, q: String? = null, limit: Int? = null, offset: Int? = null): PunishmentListResponse {
        val query = listQuery(type, q, limit, offset)
        // Leaving out the "?" when there are no filters keeps the path plain, e.g. all arguments
        // null gives "/v1/community/punishments".
        val suffix = if (query.isEmpty()) "" else "?$query"
        return get("/v1/community/punishments$suffix", PunishmentListResponse.serializer(), authenticated = true)
    }

    /**
     * コミュニティ処分詳細を取得します。
     */
    fun getCommunityPunishment(id: Long): Punishment = get("/v1/community/punishments/$id", Punishment.serializer(), authenticated = true)

    /**
     * communityApiKey が設定されているか確認します。
     */
    fun isCommunityConfigured(): Boolean = !communityApiKey.isNullOrBlank()

    /**
     * コミュニティAPIキーの状態を取得します。
     */
    fun getCommunityStatus(): CommunityStatusResponse =
        get("/v1/community/status", CommunityStatusResponse.serializer(), authenticated = true)

    /**
     * 公開API疎通確認とコミュニティAPIキー確認をまとめて行います。
     */
    fun probeStatus(): PluginStatus {
        // runCatching traps any exception from check, so a 404, an HTTP error or a connection
        // failure all make apiReachable false.
        val apiResult = runCatching { check(probeUuid) }
        val apiOk = apiResult.isSuccess
        // Falls back to the exception's class name when it has no message.
        val apiError = apiResult.exceptionOrNull()?.let { it.message ?: it::class.java.simpleName }

        // Returning here keeps getCommunityStatus from running without a key, where get would
        // throw IllegalStateException.
        if (!isCommunityConfigured()) {
            return PluginStatus(
                apiReachable = apiOk,
                apiError = apiError,
                communityConfigured = false,
                communityAvailable = false,
            )
        }

        // A failure leaves community null, so communityAvailable is false and communityError holds
        // the reason.
        val communityResult = runCatching { getCommunityStatus() }
        val community = communityResult.getOrNull()
        return PluginStatus(
            apiReachable = apiOk,
            apiError = apiError,
            communityConfigured = true,
            communityAvailable = community != null,
            community = community,
            communityError = communityResult.exceptionOrNull()?.let { it.message ?: it::class.java.simpleName },
        )
    }

    private fun playerQuery(uuid: String?, name: String?): String {
        val params = mutableListOf<String>()
        // Example: uuid "abc" and name "A B" give "uuid=abc&name=A+B".
        if (!uuid.isNullOrBlank()) params += "uuid=${encode(uuid)}"
        if (!name.isNullOrBlank()) params += "name=${encode(name)}"
        return params.joinToString("&")
    }

    private fun listQuery(type: PunishmentType?, q: String?, limit: Int?, offset: Int?): String {
        val params = mutableListOf<String>()
        // Sends the enum constant's Kotlin name.
        if (type != null) params += "type=${encode(type.name)}"
        if (!q.isNullOrBlank()) params += "q=${encode(q)}"
        // limit and offset are sent as given, with no range check here.
        if (limit != null) params += "limit=$limit"
        if (offset != null) params += "offset=$offset"
        return params.joinToString("&")
    }

    private fun <T> get(path: String, serializer: KSerializer<T>, authenticated: Boolean = false): T {
        val requestUri = URI.create(baseUrl.trimEnd('/') + path)
        val request = HttpRequest.newBuilder()
            .uri(requestUri)
            .GET()
            .header("Accept", "application/json")
            .apply {
                if (authenticated) {
                    // The key is checked while the request is built, so a missing key never
                    // reaches the server.
                    val key = communityApiKey?.takeIf { it.isNotBlank() }
                        ?: throw IllegalStateException("communityApiKey が設定されていません")
                    header("Authorization", "Bearer $key")
                }
            }
            .build()

        val response = try {
            httpClient.send(request, HttpResponse.BodyHandlers.ofString())
        } catch (e: InterruptedException) {
            // Restores the interrupt flag that the caught exception cleared; status 0 marks that
            // no HTTP response arrived.
            Thread.currentThread().interrupt()
            throw PellaNexException("API リクエストが中断されました", 0, cause = e)
        } catch (e: IOException) {
            throw PellaNexException(connectionErrorMessage(requestUri, e), 0, cause = e)
        }

        // Tested before the general range so 404 becomes the subtype; an unparseable body leaves
        // error null and the message "Not found".
        if (response.statusCode() == 404) {
            val error = runCatching { json.decodeFromString<ErrorResponse>(response.body()) }.getOrNull()
            throw PellaNexNotFoundException(error?.message ?: "Not found", error)
        }
        // Any status outside 200..299, including 3xx, throws; e.g. 500 with a non-JSON body gives
        // the message "HTTP 500".
        if (response.statusCode() !in 200..299) {
            val error = runCatching { json.decodeFromString<ErrorResponse>(response.body()) }.getOrNull()
            throw PellaNexException(error?.message ?: "HTTP ${response.statusCode()}", response.statusCode(), error)
        }

        // A malformed success body throws the serializer's own exception, not PellaNexException.
        return json.decodeFromString(serializer, response.body())
    }

    /**
     * Form encoding, so a space becomes "+" and "&" becomes "%26".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8)

    private fun connectionErrorMessage(requestUri: URI, error: IOException): String {
        // Without a parsable host, the message shows the whole baseUrl instead.
        val host = requestUri.host?.takeIf { it.isNotBlank() } ?: baseUrl
        // A DNS failure arrives as the cause of an IOException, since UnresolvedAddressException is
        // not an IOException subtype.
        val detail = when {
            // The DNS case is tested first; ConnectException is checked next, and anything else
            // keeps its own message or class name.
            error.cause is UnresolvedAddressException ->
                "ホスト名を解決できません。config.yml の api-url を確認してください"
            error is ConnectException ->
                "API サーバーに接続できません。サーバーが起動しているか確認してください"
            else -> error.message ?: error::class.java.simpleName
        }
        return "API 接続エラー ($host): $detail"
    }
}
