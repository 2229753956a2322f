// Stand-in for the Paper server (not the real server): players, commands, schedulers and plug-ins, driven by console lines.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Server {
    private static final Logger LOG = Logger.getLogger("Server");
    private final File folder;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(
            task -> new Thread(task, "Server thread"));
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<UUID> played = ConcurrentHashMap.newKeySet();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, Object> permissionDefaults = new ConcurrentHashMap<>();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler(this);
    private final AsyncScheduler asyncScheduler = new AsyncScheduler(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);

    /** The server folder: plug-ins keep their data in its plugins/ folder. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public String getName() {
        return "StandIn";
    }

    public String getVersion() {
        return "1.0-standin (MC: 1.21.4)";
    }

    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, matches here; a real server's getPlayer also finds an
        // online player by a unique start of the name.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        // A name that is not online always gets the offline-mode UUID derived from the name,
        // whereas an online-mode server looks up the account's real UUID.
        return player != null ? player : new OfflinePlayer(name);
    }

    public boolean hasPlayed(UUID uuid) {
        return played.contains(uuid);
    }

    public boolean isOp(UUID uuid) {
        return ops.contains(uuid);
    }

    /** Whether plugin.yml gives the permission to every player. */
    public boolean isDefaultPermission(String permission) {
        // Only a plugin.yml default of true counts, so defaults of op or not op never grant
        // anything here; a real server grants op defaults to operators and not op defaults to
        // everyone else.
        return Boolean.TRUE.equals(permissionDefaults.get(permission));
    }

    public void registerCommand(String name, Command command) {
        commands.put(name.toLowerCase(Locale.ROOT), command);
        LOG.info("Registered command /" + name);
    }

    /** Runs a plug-in command, the stand-in give, or logs any other command as run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Command command = commands.get(label);
        if (command != null) {
            return command.execute(sender, label, args);
        }
        if (label.equals("give") && args.length >= 2) {
            Player player = getPlayer(args[0]);
            Material material = Material.getMaterial(args[1].toUpperCase(Locale.ROOT));
            if (player == null || material == null) {
                sender.sendMessage("No player or item found: " + commandLine);
                return false;
            }
            int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
            player.getInventory().addItem(new ItemStack(material, amount));
            sender.sendMessage("Gave " + amount + " [" + material + "] to " + player.getName());
            return true;
        }
        // Any other command is only logged and reported as run; a real server would execute it or
        // answer that the command is unknown.
        LOG.info(sender.getName() + " ran command: " + commandLine);
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void runOnMain(Runnable task) {
        main.execute(logged(task));
    }

    /** A period of 0 runs the task once. */
    public void runAsync(Runnable task, long delay, long period, TimeUnit unit) {
        if (period > 0) {
            async.scheduleAtFixedRate(logged(task), delay, period, unit);
        } else {
            async.schedule(logged(task), delay, unit);
        }
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                LOG.log(Level.SEVERE, "Exception in a scheduled task", e);
            }
        };
    }

    /** Enables PlaceholderAPI when asked, then the plug-in whose plugin.yml is on the classpath. */
    public void loadPlugins(boolean placeholderApi) {
        onMain(() -> {
            if (placeholderApi) {
                enable(new PlaceholderAPIPlugin(), "PlaceholderAPI");
            }
            Map<String, Object> description;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
                description = new Yaml().load(in);
            }
            Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
            permissions.forEach((name, permission) -> permissionDefaults.put(name, permission.get("default")));
            // Only the one plugin.yml on the classpath is loaded and depend entries are not read;
            // PlaceholderAPI comes first only because it is enabled above.
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
            enable(plugin, (String) description.get("name"));
        });
    }

    private void enable(JavaPlugin plugin, String name) {
        plugin.init(this, name, new File(folder, "plugins/" + name));
        pluginManager.enablePlugin(plugin);
    }

    /**
     * One console line, run on the server thread: join NAME [ADDRESS], quit NAME, op NAME, deop NAME,
     * player NAME COMMAND, click NAME SLOT [left|right|shift_left], menu NAME, inventory NAME,
     * tab NAME|console PARTIAL-COMMAND; anything else is a console command.
     */
    public void console(String line) {
        onMain(() -> {
            String[] words = line.stripLeading().split(" ", 3);
            String rest = words.length > 2 ? words[2] : "";
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "join" -> join(words[1], rest.isEmpty() ? "127.0.0.1" : rest);
                case "quit" -> {
                    Player player = online(words[1]);
                    // No quit event is called, unlike a real server, so listeners never learn the
                    // player left, and the open menu is dropped without a close event.
                    players.remove(player.getName().toLowerCase(Locale.ROOT));
                    player.closeInventory();
                    played.add(player.getUniqueId());
                    LOG.info(player.getName() + " left the game");
                }
                case "op", "deop" -> {
                    UUID uuid = getOfflinePlayer(words[1]).getUniqueId();
                    if (words[0].equalsIgnoreCase("op") ? ops.add(uuid) : ops.remove(uuid)) {
                        LOG.info(words[0] + " " + words[1]);
                    }
                }
                case "player" -> {
                    LOG.info(words[1] + " issued server command: " + rest);
                    dispatchCommand(online(words[1]), rest.replaceFirst("^/", ""));
                }
                case "click" -> {
                    String[] click = rest.split(" ");
                    InventoryView view = online(words[1]).getOpenInventory();
                    if (view == null) {
                        throw new IllegalStateException(words[1] + " has no menu open");
                    }
                    ClickType type = click.length > 1 ? ClickType.valueOf(click[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                    pluginManager.callEvent(new InventoryClickEvent(view, Integer.parseInt(click[0]), type));
                }
                case "menu" -> {
                    InventoryView view = online(words[1]).getOpenInventory();
                    show(view == null ? null : view.getTopInventory());
                }
                case "inventory" -> show(online(words[1]).getInventory());
                case "tab" -> System.out.println(tabComplete(
                        words[1].equalsIgnoreCase("console") ? console : online(words[1]), rest.replaceFirst("^/", "")));
                default -> dispatchCommand(console, line);
            }
        });
    }

    private void join(String name, String address) throws Exception {
        Player player = new Player(name, new InetSocketAddress(InetAddress.getByName(address), 25565));
        players.put(name.toLowerCase(Locale.ROOT), player);
        LOG.info(name + " joined the game from " + address);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static void show(Inventory inventory) {
        if (inventory == null) {
            System.out.println("No menu open");
            return;
        }
        System.out.println(inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getType() != Material.AIR) {
                System.out.println("  " + slot + ": " + item);
            }
        }
    }

    /** Disables the plug-ins, then stops the schedulers. */
    public void shutdown() {
        onMain(pluginManager::disablePlugins);
        main.shutdown();
        async.shutdownNow();
    }

    private interface Step {
        void run() throws Exception;
    }

    private void onMain(Step step) {
        try {
            main.submit(() -> {
                try {
                    step.run();
                } catch (Exception e) {
                    boolean typo = e instanceof IllegalArgumentException || e instanceof IllegalStateException
                            || e instanceof IndexOutOfBoundsException;
                    LOG.log(Level.WARNING, "Failed: " + e, typo ? null : e);
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
