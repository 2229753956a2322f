/*
 * Serves as the plugin's entry point: it sets the server up when enabled and tears it down when
 * disabled. onEnable detects the threaded-region scheduler, hooks PlaceholderAPI if present, loads
 * config.yml and strings.yml, registers the command, schedules a daily update check, registers
 * itself as a listener, and finally creates the database executor and CalendarDatabase. The run
 * helpers hide the scheduler difference, so callers such as the command class can return to the
 * server thread or run delayed async work without checking the flag. onDisable drains the executor
 * before closing the database, and each player join runs the update and claim notifiers.
 */
package wellelio.jalvenex;

import JalveNex.acf.PaperCommandManager;

import wellelio.jalvenex.commands.JalveNexCommand;
import wellelio.jalvenex.database.CalendarDatabase;
import wellelio.jalvenex.libs.YamlDocument;
import wellelio.jalvenex.libs.dvs.Pattern;
import wellelio.jalvenex.libs.dvs.segment.Segment;
import wellelio.jalvenex.libs.settings.dumper.DumperSettings;
import wellelio.jalvenex.libs.settings.general.GeneralSettings;
import wellelio.jalvenex.libs.settings.loader.LoaderSettings;
import wellelio.jalvenex.libs.settings.updater.UpdaterSettings;
import wellelio.jalvenex.util.AdventPlaceholders;
import wellelio.jalvenex.util.ClaimNotifier;
import wellelio.jalvenex.util.UpdateNotifier;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import me.kodysimpson.simpapi.menu.MenuManager;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class JalveNex extends JavaPlugin implements Listener {

    /**
     * Set to true in onEnable only when PlaceholderAPI is loaded; it is public and static so it
     * can be read without an instance.
     */
    public static boolean hasPAPI = false;
    private CalendarDatabase database;
    /**
     * Assigned first in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static JalveNex instance;
    /**
     * Chosen once in onEnable by probing for the region scheduler class; every run helper branches
     * on it.
     */
    private boolean isFoliaCompatible = false;
    /**
     * Created at the end of onEnable and shut down in onDisable; it is null until then.
     */
    private ExecutorService databaseExecutor;
    private UpdateNotifier notifier;
    /**
     * Loaded in onEnable before the command is registered; JalveNexCommand reads both documents in
     * its field initialisers, so they must exist when it is constructed.
     */
    public static YamlDocument CONFIG;
    public static YamlDocument STRINGS_CONFIG;
    /**
     * Logged at enable and reported by getVersion.
     */
    private static String version = "1.5.5";

    public static JalveNex getInstance() {
        return instance;
    }

    public CalendarDatabase getDatabase() {
        return database;
    }

    public boolean isFoliaCompatible() {
        return isFoliaCompatible;
    }

    public String getVersion() {
        return version;
    }

    public ExecutorService getDatabaseExecutor() {
        return databaseExecutor;
    }

    /**
     * Runs the task on the global region scheduler when the region scheduler was detected,
     * otherwise on the next tick of the Bukkit main thread; callers use it to bring results of
     * async database calls back to a context where players and menus may be touched.
     */
    public void runOnCorrectScheduler(Runnable task) {
        if (isFoliaCompatible) {
            getServer().getGlobalRegionScheduler().execute(this, task);
        } else {
            getServer().getScheduler().runTask(this, task);
        }
    }

    public void runDelayAsyncOnCorrectScheduler(Runnable task, long delay, TimeUnit unit) {
        if (isFoliaCompatible) {
            getServer().getAsyncScheduler().runDelayed(this, scheduledTask -> task.run(), delay, unit);
        } else {
            // The conversion goes through whole seconds at 20 ticks per second, so sub-second
            // parts are dropped: 3 seconds become 60 ticks, while 500 milliseconds become 0
            // seconds and 0 ticks, which are then clamped to 1 tick.
            long delayTicks = unit.toSeconds(delay) * 20;
            if (delayTicks < 1) {
                delayTicks = 1; // Ensure it's at least 1 tick
            }
            getServer().getScheduler().runTaskLaterAsynchronously(this, task, delayTicks);
        }
    }

    public void runRepeatAsync(Runnable task, long initialDelay, long period, TimeUnit unit) {
        if (isFoliaCompatible) {
            getServer().getAsyncScheduler().runAtFixedRate(this, t -> task.run(), initialDelay, period, unit);
        } else {
            // Convert delay and period to ticks for Bukkit scheduler
            // Note: This conversion might be imprecise if unit is not SECONDS
            long initialDelayTicks = unit.toSeconds(initialDelay) * 20;
            // The 1-second initial delay used by onEnable becomes 20 ticks.
            if (initialDelayTicks < 1) initialDelayTicks = 1;

            // The daily update check passes 86400 seconds, which gives 1,728,000 ticks; any period
            // under one second gives 0 ticks and falls back to 20, i.e. once per second.
            long periodTicks = unit.toSeconds(period) * 20;
            if (periodTicks < 1) periodTicks = 20; // Default to 1 second if period is too short

            getServer().getScheduler().runTaskTimerAsynchronously(this, task, initialDelayTicks, periodTicks);
        }
    }

    @Override
    public void onEnable() {
        instance = this;
        getLogger().info(String.format("Version %s Successfully Loaded!", version));

        // Checks
        try {
            // Loading the class by name only tests that it exists; a ClassNotFoundException
            // selects the plain Bukkit scheduler.
            Class.forName("io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
            isFoliaCompatible = true;
            getLogger().info("Folia/Paper Threaded Region Scheduler detected. Enabling compatible mode.");
        } catch (ClassNotFoundException ignored) {
            isFoliaCompatible = false;
            getLogger().info("Standard Bukkit Scheduler detected.");
        }

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            hasPAPI = true;
            // The placeholder expansion is registered only in this branch, alongside the flag.
            new AdventPlaceholders(this).register();
        } else {
            getLogger().warning("PlaceholderAPI Not Found! This plugin isn't required, but is useful for parsing placeholders in commands.");
        }

        // MenuManager must be set up before any menu is opened; the command class opens its menus
        // through it.
        MenuManager.setup(getServer(), this);

        try {
            final LoaderSettings loaderSettings = LoaderSettings.builder()
                    .setAutoUpdate(true)
                    .setCreateFileIfAbsent(true)
                    .build();

            // Versions take the form number.number.number, such as this plugin's 1.5.5: the first
            // number ranges up to Integer.MAX_VALUE and the other two are bounded by 100. The
            // updater reads the version from the config-version key against this pattern.
            Pattern updatePattern = new Pattern(
                    Segment.range(0, Integer.MAX_VALUE), Segment.literal("."),
                    Segment.range(0, 100), Segment.literal("."),
                    Segment.range(0, 100));

            final UpdaterSettings updaterSettings = UpdaterSettings.builder()
                    .setAutoSave(true)
                    .setOptionSorting(UpdaterSettings.OptionSorting.SORT_BY_DEFAULTS)
                    .setVersioning(updatePattern, "config-version")
                    .build();

            // Each document is read from the data folder, created from the bundled resource when
            // absent, updated with new defaults and saved.
            CONFIG = YamlDocument.create(new File(getDataFolder(), "config.yml"),
                    getResource("config.yml"),
                    GeneralSettings.DEFAULT,
                    loaderSettings,
                    DumperSettings.DEFAULT,
                    updaterSettings
            );

            STRINGS_CONFIG = YamlDocument.create(new File(getDataFolder(), "strings.yml"),
                    getResource("strings.yml"),
                    GeneralSettings.DEFAULT,
                    loaderSettings,
                    DumperSettings.DEFAULT,
                    updaterSettings
            );
        } catch (IOException e) {
            // Without the two documents the command class cannot be built, so the plugin disables
            // itself and returns before registering anything.
            getLogger().severe("An error occurred loading the config, the plugin will disable: " + e.getMessage());
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        //Command Stuff/////////////////////////////////////////
        PaperCommandManager manager = new PaperCommandManager(this);
        manager.enableUnstableAPI("help");

        // A default is supplied, so a missing key still yields ac|advent. The value fills the
        // %adventalias placeholder in the command's @CommandAlias, so the replacement must be
        // added before registerCommand.
        String adventAliases = getConfig().getString("command-aliases", "ac|advent");
        manager.getCommandReplacements().addReplacement("adventalias", adventAliases);

        manager.registerCommand(new JalveNexCommand());
        //////////////////////////////////////////////////////////

        final long initialDelay = 1L;
        // 86400 seconds is one day; runRepeatAsync turns it into the repeat period.
        final long repeatInterval = 86400L;

        notifier = new UpdateNotifier();
        runRepeatAsync(notifier::checkForUpdate, initialDelay, repeatInterval, TimeUnit.SECONDS);

        // Registers this class's onPlayerJoin handler.
        getServer().getPluginManager().registerEvents(this, this);

        // A cached pool creates threads on demand for database work and is drained in onDisable.
        databaseExecutor = Executors.newCachedThreadPool();
        database = new CalendarDatabase();
    }

    @Override
    public void onDisable() {
        // The executor is still null if onEnable returned early after a config failure.
        if (databaseExecutor != null) {
            databaseExecutor.shutdown();
            try {
                // Gives queued database tasks up to 5 seconds to finish before interrupting them;
                // the connection is closed only afterwards, so running tasks still have it.
                if (!databaseExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    databaseExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before forcing shutdown.
                Thread.currentThread().interrupt();
                databaseExecutor.shutdownNow();
            }
        }
        if (database != null) {
            database.closeConnection();
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // notifier is assigned only once enable has got past config loading.
        if (notifier != null) {
            notifier.sendNotificationIfRequired(event.getPlayer());
        }
        // A fresh ClaimNotifier is created to check each joining player.
        ClaimNotifier claimNotifier = new ClaimNotifier();
        claimNotifier.check(event.getPlayer());
    }
}
