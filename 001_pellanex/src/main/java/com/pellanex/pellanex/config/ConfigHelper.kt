package com.pellanex.pellanex.config

import com.akuleshov7.ktoml.source.decodeFromStream
import com.pellanex.pellanex.PellaNex
import java.io.File

class ConfigHelper(
    val configFile: File,
) {

    lateinit var config: MsConfig
        private set

    /**
     * The bundled default is written before loading, so the first load has a file to read.
     */
    init {
        saveDefault()
        load()
    }

    fun reload() {
        load()
    }

    private fun saveDefault() {
        // An existing file is never overwritten, which keeps user edits.
        if (configFile.exists()) return

        configFile.parentFile?.mkdirs()

        (object {}.javaClass.classLoader.getResourceAsStream("config.toml")
            ?: error("Resource not found: config.toml")).use { input ->
            configFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }

    private fun load() {
        config = configFile.inputStream().use { PellaNex.TOML.decodeFromStream<MsConfig>(it) }

        // Bring outdated configs up to the current version and persist them
        if (config.configVersion != MsConfig.NOW_CONFIG_VERSION) {
            // Any other version is rewritten, including a higher one. The version is set before
            // saving so the written file records it.
            config.configVersion = MsConfig.NOW_CONFIG_VERSION
            save()
        }
    }

    private fun save() {
        val data = PellaNex.TOML.encodeToString(MsConfig.serializer(), config)
        configFile.writeText(data)
    }
}
