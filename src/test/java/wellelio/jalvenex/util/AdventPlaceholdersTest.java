/*
 * Checks the plug-in's PlaceholderAPI expansion end to end. After two claims are stored for Kim, a
 * console parse must fill in the total and today's status, and must leave an unknown jalvenex
 * parameter and a foreign identifier untouched. Then, on days 1 to 24, a reward command that uses
 * a placeholder is claimed through the calendar.
 */
package wellelio.jalvenex.util;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.ServerFixture;
import wellelio.jalvenex.database.CalendarDatabase;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static wellelio.jalvenex.ServerFixture.awaitMessage;

class AdventPlaceholdersTest {

    @Test
    void placeholdersAnswerAndFillRewardCommands() throws Exception {
        ServerFixture fixture = new ServerFixture(ServerFixture.thisMonth(), true);
        assertTrue(JalveNex.hasPAPI);
        int today = ServerFixture.today().getDayOfMonth();
        Player kim = fixture.join("Kim", "127.0.0.1");
        CalendarDatabase database = JalveNex.getInstance().getDatabase();
        // Each join() waits for its write, so both claims are stored before the parse runs.
        database.addClaimAsync(kim, 30).join();
        database.addClaimAsync(kim, 31).join();
        fixture.server.console("papi parse Kim %jalvenex_total_claims% %jalvenex_claimed_today% %jalvenex_other% %other_x%");
        awaitMessage(fixture.server.getConsoleSender().messages, "2 §cNot claimed %jalvenex_other% %other_x%");

        // After day 24 the rest of the test is skipped, not failed.
        assumeTrue(today <= 24);
        JalveNex.CONFIG.set("rewards." + today + ".commands", List.of("give %player% gold_ingot %jalvenex_total_claims%"));
        fixture.server.console("player Kim /advent");
        ServerFixture.await("the calendar", () -> kim.getOpenInventory() != null);
        fixture.server.console("click Kim " + ServerFixture.slotOf(today) + " left");
        // Three ingots are expected because the two seeded claims plus today's make the total
        // placeholder read 3 when the command runs.
        ServerFixture.await("three gold ingots", () -> {
            ItemStack first = kim.getInventory().getItem(0);
            return first != null && first.getType() == Material.GOLD_INGOT && first.getAmount() == 3;
        });
        fixture.server.console("papi parse Kim %jalvenex_claimed_today%");
        awaitMessage(fixture.server.getConsoleSender().messages, "§aClaimed");
        fixture.server.shutdown();
    }
}
