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
        val toml = PellaNex.TOML

        val config = configFile.inputStream().use { toml.decodeFromStream<MsConfig>(it) }

        this.config = config

        // Bring outdated configs up to the current version and persist them
        if (this.config.configVersion != 1) {
            // Any version other than 1 is rewritten, including a higher one. The version is set
            // before saving so the written file records it.
            this.config.configVersion = 1
            save()
        }
    }

    private fun save() {
        val toml = PellaNex.TOML

        val data = toml.encodeToString(MsConfig.serializer(), config)
        configFile.writeText(data)
    }
}
