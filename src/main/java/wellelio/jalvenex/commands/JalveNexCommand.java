/*
 * Defines the player and admin commands for the calendar, registered under jalvenex plus
 * configurable aliases. Configuration values are read into instance fields when the command is
 * constructed and re-read by admin reload, which also recomputes the clock, the year and the start
 * of the target month. Opening the calendar checks the current month: in the target month, the
 * player's claimed days are fetched asynchronously from the database and the menu is opened back
 * on the server scheduler; otherwise a countdown message is sent. Admin subcommands preview the
 * menu, list claims and remove one or all claims, each reporting database results through
 * runOnCorrectScheduler.
 */
package wellelio.jalvenex.commands;

import JalveNex.acf.BaseCommand;
import JalveNex.acf.CommandHelp;
import JalveNex.acf.annotation.CommandAlias;
import JalveNex.acf.annotation.CommandCompletion;
import JalveNex.acf.annotation.CommandPermission;
import JalveNex.acf.annotation.Default;
import JalveNex.acf.annotation.Description;
import JalveNex.acf.annotation.HelpCommand;
import JalveNex.acf.annotation.Subcommand;
import JalveNex.acf.annotation.Syntax;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.menu.CalendarMenu;
import wellelio.jalvenex.menu.PreviewMenu;

import com.iridium.iridiumcolorapi.IridiumColorAPI;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.UUID;

import me.kodysimpson.simpapi.exceptions.MenuManagerException;
import me.kodysimpson.simpapi.exceptions.MenuManagerNotSetupException;
import me.kodysimpson.simpapi.menu.MenuManager;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * %adventalias is filled from command-aliases by the replacement that onEnable adds before this
 * class is registered.
 */
@CommandAlias("jalvenex|%adventalias")
public class JalveNexCommand extends BaseCommand {
    JalveNex plugin = JavaPlugin.getPlugin(JalveNex.class);
    /**
     * The month is kept as text; it is parsed as MM below and with Integer.parseInt in openMenu,
     * so it must be two digits, such as 03 or 12.
     */
    String targetMonth = JalveNex.CONFIG.getString("calendar-month");
    String zoneId = JalveNex.CONFIG.getString("time-zone");
    /**
     * Every now() call goes through this clock, so the configured time zone decides the current
     * month and the countdown; ZoneId.of throws if time-zone is not a valid zone id.
     */
    Clock clock = Clock.system(ZoneId.of(zoneId));
    /**
     * Fixed at construction and refreshed only by reload, so obj_date keeps this year until then.
     */
    int currentYear = LocalDateTime.now(clock).getYear();
    /**
     * Midnight on the first day of the target month in currentYear; with month 12 the parsed text
     * is 12/01/<year> 00:00:00.
     */
    LocalDateTime obj_date = LocalDateTime.parse(String.format("%1$s/01/%2$s 00:00:00", targetMonth, currentYear),
            DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
    String errorCalendarMessage = JalveNex.STRINGS_CONFIG.getString("error-calendar-message");
    String reloadMessage = JalveNex.STRINGS_CONFIG.getString("reload-message");
    String prefix = JalveNex.STRINGS_CONFIG.getString("prefix");

    private void sendTimeMessage(CommandSender sender) {
        LocalDateTime current = LocalDateTime.now(clock);
        // The duration is positive while the target month is still ahead; once its start has
        // passed, it is negative and every field is reported as zero.
        Duration duration = Duration.between(current, obj_date);

        long s, m, h, d;
        if (duration.isNegative()) {
            s = 0;
            m = 0;
            h = 0;
            d = 0;
        } else {
            // Splits the duration into whole units by peeling off each largest unit in turn: 3
            // days 4 hours 5 minutes 6 seconds gives d=3, then h=4 from the remainder, then m=5
            // and s=6.
            d = duration.toDays();
            duration = duration.minusDays(d);
            h = duration.toHours();
            duration = duration.minusHours(h);
            m = duration.toMinutes();
            duration = duration.minusMinutes(m);
            s = duration.getSeconds();
        }
        // Placeholders are replaced before String.format, because %player% and %prefix% are not
        // valid format specifiers; the template's remaining specifiers receive days, hours,
        // minutes and seconds in that order.
        String msg = errorCalendarMessage.replace("%player%", sender.getName()).replace("%prefix%", prefix);
        sender.sendMessage(IridiumColorAPI.process(String.format(msg, d, h, m, s)));
    }

    /**
     * elevated means an admin is opening the menu for p; otherwise p is ignored and replaced by
     * the sender.
     */
    public void openMenu(CommandSender sender, Player p, boolean elevated) {
        if (!elevated) {
            // Only a player can open their own calendar; the console is told so.
            if (!(sender instanceof Player)) {
                sender.sendMessage(IridiumColorAPI.process(prefix + "&c Only players can open the calendar."));
                return;
            }
            p = (Player) sender;
        }

        // For forced opens, p is null when the named player is not online.
        if (p == null) {
            sender.sendMessage(IridiumColorAPI.process(prefix + "&c The specified player is not valid or offline."));
            return;
        }

        // Copied into an effectively final variable so the lambdas below can capture it.
        Player finalPlayer = p;
        LocalDateTime now = LocalDateTime.now(clock);
        int month = now.getMonthValue();

        // The menu is available only during the configured month; in any other month the countdown
        // is shown instead.
        if (month == Integer.parseInt(targetMonth)) {
            // 1. PRE-FETCH DATABASE DATA ASYNCHRONOUSLY
            plugin.getDatabase().getAllClaimsAsync(finalPlayer).thenAccept(claimedDays -> {

                // 2. OPEN MENU ON MAIN THREAD/GLOBAL REGION
                // All UI interaction must return to the main thread context (or Region context in Folia)
                plugin.runOnCorrectScheduler(() -> {
                    // Menu failures are reported to the player instead of being propagated,
                    // because this code runs inside a scheduled task.
                    try {
                        // Pass the pre-fetched data to the CalendarMenu constructor
                        MenuManager.openMenu(CalendarMenu.class, finalPlayer, claimedDays);
                    } catch (MenuManagerException | MenuManagerNotSetupException e) {
                        e.printStackTrace();
                        finalPlayer.sendMessage(IridiumColorAPI.process(prefix + "&c Failed to open calendar menu."));
                    }
                });

            }).exceptionally(ex -> {
                // Handle database access error asynchronously
                plugin.getLogger().severe("Failed to preload claims for " + finalPlayer.getName() + ": " + ex.getMessage());
                // exceptionally is attached to the thenAccept stage, so it also catches failures
                // thrown while handing the menu to the scheduler. The message is sent through the
                // scheduler because this callback may run off the main thread.
                plugin.runOnCorrectScheduler(() -> finalPlayer.sendMessage(IridiumColorAPI.process(prefix + "&c Error loading calendar data. Please try again.")));
                // Returning null completes the stage normally, so the error goes no further.
                return null;
            });
        } else {
            sendTimeMessage(sender);
        }
    }

    /**
     * Handles the command when no subcommand is given; it passes no target, so the sender opens
     * their own calendar.
     */
    @Default
    @CommandPermission("jalvenex.open")
    @Description("Opens the advent calendar")
    public void openCalendar(CommandSender sender) {
        openMenu(sender, null, false);
    }

    @Subcommand("force")
    @Syntax("[player]")
    @CommandPermission("jalvenex.admin.forceopen")
    @Description("Opens the advent calendar for a specified player")
    @CommandCompletion("@players")
    public void forceOpenCalendar(CommandSender sender, String player) {
        // Bukkit.getPlayer returns null for a player who is not online, and openMenu reports that
        // case.
        Player p = Bukkit.getPlayer(player);
        openMenu(sender, p, true);
    }

    /**
     * Nested subcommands under admin; the inner class reads and reassigns the outer command's
     * fields.
     */
    @Subcommand("admin")
    @CommandPermission("jalvenex.admin")
    @Description("Subcommand for admin functions")
    public class adminClass extends BaseCommand {
        @Subcommand("reload")
        @CommandPermission("jalvenex.admin.reload")
        @Description("Reloads the CONFIG file for the Advent Calendar")
        public void reload(CommandSender sender) throws IOException {
            // Both documents are reloaded before any value is read, so the fields below see the
            // new files.
            JalveNex.CONFIG.reload();
            JalveNex.STRINGS_CONFIG.reload();

            targetMonth = JalveNex.CONFIG.getString("calendar-month");
            zoneId = JalveNex.CONFIG.getString("time-zone");

            // Clock, year and obj_date are derived values and must be recomputed in this order,
            // because obj_date uses currentYear and currentYear uses the new clock.
            clock = Clock.system(ZoneId.of(zoneId));
            currentYear = LocalDateTime.now(clock).getYear();

            obj_date = LocalDateTime.parse(String.format("%1$s/01/%2$s 00:00:00",
                            targetMonth, currentYear),
                    DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));

            errorCalendarMessage = JalveNex.STRINGS_CONFIG.getString("error-calendar-message");
            reloadMessage = JalveNex.STRINGS_CONFIG.getString("reload-message");
            prefix = JalveNex.STRINGS_CONFIG.getString("prefix");

            sender.sendMessage(IridiumColorAPI.process(reloadMessage.replace("%player%", sender.getName())
                    .replace("%prefix%", prefix)));
        }

        @Subcommand("debuginfo")
        @Description("Prints debug info useful for tracking down errors")
        public void debugInfo(CommandSender sender) {
            // Collects plugin, server, API and config versions into one colour-coded message of
            // several lines.
            String pluginVersion = plugin.getVersion();
            String loaderName = Bukkit.getServer().getName();
            String serverVersion = Bukkit.getServer().getVersion();
            String bukkitVersion = Bukkit.getServer().getBukkitVersion();
            String configVersion = JalveNex.CONFIG.getString("config-version");

            StringBuilder debugInfo = new StringBuilder();
            debugInfo.append(String.format("&a&l\uD83C\uDF81 Advent Calendar %s\n", pluginVersion));
            debugInfo.append(String.format("&bServer Version: &6%s %s\n", loaderName, serverVersion));
            debugInfo.append(String.format("&bBukkit API Version: &6%s\n", bukkitVersion));
            debugInfo.append(String.format("&bConfig Version: &6%s\n", configVersion));

            sender.sendMessage(IridiumColorAPI.process(debugInfo.toString()));
        }

        @Subcommand("preview")
        @CommandPermission("jalvenex.admin.preview")
        @Description("Opens a preview of the advent calendar for use testing rewards and GUI customization without claiming the real calendar")
        public void preview(CommandSender sender) {
            // The preview menu needs a player to show it to, so console senders are refused.
            if (!(sender instanceof Player)) {
                sender.sendMessage(IridiumColorAPI.process(prefix + "&c Only players can open the preview."));
                return;
            }
            try {
                // Unlike the real calendar, this opens without fetching or passing any claims.
                MenuManager.openMenu(PreviewMenu.class, (Player) sender);
            } catch (MenuManagerException | MenuManagerNotSetupException e) {
                e.printStackTrace();
                sender.sendMessage(IridiumColorAPI.process(prefix + "&c Failed to open preview menu."));
            }
        }

        @Subcommand("viewClaims")
        @Syntax("[player]")
        @CommandPermission("jalvenex.admin.viewclaims")
        @Description("View what days a player has claimed in the calendar")
        @CommandCompletion("@players")
        public void viewClaims(CommandSender sender, String player) {
            // Only online players can be inspected, because prettyClaims takes a Player.
            Player p = Bukkit.getPlayer(player);

            if (p == null) {
                sender.sendMessage(IridiumColorAPI.process("%prefix% &cPlayer not found or not online."
                        .replace("%player%", player)
                        .replace("%prefix%", prefix)));
                return;
            }

            plugin.getDatabase().getAllClaimsAsync(p).thenAccept(claimedDays -> {
                // The text is built on the future's thread; only the sending is handed to the
                // scheduler.
                final String output = prettyClaims(p, claimedDays);

                plugin.runOnCorrectScheduler(() -> sender.sendMessage(output));
            }).exceptionally(ex -> {
                // The prefix is substituted after String.format, so any % in the configured prefix
                // is not read as a format specifier.
                plugin.runOnCorrectScheduler(() -> sender.sendMessage(IridiumColorAPI.process(String.format("{prefix} &cAn error occurred trying to get claims for player %1$s", player).replace("{prefix}", prefix))));
                return null;
            });
        }

        @Subcommand("removeClaim")
        @Syntax("[player/uuid] [day]")
        @CommandPermission("jalvenex.admin.removeclaim")
        @Description("Removes the claim for the specified day and player, allowing that day to be claimed again.")
        @CommandCompletion("@players @range:1-25")
        public void removeClaim(CommandSender sender, String player, int range) {
            // The target may be given as a UUID or as a player name; names are resolved through
            // Bukkit.getOfflinePlayer.
            UUID uuid;

            try {
                // UUID.fromString throws IllegalArgumentException for text that is not a UUID,
                // which sends control to the name lookup.
                uuid = UUID.fromString(player);
            } catch (IllegalArgumentException ex) {
                OfflinePlayer p = Bukkit.getOfflinePlayer(player);
                // Refuses a name that has neither joined before nor is online now, so no removal
                // runs for a player the server has never seen.
                if (!p.hasPlayedBefore() && !p.isOnline()) {
                    sender.sendMessage(IridiumColorAPI.process("%prefix% &cPlayer has never played on this server before."
                            .replace("%prefix%", prefix)));
                    return;
                }
                uuid = p.getUniqueId();
            }

            // range is the day number: the completion suggests 1 to 25, but the value is passed on
            // as given, and success is the boolean the database future completes with.
            plugin.getDatabase().removeClaimForPlayerAsync(uuid, range).thenAccept(success ->
            {
                plugin.runOnCorrectScheduler(() -> {
                    // Both outcomes are reported through the scheduler, because the callback may
                    // run off the main thread.
                    if (success) {
                        sender.sendMessage(IridiumColorAPI.process(String.format("{prefix} &aSuccessfully removed claim %1$s from player %2$s", range, player).replace("{prefix}", prefix)));
                    } else {
                        sender.sendMessage(IridiumColorAPI.process(String.format("{prefix} &cAn error occurred trying to remove claim %1$s from player %2$s", range, player).replace("{prefix}", prefix)));
                    }
                });
            }).exceptionally(ex -> {
                JalveNex.getInstance().runOnCorrectScheduler(() -> sender.sendMessage(IridiumColorAPI.process(String.format("{prefix} &cAn internal database error occurred while trying to remove claim %1$s from player %2$s.", range, player).replace("{prefix}", prefix))));
                return null;
            });
        }

        @Subcommand("removeAllClaims")
        @Syntax("[player]")
        @CommandPermission("jalvenex.admin.removeclaimall")
        @Description("Removes all claims from the specified player, allowing them to claim all days again.")
        @CommandCompletion("@players")
        public void removeAllClaims(CommandSender sender, String player) {
            // Uses the same UUID-or-name resolution as removeClaim.
            UUID uuid;
            try {
                uuid = UUID.fromString(player);
            } catch (IllegalArgumentException ex) {
                OfflinePlayer p = Bukkit.getOfflinePlayer(player);
                if (!p.hasPlayedBefore() && !p.isOnline()) {
                    sender.sendMessage(IridiumColorAPI.process("%prefix% &cPlayer has never played on this server before."
                            .replace("%prefix%", prefix)));
                    return;
                }
                uuid = p.getUniqueId();
            }

            // A false result and an exceptional completion produce different messages.
            plugin.getDatabase().removeAllClaimsForPlayerAsync(uuid).thenAccept(success -> {
                JalveNex.getInstance().runOnCorrectScheduler(() -> {
                    if (success) {
                        sender.sendMessage(IridiumColorAPI.process(String.format("{prefix} &aSuccessfully removed all claims from player %1$s", player).replace("{prefix}", prefix)));
                    } else {
                        sender.sendMessage(IridiumColorAPI.process(String.format("{prefix} &cAn error occurred trying to remove all claims from player %1$s", player).replace("{prefix}", prefix)));
                    }
                });
            }).exceptionally(ex -> {
                JalveNex.getInstance().runOnCorrectScheduler(() -> sender.sendMessage(IridiumColorAPI.process(String.format("{prefix} &cAn internal database error occurred while trying to remove all claims from player %1$s.", player).replace("{prefix}", prefix))));
                return null;
            });
        }
    }

    /**
     * Shows the help generated from the annotations on this class.
     */
    @HelpCommand
    public void doHelp(CommandSender sender, CommandHelp help) {
        help.showHelp();
    }

    /**
     * Builds a grid of days 1 to 24, or 1 to 25 when the 25-day option is on, marking each claimed
     * day in green and each other day in red.
     */
    private String prettyClaims(Player p, Set<Integer> claimedDays) {
        // The flag is read from the plugin's getConfig(), not from CONFIG.
        boolean is25day = JalveNex.getInstance().getConfig().getBoolean("25-day");
        int max = is25day ? 25 : 24;

        StringBuilder pretty = new StringBuilder();
        pretty.append("&bViewing claims for player ").append(p.getDisplayName()).append("\n");

        for (int i = 1; i <= max; i++) {
            // Days are zero-padded to two digits, so day 7 shows as [07].
            pretty.append(String.format("&6[%02d] ", i));

            if (claimedDays.contains(i)) {
                pretty.append("&a\u2714");
            } else {
                pretty.append("&c\u274c");
            }

            pretty.append("    ");
            // Breaks the line after every fifth day, giving rows 1-5, 6-10 and so on; day 25 ends
            // the last row without a trailing newline, while with 24 days the last row holds days
            // 21 to 24.
            if (i % 5 == 0 && i != 25) {
                pretty.append("\n");
            }
        }
        // Colour codes are turned into formatting only once the whole string has been assembled.
        return IridiumColorAPI.process(pretty.toString());
    }
}
