/*
 * Exercises CalendarDatabase against the SQLite file the plugin creates: adding claims,
 * synchronous and asynchronous checks, per-player listing, per-address counting, and single,
 * per-player and global removal. A row written straight into advent_claims with an earlier year
 * shows that such rows are left out of the listing.
 */
package wellelio.jalvenex.database;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.ServerFixture;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CalendarDatabaseTest {

    @Test
    void claimsAreStoredCountedAndRemoved() throws Exception {
        ServerFixture fixture = new ServerFixture(ServerFixture.otherMonth(), false);
        CalendarDatabase database = JalveNex.getInstance().getDatabase();
        Player ivy = fixture.join("Ivy", "127.0.2.1");
        // Jon shares Ivy's address, so their two claims of day 4 give that address a count of 2.
        Player jon = fixture.join("Jon", "127.0.2.1");
        database.addClaimAsync(ivy, 2).join();
        database.addClaimAsync(ivy, 4).join();
        database.addClaimAsync(jon, 4).join();

        assertTrue(database.hasClaimedSync(ivy, 2));
        assertFalse(database.hasClaimedAsync(ivy, 3).join());
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + fixture.data.resolve("database.db"));
             PreparedStatement lastYear = connection.prepareStatement("INSERT INTO advent_claims VALUES (?, 0, ?)")) {
            lastYear.setString(1, ivy.getUniqueId().toString());
            lastYear.setString(2, (ServerFixture.today().getYear() - 1) + "-9");
            lastYear.executeUpdate();
        }
        // Only days 2 and 4 come back, so the inserted last-year row is not counted.
        assertEquals(Set.of(2, 4), database.getAllClaimsAsync(ivy).join());
        assertEquals(2, database.getIPCountAsync(ivy, 4).join());
        assertTrue(database.removeClaimForPlayerAsync(ivy, 2).join());
        // Removing the same day again finds no row and returns false.
        assertFalse(database.removeClaimForPlayerAsync(ivy, 2).join());
        assertTrue(database.removeAllClaimsForPlayerAsync(ivy).join());
        assertEquals(Set.of(), database.getAllClaimsAsync(ivy).join());
        assertTrue(database.hasClaimedAsync(jon, 4).join());
        // Global removal also clears other players, which Jon's check confirms.
        assertTrue(database.removeAllClaimsAsync().join());
        assertFalse(database.hasClaimedSync(jon, 4));
        fixture.server.shutdown();
    }
}
