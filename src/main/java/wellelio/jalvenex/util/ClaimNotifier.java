/*
 * Tells a player that the current day's gift is still unclaimed. The day of month is taken in the
 * time zone named by time-zone and looked up through the plugin's database asynchronously.
 * sendNotification is called only when that lookup reports no claim, and lookup failures are
 * logged rather than shown to the player. The whole step is skipped when notify-player-on-join is
 * false.
 */
package wellelio.jalvenex.util;

import wellelio.jalvenex.JalveNex;

import com.iridium.iridiumcolorapi.IridiumColorAPI;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.bukkit.entity.Player;

import static wellelio.jalvenex.JalveNex.CONFIG;
import static wellelio.jalvenex.JalveNex.STRINGS_CONFIG;

public class ClaimNotifier {

    JalveNex plugin = JalveNex.getInstance();

    public void check(Player player) {
        // Get if player should be notified about unclaimed items
        final boolean notify = CONFIG.getBoolean("notify-player-on-join", true);
        // if it has been disabled, return here
        if (!notify){
            // notify-player-on-join counts as true when the key is absent.
            return;
        }
        // get config
        String zoneId = CONFIG.getString("time-zone");
        // Create clock and get current date & time
        Clock clock = Clock.system(ZoneId.of(zoneId));
        // Get day of month
        int day = LocalDateTime.now(clock).getDayOfMonth();
        // day is computed once before the lookup and captured by both callbacks, so the message
        // and any error log name the same day.
        plugin.getDatabase().hasClaimedAsync(player, day).thenAccept(hasClaimed -> {
            if (!hasClaimed) {
                sendNotification(player, day);
            }
        }).exceptionally(ex -> {
            plugin.getLogger().severe("Unable to get claimed status for player "+player+" and day "+ day + ": " + ex.getMessage());

            // Returning null completes the chain after the failure has been logged.
            return null;
        });
    }

    public void sendNotification(Player player, int day) {
        String prefix = STRINGS_CONFIG.getString("prefix");
        String message = STRINGS_CONFIG.getString("notify-on-join-message");
        // %prefix%, %player% and %day% are filled in before IridiumColorAPI turns the & codes into
        // colors.
        String finalMessage = message
                .replace("%prefix%", prefix)
                .replace("%player%", player.getName())
                .replace("%day%", String.valueOf(day));
        player.sendMessage(IridiumColorAPI.process(finalMessage));
    }
}
