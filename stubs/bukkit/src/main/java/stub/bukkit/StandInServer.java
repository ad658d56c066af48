/*
 * Stand-in for a Spigot server. It is not Minecraft: it loads the plugin jars of a plugins folder by
 * their plugin.yml, gives each a data folder, config and logger, runs a tick scheduler and fires the
 * player events and commands that console lines ask for (see the README). Usage: StandInServer [plugins].
 */
package stub.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File pluginsDir;
    private final long tickMillis = Long.getLong("stub.tickMillis", 50);
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Registration> handlers = new CopyOnWriteArrayList<>();
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Console console = new Console(this);
    private final StringBuilder transcript = new StringBuilder();
    private final Logger logger = logger("Server");

    private static final class Console extends StandInSender implements ConsoleCommandSender {
        Console(StandInServer server) {
            super(server, "CONSOLE", Set.of("*"));
        }
    }

    private record Registration(Class<?> type, EventPriority priority, Listener listener, EventExecutor executor) {
    }

    public StandInServer(File pluginsDir) {
        this.pluginsDir = pluginsDir;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "plugins"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
        System.exit(0);
    }

    /** Turns bStats off through its own config file, then loads and enables every plugin jar. */
    public void start() throws Exception {
        Bukkit.setServer(this);
        File bStats = new File(pluginsDir, "bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.writeString(bStats.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID() + "\nlogFailedRequests: false\n");
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            Map<String, Object> yaml;
            try (JarFile file = new JarFile(jar)) {
                yaml = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
            }
            PluginDescriptionFile description = new PluginDescriptionFile(yaml);
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            // Jars load in file-name order; Bukkit also orders plugins by their depend, softdepend
            // and loadbefore entries, which are not read here.
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(pluginsDir, description.getName()), logger(description.getName()));
            description.getCommands().forEach((name, properties) -> {
                Object aliases = properties == null ? null : properties.get("aliases");
                List<String> aliasList = aliases instanceof List ? (List<String>) aliases : aliases == null ? List.of() : List.of(aliases.toString());
                PluginCommand command = new PluginCommand(name);
                // Only the bare name and aliases are registered, with no plugin-name prefixed
                // fallback label as Bukkit adds; an alias that is already taken keeps its first
                // command.
                commands.put(name, command);
                aliasList.forEach(alias -> commands.putIfAbsent(alias, command));
            });
            plugins.add(plugin);
        }
        onMainThread(() -> plugins.forEach(plugin -> {
            print("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                print("[SEVERE] Error occurred while enabling " + plugin.getName() + ": " + e);
                e.printStackTrace();
            }
        }));
    }

    public void stop() {
        // Plugins are disabled in load order here, whereas Bukkit disables them in reverse.
        onMainThread(() -> plugins.forEach(plugin -> plugin.setEnabled(false)));
        timers.shutdownNow();
        mainThread.shutdownNow();
    }

    /** Runs one console line on the server thread and waits for it. */
    public void console(String line) {
        onMainThread(() -> handle(line));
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

    private void handle(String line) {
        String[] words = line.trim().split(" ");
        switch (words[0]) {
            case "join" -> join(words[1], UUID.fromString(words[2]), words.length > 3 ? Set.of(words[3].split(",")) : Set.of());
            case "quit" -> {
                StandInPlayer player = getPlayer(words[1]);
                fire(new PlayerQuitEvent(player));
                players.remove(player);
                print(player.getName() + " left the game");
            }
            case "as" -> dispatch(sender(words[1]), line.trim().split(" ", 3)[2]);
            case "tab" -> tab(sender(words[1]), line.stripLeading().split(" ", 3)[2]);
            default -> dispatch(console, line.trim());
        }
    }

    private void join(String name, UUID uuid, Set<String> permissions) {
        StandInPlayer player = new StandInPlayer(this, name, uuid, permissions);
        PlayerLoginEvent login = new PlayerLoginEvent(player);
        fire(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print("[login] " + name + " disallowed: " + login.getResult() + ": " + StandInSender.strip(login.getKickMessage()));
            return;
        }
        players.add(player);
        print(name + " joined the game");
        fire(new PlayerJoinEvent(player));
    }

    private CommandSender sender(String name) {
        return name.equalsIgnoreCase("console") ? console : getPlayer(name);
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // The executor is called directly: unlike PluginCommand.execute in Bukkit, the
            // command's permission is not checked and a false result sends no usage message.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            print("[SEVERE] Unhandled exception executing command '" + line + "': " + e);
        }
    }

    private void tab(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        List<String> completions = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[tab] " + completions);
    }

    private void fire(Event event) {
        handlers.stream().filter(r -> r.type().isInstance(event))
                .sorted(Comparator.comparing(Registration::priority))
                .forEach(r -> {
                    try {
                        r.executor().execute(r.listener(), event);
                    } catch (Throwable e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        print("[SEVERE] Could not pass event " + event.getClass().getSimpleName() + ": " + cause);
                    }
                });
    }

    public void unregister(Listener listener) {
        handlers.removeIf(r -> r.listener() == listener);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    private void onMainThread(Runnable task) {
        try {
            mainThread.submit(task).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Logger logger(String name) {
        Logger result = Logger.getLogger("stub.bukkit." + name + "." + System.identityHashCode(this));
        result.setUseParentHandlers(false);
        result.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String thrown = record.getThrown() == null ? "" : ": " + record.getThrown();
                print("[" + record.getLevel() + "] [" + name + "] " + new SimpleFormatter().formatMessage(record) + thrown);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return result;
    }

    @Override
    public String getName() {
        return "StandInServer";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    @Override
    public StandInPlayer getPlayer(String name) {
        // Only an exact name, ignoring case, matches; Bukkit's getPlayer(String) also falls back
        // to the closest name prefix.
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, a plugin that is not enabled may register here, and ignoreCancelled is
        // not kept, so handlers also see cancelled events.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Registration(method.getParameterTypes()[0], handler.priority(), listener, (l, e) -> method.invoke(l, e)));
            }
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Registration(event, priority, listener, executor));
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Runs one tick later by the wall clock (tickMillis, default 50 ms), not after a counted
        // server tick as in Bukkit.
        return new Task(timers.schedule(() -> mainThread.execute(task), tickMillis, TimeUnit.MILLISECONDS));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        Runnable guarded = () -> {
            try {
                task.run();
            } catch (Throwable e) {
                print("[WARNING] Task of " + plugin.getName() + " failed: " + e);
            }
        };
        // Ticks become milliseconds at tickMillis each, so delay 20 and period 20 at the default
        // 50 give 1000 ms each; a period of 0 or less still repeats every 1 ms.
        return new Task(timers.scheduleAtFixedRate(guarded, delay * tickMillis, Math.max(1, period * tickMillis), TimeUnit.MILLISECONDS));
    }

    private record Task(ScheduledFuture<?> future) implements BukkitTask {
        @Override
        public void cancel() {
            future.cancel(false);
        }
    }
}
