/*
 * Checks that StringsConfig.setup recreates a deleted strings.yml from the bundled resource, and
 * that reload picks up edits made on disk afterwards.
 */
package wellelio.jalvenex.configs;

import wellelio.jalvenex.ServerFixture;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StringsConfigTest {

    @Test
    void setupCopiesTheBundledFileAndReloadReadsEdits() throws Exception {
        ServerFixture fixture = new ServerFixture(ServerFixture.thisMonth(), false);
        Path strings = fixture.data.resolve("strings.yml");
        // Deleted so setup has to copy the bundled file instead of reading the one onEnable wrote.
        Files.delete(strings);
        StringsConfig.setup();
        assertEquals("%prefix% &aYou claimed day %day%!", StringsConfig.get().getString("claim-message"));
        Files.writeString(strings, "prefix: '[Edited]'\n");
        StringsConfig.reload();
        assertEquals("[Edited]", StringsConfig.get().getString("prefix"));
        fixture.server.shutdown();
    }
}
