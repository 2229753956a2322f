package wellelio.jalvenex.util;

import wellelio.jalvenex.JalveNex;

import com.iridium.iridiumcolorapi.IridiumColorAPI;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import static wellelio.jalvenex.JalveNex.CONFIG;
import static wellelio.jalvenex.JalveNex.STRINGS_CONFIG;

/**
 * PlaceholderAPI expansion serving %jalvenex_total_claims% and
 * %jalvenex_claimed_today%.
 */
public class AdventPlaceholders extends PlaceholderExpansion {

    private final JalveNex plugin;

    public AdventPlaceholders(JalveNex plugin) {
        this.plugin = plugin;
    }

    /**
     * The identifier is used to recognize the placeholders (%identifier_keyword_here%)
     * @return The identifier, in this case: jalvenex
     */
    @Override
    public @NotNull String getIdentifier() {
        return "jalvenex";
    }

    /**
     * Who the author of the expansion is
     * @return the author name
     */
    @Override
    public @NotNull String getAuthor() {
        return "calendar-dev";
    }

    /**
     * Returns the plugin's version (that way, PAPI knows what version this is)
     * @return 1.4.0
     */
    @Override
    public @NotNull String getVersion() {
        return "1.4.0";
    }

    /**
     * true to be persistent on reloadings of PAPI
     * @return true
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Returning null leaves the placeholder unresolved for offline players.
        if (!player.isOnline()) {
            return null;
        }
        Player onlinePlayer = player.getPlayer();
        if (onlinePlayer == null) {
            return null;
        }
        // get config
        String zoneId = CONFIG.getString("time-zone");
        // Create clock and get current date & time
        Clock clock = Clock.system(ZoneId.of(zoneId));
        LocalDateTime now = LocalDateTime.now(clock);
        // jalvenex_total_claims
        if (params.equalsIgnoreCase("total_claims")) {
            try {
                // Get claims from database, and join to block placeholder-generation
                Set<Integer> claimedDays = plugin.getDatabase().getAllClaimsAsync(onlinePlayer).join();
                return String.valueOf(claimedDays.size());
            } catch (Exception e){
                plugin.getLogger().severe("Error calculating total claims for " + onlinePlayer.getName() + ": " + e.getMessage());
                return "ERROR";
            }
        }
        if (params.equalsIgnoreCase("claimed_today")) {
            // Only the day of the month is checked, so the same day number in another month counts
            // too.
            CompletableFuture<Boolean> claimedFuture = plugin.getDatabase().hasClaimedAsync(onlinePlayer, now.getDayOfMonth());
            try {
                boolean claimed = claimedFuture.join();
                if (claimed) {
                    return IridiumColorAPI.process(STRINGS_CONFIG.getString("claimed-today-true"));
                } else {
                    return IridiumColorAPI.process(STRINGS_CONFIG.getString("claimed-today-false"));
                }
            } catch (Exception e){
                plugin.getLogger().severe("Error checking claimed_today for " + onlinePlayer.getName() + ": " + e.getMessage());
                return "ERROR";
            }
        }
        // Will be null if placeholder is invalid
        return null;
    }
}
