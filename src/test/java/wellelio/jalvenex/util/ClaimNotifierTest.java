/*
 * Checks the join reminder. Ann, whose gift for today is unclaimed, is greeted with the day
 * number. Ann rejoining after claiming today, and Bob joining once notify-player-on-join is false,
 * get no message at all.
 */
package wellelio.jalvenex.util;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.ServerFixture;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.jalvenex.ServerFixture.awaitMessage;

class ClaimNotifierTest {

    @Test
    void joiningWithTodaysGiftUnclaimedTellsThePlayer() throws Exception {
        ServerFixture fixture = new ServerFixture(ServerFixture.thisMonth(), false);
        int today = ServerFixture.today().getDayOfMonth();
        Player ann = fixture.join("Ann", "127.0.0.1");
        awaitMessage(ann.messages, "§eWelcome Ann! Your gift for day " + today + " is waiting");

        // join() waits for the claim to be stored, so Ann's rejoin already sees today as claimed.
        JalveNex.getInstance().getDatabase().addClaimAsync(ann, today).join();
        fixture.server.console("quit Ann");
        Player back = fixture.join("Ann", "127.0.0.1");
        JalveNex.CONFIG.set("notify-player-on-join", false);
        Player bob = fixture.join("Bob", "127.0.0.2");
        ServerFixture.settle();
        assertTrue(back.messages.isEmpty() && bob.messages.isEmpty());
        fixture.server.shutdown();
    }
}
