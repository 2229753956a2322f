package wellelio.jalvenex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the plug-in in the stand-in server, in a fresh server folder, as start.sh does.
 */
public final class ServerFixture {
    public final Path folder;
    public final Path data;
    public final List<String> log = new CopyOnWriteArrayList<>();
    public final Server server;

    /**
     * Writes the bundled config.yml with the given calendar-month before the start.
     */
    public ServerFixture(String month, boolean placeholderApi) throws IOException {
        this(Files.createTempDirectory("jalvenex"));
        setMonth(month);
        start(placeholderApi);
    }

    /**
     * A server on the folder and the files already in it, not yet started.
     */
    public ServerFixture(Path folder) throws IOException {
        this.folder = folder;
        data = folder.resolve("plugins/JalveNex");
        Files.createDirectories(data);
        server = new Server(folder.toFile());
        Logger.getLogger("").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public ServerFixture start(boolean placeholderApi) {
        server.loadPlugins(placeholderApi);
        return this;
    }

    public void setMonth(String month) throws IOException {
        String config = new String(ServerFixture.class.getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        Files.writeString(data.resolve("config.yml"), config.replace("calendar-month: '12'", "calendar-month: '" + month + "'"));
    }

    public static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    public static String thisMonth() {
        return String.format("%02d", today().getMonthValue());
    }

    public static String otherMonth() {
        return String.format("%02d", today().getMonthValue() % 12 + 1);
    }

    /**
     * The menu slot of a day in the 24-day layout.
     */
    public static int slotOf(int day) {
        return day <= 21 ? 10 + (day - 1) / 7 * 9 + (day - 1) % 7 : 39 + day - 22;
    }

    public Player join(String name, String address) {
        server.console("join " + name + " " + address);
        return server.getPlayer(name);
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits for a message that contains the text and returns it.
     */
    public static String awaitMessage(List<String> messages, String text) {
        await("a message with " + text, () -> messages.stream().anyMatch(m -> m.contains(text)));
        return messages.stream().filter(m -> m.contains(text)).findFirst().orElseThrow();
    }

    /**
     * For checks that nothing arrives: gives queued asynchronous work time to finish.
     */
    public static void settle() throws InterruptedException {
        Thread.sleep(400);
    }
}
