/*
 * Stand-in for a Velocity proxy. It is not Velocity: it loads the plugin jars of a plugins folder by
 * their velocity-plugin.json, creates each main class through Guice, calls its @Subscribe methods,
 * registers its Brigadier commands, runs its scheduled tasks and takes console lines (see the README).
 * Usage: StandInProxy [plugins].
 */
package stub.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Guice;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.velocitypowered.api.command.BrigadierCommand;
import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.LoginEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import org.slf4j.Logger;

public final class StandInProxy implements ProxyServer, CommandManager, Scheduler, PluginManager, ProxyConfig {
    private final File pluginsDir;
    /** Scheduled times are divided by this, so that a test need not wait minutes. */
    private final long timeDivisor = Long.getLong("stub.timeDivisor", 1);
    private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "Velocity Task Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Object, PluginContainer> plugins = new HashMap<>();
    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final StandInSource console = new StandInSource(this, "CONSOLE", Set.of("*"));
    private final StringBuilder transcript = new StringBuilder();

    public StandInProxy(File pluginsDir) {
        this.pluginsDir = pluginsDir;
    }

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(new File(args.length > 0 ? args[0] : "plugins"));
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            proxy.console(line);
        }
        System.exit(0);
    }

    /** Turns bStats off through its own config file, then creates every plugin and initializes it. */
    public void start() throws Exception {
        Path bStats = pluginsDir.toPath().resolve("bStats/config.txt");
        Files.createDirectories(bStats.getParent());
        Files.writeString(bStats, "enabled=false\nserver-uuid=" + UUID.randomUUID() + "\nlog-errors=false\nlog-sent-data=false\nlog-response-status-text=false\n");
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        // Plugins are created in jar file-name order; Velocity orders them by declared
        // dependencies, which are not read here.
        Arrays.sort(jars);
        for (File jar : jars) {
            JsonObject json;
            try (JarFile file = new JarFile(jar)) {
                json = JsonParser.parseReader(new InputStreamReader(file.getInputStream(file.getEntry("velocity-plugin.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String id = json.get("id").getAsString();
            Class<?> main = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()).loadClass(json.get("main").getAsString());
            // Only ProxyServer, the Logger and the @DataDirectory Path are bound; a constructor
            // asking for other Velocity types, such as PluginContainer, is not served as it is in
            // Velocity.
            Object plugin = Guice.createInjector(binder -> {
                binder.bind(ProxyServer.class).toInstance(this);
                binder.bind(Logger.class).toInstance(new StandInLogger(this, id));
                binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(pluginsDir.toPath().resolve(id));
            }).getInstance(main);
            PluginDescription description = () -> Optional.ofNullable(json.get("version")).map(v -> v.getAsString());
            plugins.put(plugin, () -> description);
        }
        fire(new ProxyInitializeEvent());
    }

    /**
     * Only the timers stop: no ProxyShutdownEvent is fired, unlike Velocity on shutdown.
     */
    public void stop() {
        timers.shutdownNow();
    }

    /** What has been printed since the last call. */
    public synchronized String transcript() {
        String text = transcript.toString();
        transcript.setLength(0);
        return text;
    }

    synchronized void print(String line) {
        System.out.println(line);
        transcript.append(line).append('\n');
    }

    public void console(String line) {
        String[] words = line.trim().split(" ");
        switch (words[0]) {
            case "login" -> login(new StandInPlayer(this, words[1], UUID.fromString(words[2]), words.length > 3 ? Set.of(words[3].split(",")) : Set.of()));
            case "disconnect" -> {
                StandInPlayer player = (StandInPlayer) getPlayer(words[1]).orElseThrow();
                fire(new DisconnectEvent(player));
                players.remove(player);
                print(player.getUsername() + " disconnected");
            }
            case "as" -> execute(getPlayer(words[1]).orElseThrow(), line.trim().split(" ", 3)[2]);
            default -> execute(console, line.trim());
        }
    }

    private void login(StandInPlayer player) {
        LoginEvent login = new LoginEvent(player);
        fire(login);
        if (!login.getResult().isAllowed()) {
            print("[login] " + player.getUsername() + " denied: " + StandInSource.render(login.getResult().getReasonComponent().orElseThrow()));
            return;
        }
        players.add(player);
        print(player.getUsername() + " logged in");
        fire(new PostLoginEvent(player));
    }

    private void execute(CommandSource source, String line) {
        try {
            dispatcher.execute(line.replaceFirst("^/", ""), source);
        } catch (CommandSyntaxException e) {
            source.sendMessage(net.kyori.adventure.text.Component.text(e.getMessage()));
        } catch (Throwable e) {
            print("[SEVERE] Unhandled exception executing command '" + line + "': " + e);
        }
    }

    /** Calls every @Subscribe method of every plugin that takes this event. */
    private void fire(Object event) {
        // Only each plugin's main instance is searched, synchronously on the caller's thread and
        // in no set order; Velocity also calls listeners registered with its event manager and
        // orders them by PostOrder.
        for (Object plugin : plugins.keySet()) {
            for (Method method : plugin.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(plugin, event);
                    } catch (Exception e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to " + plugin.getClass().getName() + ": " + cause);
                    }
                }
            }
        }
    }

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        List<String> aliases = new ArrayList<>(List.of(alias));
        return new CommandMeta.Builder() {
            @Override
            public CommandMeta.Builder aliases(String... more) {
                aliases.addAll(List.of(more));
                return this;
            }

            @Override
            public CommandMeta.Builder plugin(Object plugin) {
                // The plugin is ignored here.
                return this;
            }

            @Override
            public CommandMeta build() {
                return () -> aliases;
            }
        };
    }

    /** Each alias gets a literal node of its own with the command's requirement, command and children. */
    @Override
    public void register(CommandMeta meta, Command command) {
        // Only BrigadierCommand is accepted; any other Command fails this cast, while Velocity
        // also takes simple and raw commands.
        LiteralCommandNode<CommandSource> node = ((BrigadierCommand) command).getNode();
        for (String alias : meta.getAliases()) {
            LiteralCommandNode<CommandSource> aliasNode = new LiteralCommandNode<>(alias, node.getCommand(), node.getRequirement());
            for (CommandNode<CommandSource> child : node.getChildren()) aliasNode.addChild(child);
            dispatcher.getRoot().addChild(aliasNode);
        }
    }

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        return new TaskBuilder() {
            private long repeat;

            @Override
            public TaskBuilder repeat(long time, TimeUnit unit) {
                // Times are divided by timeDivisor and kept at least 1 ms: with a divisor of 60, a
                // 5-minute repeat is 300000 / 60 = 5000 ms.
                repeat = Math.max(1, unit.toMillis(time) / timeDivisor);
                return this;
            }

            @Override
            public ScheduledTask schedule() {
                var future = repeat > 0 ? timers.scheduleAtFixedRate(runnable, 0, repeat, TimeUnit.MILLISECONDS)
                        : timers.schedule(runnable, 0, TimeUnit.MILLISECONDS);
                return () -> future.cancel(false);
            }
        };
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return List.copyOf(players);
    }

    @Override
    public Optional<Player> getPlayer(String username) {
        return players.stream().filter(p -> p.getUsername().equalsIgnoreCase(username)).map(p -> (Player) p).findFirst();
    }

    @Override
    public int getPlayerCount() {
        return players.size();
    }

    @Override
    public CommandManager getCommandManager() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Optional<PluginContainer> fromInstance(Object instance) {
        return Optional.ofNullable(plugins.get(instance));
    }

    @Override
    public ProxyConfig getConfiguration() {
        return this;
    }

    @Override
    public boolean isOnlineMode() {
        // Fixed true; Velocity reads online mode from its config.
        return true;
    }

    @Override
    public ProxyVersion getVersion() {
        return new ProxyVersion();
    }
}
