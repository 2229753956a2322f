/*
 * Stores advent-calendar claims in a SQLite table of player UUID, the IPv4 address packed into an
 * int, and a "year-day" key. It answers whether a day is claimed, how many claims one address made
 * on a day, and which days a player claimed this year. The constructor opens one connection and
 * creates the table, and every method then shares that connection. The async methods run on the
 * plugin's database executor and return CompletableFutures, while hasClaimedSync runs on the
 * calling thread. Keys come from dayToDate, so per-day reads and deletes only see rows of the
 * current year in the configured time zone.
 */
package wellelio.jalvenex.database;

import wellelio.jalvenex.JalveNex;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.bukkit.entity.Player;

public class CalendarDatabase {

    /**
     * The single connection opened in the constructor and used by every query; closeConnection is
     * the only place that closes it.
     */
    private final Connection connection;
    /**
     * Field initializers run before the constructor body, so the plugin instance and its database
     * executor must already exist when this class is created; nothing here shuts the executor
     * down.
     */
    private final JalveNex plugin = JalveNex.getInstance();
    private final ExecutorService executor = plugin.getDatabaseExecutor();

    public CalendarDatabase() {
        try {
            // The file is database.db inside the plugin's data folder; any SQLException here
            // aborts construction with an unchecked exception.
            connection = DriverManager.getConnection(String.format("jdbc:sqlite:%s/database.db", JalveNex.getInstance().getDataFolder()));
            Statement statement = connection.createStatement();
            // The table has no key or unique constraint, so inserting twice for one player and day
            // leaves duplicate rows.
            statement.execute("""
                    CREATE TABLE IF NOT EXISTS advent_claims (
                        uuid TEXT NOT NULL,
                        ipv4 INT NOT NULL,
                        date TEXT NOT NULL
                    )
                """);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closing is skipped when the connection is already closed, so a second call does nothing.
     */
    public void closeConnection() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts one claim row without looking for an existing claim; on failure the error is logged
     * and the future completes exceptionally.
     */
    public CompletableFuture<Void> addClaimAsync(Player p, int day) {
        return CompletableFuture.runAsync(() -> {
            try (PreparedStatement preparedStatement = connection.prepareStatement("INSERT INTO advent_claims (uuid, ipv4, date) VALUES (?, ?, ?)")) {
                preparedStatement.setString(1, p.getUniqueId().toString());
                // Stores 0 when the address is missing, not IPv4 or unreadable, as decided in
                // ipToInt.
                preparedStatement.setInt(2, ipToInt(p));
                preparedStatement.setString(3, dayToDate(day));
                preparedStatement.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to add claim for " + p.getName() + ": " + e.getMessage());
                throw new RuntimeException(e);
            }
        }, executor);
    }

    public CompletableFuture<Boolean> removeClaimForPlayerAsync(Player p, int day) {
        return removeClaimForPlayerAsync(p.getUniqueId(), day);
    }

    /**
     * Deletes every row matching the UUID and the current year's key for that day, and reports
     * true when at least one row was removed.
     */
    public CompletableFuture<Boolean> removeClaimForPlayerAsync(UUID uuid, int day) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM advent_claims WHERE uuid = ? AND date = ?")) {
                preparedStatement.setString(1, uuid.toString());
                preparedStatement.setString(2, dayToDate(day));
                int rows = preparedStatement.executeUpdate();
                return rows > 0;
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to remove claim for UUID " + uuid + ": " + e.getMessage());
                throw new RuntimeException(e);
            }
        }, executor);
    }

    public CompletableFuture<Boolean> removeAllClaimsForPlayerAsync(Player p) {
        return removeAllClaimsForPlayerAsync(p.getUniqueId());
    }

    /**
     * The date key is not filtered, so this removes the player's rows from every year.
     */
    public CompletableFuture<Boolean> removeAllClaimsForPlayerAsync(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM advent_claims WHERE uuid = ?")) {
                preparedStatement.setString(1, uuid.toString());
                int rows = preparedStatement.executeUpdate();
                return rows > 0;
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to remove all claims for UUID " + uuid + ": " + e.getMessage());
                throw new RuntimeException(e);
            }
        }, executor);
    }

    /**
     * Empties the whole table; the result is true whenever the statement succeeds, even if no rows
     * existed.
     */
    public CompletableFuture<Boolean> removeAllClaimsAsync() {
        return CompletableFuture.supplyAsync(() -> {
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("DELETE FROM advent_claims");
                return true;
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to remove all claims: " + e.getMessage());
                throw new RuntimeException(e);
            }
        }, executor);
    }

    /**
     * Blocks the calling thread on the query; it returns true as soon as one matching row exists,
     * and wraps a SQLException in a RuntimeException without logging it.
     */
    public boolean hasClaimedSync(Player p, int day) {
        try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM advent_claims WHERE uuid = ? AND date = ?")) {
            preparedStatement.setString(1, p.getUniqueId().toString());
            preparedStatement.setString(2, dayToDate(day));
            // The result set is closed together with its statement when the try-with-resources
            // ends.
            ResultSet resultSet = preparedStatement.executeQuery();
            return resultSet.next();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same lookup as hasClaimedSync, but run on the executor and logging failures before the
     * future completes exceptionally.
     */
    public CompletableFuture<Boolean> hasClaimedAsync(Player p, int day) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM advent_claims WHERE uuid = ? AND date = ?")) {
                preparedStatement.setString(1, p.getUniqueId().toString());
                preparedStatement.setString(2, dayToDate(day));
                ResultSet resultSet = preparedStatement.executeQuery();
                return resultSet.next();
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to check claimed status for " + p.getName() + ": " + e.getMessage());
                throw new RuntimeException(e);
            }
        }, executor);
    }

    /**
     * Only the current year's keys are read, as in hasClaimed; rows that fail to parse add -1.
     */
    public CompletableFuture<Set<Integer>> getAllClaimsAsync(Player p) {
        return CompletableFuture.supplyAsync(() -> {
            Set<Integer> claimedDays = new HashSet<>();
            try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT date FROM advent_claims WHERE uuid = ? AND date LIKE ?")) {
                preparedStatement.setString(1, p.getUniqueId().toString());
                // dayToDate(0) gives "YYYY-0"; with its last 0 turned into % it matches every day of
                // the current year.
                preparedStatement.setString(2, dayToDate(0).replaceAll("0$", "%"));
                try (ResultSet resultSet = preparedStatement.executeQuery()) {
                    while (resultSet.next()) {
                        String dateString = resultSet.getString("date");
                        // A stored key "YYYY-17" adds 17; the set removes repeats from duplicate
                        // rows.
                        int day = parseDayFromDate(dateString);
                        claimedDays.add(day);
                    }
                }
                return claimedDays;
            } catch (SQLException e) {
                plugin.getLogger().severe("Database error retrieving all claims for player " + p.getName() + ": " + e.getMessage());
                throw new RuntimeException(e);
            }
        }, executor);
    }

    /**
     * Counts claims on the given day whose stored address int equals this player's; 'ipv4' inside
     * count() is a string literal, so each matching row is counted, and all players whose address
     * maps to 0 fall into one count.
     */
    public CompletableFuture<Integer> getIPCountAsync(Player p, int day) {
        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement preparedStatement = connection.prepareStatement("SELECT count('ipv4') FROM advent_claims where date = ? and ipv4 = ?")) {
                preparedStatement.setString(1, dayToDate(day));
                preparedStatement.setInt(2, ipToInt(p));
                ResultSet resultSet = preparedStatement.executeQuery();
                if (resultSet.next()) {
                    return resultSet.getInt(1);
                }
                return 0;
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to get IP count for player " + p.getName() + ": " + e.getMessage());
                throw new RuntimeException(e);
            }
        }, executor);
    }

    /**
     * Reads the four bytes big-endian into a signed int, so the first byte becomes the high-order
     * byte and a first byte of 128 or more gives a negative value.
     */
    private int ipToInt(Player p) {
        try {
            if (p.getAddress() == null) {
                return 0;
            }
            byte[] addressBytes = p.getAddress().getAddress().getAddress();
            if (addressBytes.length == 4) {
                return ByteBuffer.wrap(addressBytes).getInt();
            }
            // A 16-byte IPv6 address ends here with 0, as do a missing address and any exception
            // below, so all such players share the value 0.
            plugin.getLogger().warning("Received non-IPv4 address from player " + p.getName() + ". Using 0.");
            return 0;
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to convert IP to int for " + p.getName() + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * Builds the key from the year at the moment of the call in the configured zone, so keys
     * change when that zone's year turns; day 5 gives "YYYY-5" with no zero padding.
     */
    private String dayToDate(int day) {
        // Build "year-day" using the current year in the configured time zone
        String zoneId = JalveNex.CONFIG.getString("time-zone");
        // A zone ID that ZoneId.of rejects throws DateTimeException, which the callers'
        // SQLException handlers do not catch.
        Clock clock = Clock.system(ZoneId.of(zoneId));
        LocalDateTime now = LocalDateTime.now(clock);
        return String.format("%1$s-%2$s", now.getYear(), day);
    }

    /**
     * Takes the text after the first hyphen: for "YYYY-17" the hyphen index is 4, the remaining
     * text is "17" and the result is 17; null or non-numeric text logs a warning and returns -1.
     */
    private int parseDayFromDate(String dateString) {
        try {
            int hyphenIndex = dateString.indexOf('-');
            String dayPart = dateString.substring(hyphenIndex + 1);
            return Integer.parseInt(dayPart);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to parse day from date string: " + dateString);
            return -1;
        }
    }
}
