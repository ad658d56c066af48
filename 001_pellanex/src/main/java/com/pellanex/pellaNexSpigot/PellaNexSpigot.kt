/*
 * Bukkit plugin entry point that, on enable, stores itself in the companion object, opens
 * Adventure audiences, starts metrics, loads the config and builds the shared PellaNex API client.
 * It then wires up the msentry command and the player listener. The companion's accessors read the
 * config through the stored instance, so onEnable must run first.
 */
package com.pellanex.pellaNexSpigot

import org.bstats.bukkit.Metrics
import com.pellanex.lib.PellaNexClient
import com.pellanex.pellaNexSpigot.command.PellaNexCommand
import com.pellanex.pellaNexSpigot.listener.PlayerListener
import net.kyori.adventure.platform.bukkit.BukkitAudiences
import com.pellanex.pellaNexSpigot.util.PellaNexUtil
import org.bukkit.plugin.java.JavaPlugin

class PellaNexSpigot : JavaPlugin() {

    companion object {
        private lateinit var instance: PellaNexSpigot

        lateinit var adventure: BukkitAudiences
            private set

        lateinit var api: PellaNexClient
            private set

        fun createNewClient(): PellaNexClient {
            // When api-url is absent, the built-in default URL is used; callers holding an older
            // client keep it after a rebuild.
            val baseUrl = instance.config.getString("api-url", "https://api.service.example/")!!
            api = PellaNexClient(baseUrl, apiKey())
            return api
        }

        fun apiKey(): String? {
            // Blank or whitespace-only keys are treated as unset and return null.
            return instance.config.getString("api-key")?.takeUnless { it.isBlank() }
        }

        private fun closeAdventure() {
            // Avoids touching adventure if enabling stopped before it was assigned.
            if (::adventure.isInitialized) {
                adventure.close()
            }
        }
    }

    override fun onEnable() {
        instance = this
        adventure = BukkitAudiences.create(this)

        PellaNexUtil(this)
        val pluginId = 32476
        Metrics(this, pluginId)

        // Writes the bundled config only if none exists; the reload makes createNewClient read the
        // file on disk.
        saveDefaultConfig()
        reloadConfig()
        createNewClient()

        // The client is still built without a key; only a warning is logged.
        if (apiKey().isNullOrBlank()) {
            logger.warning("api-key が未設定です。WARN 通知・/msentry check のコミュニティ向け機能は利用できません。設定方法: https://docs.service.example/plugin/usage/community-features")
        }

        val command = PellaNexCommand(this, logger)
        getCommand("msentry")?.apply {
            setExecutor(command)
            tabCompleter = command
        }

        server.pluginManager.registerEvents(PlayerListener(this, logger), this)
    }

    override fun onDisable() {
        closeAdventure()
    }
}
