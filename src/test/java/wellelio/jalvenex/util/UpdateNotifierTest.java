/*
 * Runs the plug-in's update check against a JDK HttpServer on a free loopback port. Its address is
 * passed through the jalvenex.modrinth-api system property before one shared server fixture
 * starts. Each request records its path and is answered with the current status and body fields,
 * so a test steers the next check by setting those fields before it calls checkForUpdate itself.
 * Startup waits until the plug-in's own first check has logged both versions, so every test begins
 * after that check.
 */
package wellelio.jalvenex.util;

import wellelio.jalvenex.ServerFixture;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.jalvenex.ServerFixture.awaitMessage;

/**
 * The update check against a local server that answers the project's version list.
 */
class UpdateNotifierTest {
    static HttpServer api;
    /**
     * These fields are written by the tests and read on the HttpServer's handler thread, hence
     * volatile.
     */
    static volatile int status = 200;
    static volatile String body = "[{\"version_number\":\"9.9.9\"},{\"version_number\":\"1.5.5\"}]";
    static volatile String path;
    static ServerFixture fixture;

    @BeforeAll
    static void start() throws Exception {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length given is that of the UTF-8 bytes, which can differ from the string's
            // character count.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        api.start();
        System.setProperty("jalvenex.modrinth-api", "http://127.0.0.1:" + api.getAddress().getPort());
        fixture = new ServerFixture(ServerFixture.otherMonth(), false);
        // The plug-in's own check runs one second after the start.
        ServerFixture.await("the update log", () -> fixture.log.contains("Current: 1.5.5 | Latest: 9.9.9"));
    }

    @AfterAll
    static void stop() {
        fixture.server.shutdown();
        api.stop(0);
    }

    @Test
    void aNewerVersionIsLoggedAndToldToOpsOnJoin() throws Exception {
        // The startup check asked the local base URL for this project's version list.
        assertEquals("/v2/project/8LyuCHlq/version", path);
        fixture.server.console("op Ann");
        Player ann = fixture.join("Ann", "127.0.0.1");
        Player bob = fixture.join("Bob", "127.0.0.2");
        String notice = awaitMessage(ann.messages, "A new update is available!");
        assertTrue(notice.contains("Installed: §61.5.5§7 | §bLatest: §69.9.9"), notice);
        assertTrue(notice.contains("Download here: §6https://modrinth.com/plugin/8LyuCHlq"), notice);
        // The notice, found by its heading, must be exactly three lines long.
        assertEquals(3, notice.split("\n").length);
        ServerFixture.settle();
        // Bob is not an operator, so after settling none of his messages may mention an update.
        assertTrue(bob.messages.stream().noneMatch(message -> message.contains("update")));
    }

    @Test
    void theSameVersionIsReportedAsLatest() {
        body = "[{\"version_number\":\"1.5.5\"}]";
        new UpdateNotifier().checkForUpdate();
        assertTrue(fixture.log.contains("Plugin is running the latest version: 1.5.5"));
    }

    @Test
    void anEmptyListAnErrorStatusAndBadJsonAreWarnedOf() {
        List<String> expected = List.of("Modrinth API returned an empty list of versions for the project.",
                "Failed to fetch version from Modrinth API. HTTP Response: 500",
                "Failed to parse JSON response from Modrinth API. (Possible API change or invalid data).");
        // Pairs of status and body, in the same order as the expected warnings: an empty array, a
        // 500, and JSON cut off mid-object.
        String[][] answers = {{"200", "[]"}, {"500", "[]"}, {"200", "{\"version_number\":"}};
        for (int i = 0; i < answers.length; i++) {
            status = Integer.parseInt(answers[i][0]);
            body = answers[i][1];
            fixture.log.clear();
            new UpdateNotifier().checkForUpdate();
            assertTrue(fixture.log.contains(expected.get(i)), fixture.log.toString());
            assertTrue(fixture.log.stream().anyMatch(line -> line.startsWith("Could not check for plugin updates")));
        }
        status = 200;
    }
}
