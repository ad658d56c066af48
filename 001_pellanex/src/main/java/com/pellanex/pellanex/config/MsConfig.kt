/*
 * Describes the TOML configuration as a serializable tree: an Api section holding server URL and
 * key, plus a version number, with TomlComments supplying comment lines written above each entry.
 */
package com.pellanex.pellanex.config

import com.akuleshov7.ktoml.annotations.TomlComments
import kotlinx.serialization.Serializable

@Serializable
data class MsConfig(
    @TomlComments(
        "==============================",
        "   [ APIの設定 ]",
        "==============================",
    )
    var api: Api = Api(),

    @TomlComments("コンフィグのバージョン", "絶対に変更しないでください！")
    var configVersion: Int = 0
) {
    @Serializable
    data class Api(
        @TomlComments("APIサーバーのURL", "Def: \"https://api.guard-service.example/\"")
        var url: String = "https://api.guard-service.example/",

        @TomlComments(
            "APIキー - コミュニティ登録をすることで取得できます。( https://guard-service.example/docs/procedures/community )",
            "設定することで、警告機能の利用が可能になります。",
            "Def: \"\""
        )
        var key: String? = "",
    )

    companion object {
        /**
         * Fixed at 1, whereas a freshly constructed MsConfig defaults configVersion to 0.
         */
        const val NOW_CONFIG_VERSION = 1
    }
}
