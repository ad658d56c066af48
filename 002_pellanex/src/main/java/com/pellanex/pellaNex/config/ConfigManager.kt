/*
 * Holds the current PluginConfig, read from config.yml in the data directory. When that file is
 * absent, the bundled default is first copied from the classpath. load also creates the directory,
 * while reload assumes it already exists; both replace config and return it.
 */
package com.pellanex.pellaNex.config

import java.nio.file.Files
import java.nio.file.Path
import org.slf4j.Logger
import org.yaml.snakeyaml.Yaml

class ConfigManager(
    private val dataDirectory: Path,
    private val logger: Logger
) {
    private val configPath: Path = dataDirectory.resolve("config.yml")
    /**
     * Holds defaults until load or reload runs, and is only ever replaced as a whole object.
     */
    var config: PluginConfig = PluginConfig()
        private set

    fun load(): PluginConfig {
        Files.createDirectories(dataDirectory)
        if (!Files.exists(configPath)) {
            saveDefault()
            logger.info("Created default config at {}", configPath)
        }
        config = readConfig()
        logger.info("Loaded config from {}", configPath)
        return config
    }

    fun reload(): PluginConfig {
        if (!Files.exists(configPath)) {
            saveDefault()
            logger.info("Created default config at {}", configPath)
        }
        config = readConfig()
        logger.info("Reloaded config from {}", configPath)
        return config
    }

    fun configFile(): Path = configPath

    private fun saveDefault() {
        // Throws if the bundled resource is missing; Files.copy without options also fails if the
        // target already exists.
        javaClass.classLoader.getResourceAsStream("config.yml")?.use { input ->
            Files.copy(input, configPath)
        } ?: throw IllegalStateException("Default config.yml not found in plugin jar")
    }

    private fun readConfig(): PluginConfig {
        // An empty YAML document loads as null, so it becomes an empty map and every setting takes
        // its default.
        val root: Map<String, Any?> = Files.newInputStream(configPath).use { input ->
            Yaml().load<Map<String, Any?>?>(input)
        } ?: emptyMap()

        val apiUrl = root["api-url"]?.toString()?.takeIf { it.isNotBlank() } ?: PluginConfig.DEFAULT_API_URL
        // A blank or absent key stays null, which later selects the basic check without community
        // data.
        val apiKey = root["api-key"]?.toString()?.takeIf { it.isNotBlank() }
        val behavior = ApiDownBehavior.fromConfig(root["api-down-behavior"]?.toString())

        return PluginConfig(
            apiUrl = apiUrl,
            apiKey = apiKey,
            apiDownBehavior = behavior
        )
    }
}
