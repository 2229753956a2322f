package wellelio.jalvenex.util;

import wellelio.jalvenex.JalveNex;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;

import static wellelio.jalvenex.JalveNex.CONFIG;
import static wellelio.jalvenex.JalveNex.STRINGS_CONFIG;

/**
 * Checks Modrinth for the newest version of the project, logs it to the console and tells
 * permitted players on join.
 */
public class UpdateNotifier {

    private final JalveNex plugin = JalveNex.getInstance();
    // Get current version
    private final String localVersion = plugin.getVersion();
    // Variable to save current remote version
    private String updateVersion = null;

    // Constants
    private static final String NOTIF_PERM = "jalvenex.update";
    /**
     * Used both in the API endpoint and in the download link shown to players.
     */
    private static final String PROJECT_ID = "8LyuCHlq";

    // ===============================================
    // CORE LOGIC
    // ===============================================
    public void checkForUpdate() {
        // Get the latest version number from the API
        String latestVersion = getLatestVersion();
        // Check if the fetch was successful
        if (latestVersion == null || latestVersion.isEmpty()) {
            plugin.getLogger().warning("Could not check for plugin updates via Modrinth. Ensure the Project ID is correct and the network is functional.");
            return;
        }

        // Compare local version with the fetched latest version (simple string comparison)
        if (!latestVersion.equals(localVersion)) {
            // Run the notification logic on the main thread (or correct scheduler thread)
            plugin.runOnCorrectScheduler(() -> {
                // updateVersion is set only once this task runs, so until then
                // sendNotificationIfRequired sends nothing. Any difference counts as an update,
                // for example local 1.4.1 against remote 1.4.0.
                this.updateVersion = latestVersion;
                logUpdate(latestVersion);
            });
        } else {
            // Log back that we are running the latest version
            plugin.getLogger().info("Plugin is running the latest version: " + localVersion);
        }
    }

    // ===============================================
    // MODRINTH API FETCHING
    // ===============================================
    /**
     * Fetches the latest release version number from the Modrinth API.
     * @return The version_number string, or null if the fetch fails.
     */
    private String getLatestVersion() {
        // This endpoint returns a JSON array of version objects for the project. The system
        // property jalvenex.modrinth-api may point it at another server.
        String apiEndpoint = System.getProperty("jalvenex.modrinth-api", "https://api.modrinth.com")
                + "/v2/project/" + PROJECT_ID + "/version";

        try {
            URL url = new URL(apiEndpoint);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            // Only connecting is limited to 5000 ms; the call still blocks the calling thread
            // while the response is read.
            connection.setConnectTimeout(5000); // 5 seconds timeout
            // Identify the plugin via User-Agent
            connection.setRequestProperty("User-Agent", plugin.getName() + "/" + localVersion);

            // Check response code
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 counts as a failed check and returns null.
                plugin.getLogger().warning("Failed to fetch version from Modrinth API. HTTP Response: " + connection.getResponseCode());
                connection.disconnect();
                return null;
            }

            // Read the JSON response
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            } finally {
                // Runs even if reading the body fails, so the connection is always released.
                connection.disconnect();
            }

            // Parse the JSON response
            String json = response.toString();
            Gson gson = new Gson();

            // The API returns an array of version objects
            JsonArray root = gson.fromJson(json, JsonArray.class);

            if (root.size() > 0) {
                // Take the first element as the latest version
                JsonObject latestVersion = root.get(0).getAsJsonObject();

                // The first array element is taken as the latest, and its version_number must be a
                // plain value, not an object or array.
                if (latestVersion.has("version_number") && latestVersion.get("version_number").isJsonPrimitive()) {
                    return latestVersion.get("version_number").getAsString();
                }

                plugin.getLogger().warning("Modrinth API response did not contain the expected 'name' field.");
                return null;
            }

            plugin.getLogger().warning("Modrinth API returned an empty list of versions for the project.");
            return null;

        } catch (JsonSyntaxException e) {
            // This catch must stay before the general Exception catch, or the more specific one
            // will not compile.
            plugin.getLogger().warning("Failed to parse JSON response from Modrinth API. (Possible API change or invalid data).");
            return null;
        } catch (Exception e) {
            plugin.getLogger().warning("Exception while checking for Modrinth updates: " + e.getMessage());
            return null;
        }
    }

    // ===============================================
    // LOGGING
    // ===============================================
    private void logUpdate(String latestVersion) {
        plugin.getLogger().warning("========================================");
        plugin.getLogger().warning("A new update for " + plugin.getName() + " is available!");
        plugin.getLogger().warning("Current: " + localVersion + " | Latest: " + latestVersion);
        plugin.getLogger().warning("Download here: https://modrinth.com/plugin/" + PROJECT_ID);
        plugin.getLogger().warning("========================================");
    }

    // ===============================================
    // PLAYER NOTIFICATION
    // ===============================================
    public void sendNotificationIfRequired(Player player) {
        // Get configuration
        final boolean sendNotif = CONFIG.getBoolean("notify-on-new-version", true);

        // Needs a differing remote version, notify-on-new-version (true when missing), and either
        // op status or jalvenex.update.
        if (updateVersion != null && sendNotif && (player.isOp() || player.hasPermission(NOTIF_PERM))) {

            // Retrieve messages and parse
            String prefix = STRINGS_CONFIG.getString("prefix");
            // Same link as in the console log, built from the project id.
            String updateUrl = "https://modrinth.com/plugin/" + PROJECT_ID;

            // Line 1: Prefix + New Update
            Component prefixComponent = LegacyComponentSerializer.legacyAmpersand().deserialize(prefix);

            // Adventure components are immutable, so append returns a new component and
            // prefixComponent can start each line.
            Component line1 = prefixComponent.append(Component.text(" A new update is available!", NamedTextColor.GOLD));

            // Line 2: Version Numbers
            Component line2 = prefixComponent.append(Component.text(" Installed: ", NamedTextColor.AQUA))
                    .append(Component.text(localVersion, NamedTextColor.GOLD))
                    .append(Component.text(" | ", NamedTextColor.GRAY))
                    .append(Component.text("Latest: ", NamedTextColor.AQUA))
                    .append(Component.text(updateVersion, NamedTextColor.GOLD));

            // Line 3: Download Link
            Component downloadText = Component.text(" Download here: ", NamedTextColor.AQUA);

            // Build the link with Click and Hover events
            Component clickLink = Component.text(updateUrl, NamedTextColor.GOLD)
                    .clickEvent(ClickEvent.openUrl(updateUrl))
                    .hoverEvent(HoverEvent.showText(
                            Component.text("Click to open: ", NamedTextColor.GOLD).append(
                                    Component.text(updateUrl, NamedTextColor.YELLOW)
                            )
                    ));

            // Final Line 3
            Component line3 = prefixComponent.append(downloadText).append(clickLink);

            // Combine lines using Component.newline()
            Component finalMessage = line1
                    .append(Component.newline())
                    .append(line2)
                    .append(Component.newline())
                    .append(line3);

            // Send the multi-line Component
            player.sendMessage(finalMessage);
        }
    }
}
