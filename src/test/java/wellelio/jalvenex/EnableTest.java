/*
 * Starts the plugin through ServerFixture and checks what onEnable and onDisable leave behind: the
 * startup log lines, the files in the data folder, the three command labels and the stopped
 * database executor. The second test seeds old-version files to check that the versioned updater
 * keeps user values while adding defaults.
 */
package wellelio.jalvenex;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnableTest {

    @Test
    void enableCreatesFilesAndCommandsAndDisableStopsTheDatabase() throws Exception {
        // A month other than the current one makes every /advent answer with a countdown instead
        // of a menu, so each of the three labels yields exactly one countdown message.
        ServerFixture fixture = new ServerFixture(ServerFixture.otherMonth(), false);
        assertTrue(fixture.log.contains("Version 1.5.5 Successfully Loaded!"));
        assertTrue(fixture.log.stream().anyMatch(line -> line.startsWith("PlaceholderAPI Not Found!")));
        for (String file : List.of("config.yml", "strings.yml", "database.db")) {
            assertTrue(Files.exists(fixture.data.resolve(file)), file);
        }
        Player alice = fixture.join("Alice", "127.0.0.1");
        // "ac" and "advent" come from the command-aliases setting or its "ac|advent" fallback.
        for (String label : List.of("jalvenex", "ac", "advent")) {
            fixture.server.console("player Alice /" + label);
        }
        ServerFixture.await("three countdowns",
                () -> alice.messages.stream().filter(m -> m.contains("The calendar opens in")).count() == 3);

        // The instance is taken before shutdown so the executor can still be checked once the
        // plugin is disabled.
        JalveNex plugin = JalveNex.getInstance();
        fixture.server.shutdown();
        assertFalse(plugin.isEnabled());
        assertTrue(plugin.getDatabaseExecutor().isShutdown());
    }

    @Test
    void anOlderConfigIsUpdatedAndKeepsItsValues() throws Exception {
        ServerFixture fixture = new ServerFixture(Files.createTempDirectory("jalvenex"));
        // A config-version of 1.5.0 is older than the bundled 1.5.5, so the updater adds missing
        // keys such as rewards, keeps title: Mine and raises the version.
        Files.writeString(fixture.data.resolve("config.yml"), "config-version: 1.5.0\ncalendar-month: '12'\ntitle: Mine\n");
        Files.writeString(fixture.data.resolve("strings.yml"), "config-version: 1.5.0\nprefix: '[Mine]'\n");
        fixture.start(false).server.shutdown();
        String config = Files.readString(fixture.data.resolve("config.yml"));
        assertTrue(config.contains("config-version: 1.5.5") && config.contains("title: Mine") && config.contains("rewards:"));
        // STRINGS_CONFIG is static and stays loaded after shutdown, so it can still be read here.
        assertEquals("[Mine]", JalveNex.STRINGS_CONFIG.getString("prefix"));
    }
}
