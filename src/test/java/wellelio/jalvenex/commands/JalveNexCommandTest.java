/*
 * Drives JalveNexCommand with console lines on one shared server set to the current month, with
 * Alice as operator and Bob as a plain player. The tests cover reload switching between countdown
 * and calendar, forcing another player's menu, debug info, viewing and removing claims by name or
 * UUID, help filtering and tab completion, and the replies to denied, missing or wrong arguments
 * and to console senders. Because the server and both players are shared by every test, a test
 * that changes the month restores it before it ends.
 */
package wellelio.jalvenex.commands;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.ServerFixture;
import wellelio.jalvenex.database.CalendarDatabase;
import wellelio.jalvenex.menu.CalendarMenu;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static wellelio.jalvenex.ServerFixture.awaitMessage;

class JalveNexCommandTest {
    /**
     * Static because the BeforeAll and AfterAll methods that fill and stop them are static.
     */
    static ServerFixture fixture;
    static Player alice;
    static Player bob;

    @BeforeAll
    static void start() throws Exception {
        // The current month makes /advent open the calendar unless a test changes it.
        fixture = new ServerFixture(ServerFixture.thisMonth(), false);
        alice = fixture.join("Alice", "127.0.0.1");
        bob = fixture.join("Bob", "127.0.0.2");
        // Only Alice gets operator rights, which the help and permission tests depend on: Bob must
        // see no admin entries and be denied reload.
        fixture.server.console("op Alice");
    }

    @AfterAll
    static void stop() {
        fixture.server.shutdown();
    }

    @Test
    void reloadSwitchesBetweenCountdownAndCalendar() throws Exception {
        // setMonth only rewrites config.yml on disk; the reload command is what makes the new
        // month take effect.
        fixture.setMonth(ServerFixture.otherMonth());
        fixture.server.console("player Alice /jalvenex admin reload");
        awaitMessage(alice.messages, "§2[Advent]§r §aConfiguration reloaded.");
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        // The expected day count runs from now to midnight on the 1st of the other month in the
        // same year. From 10 March at noon to 1 April gives 21 days; in December the other month
        // is January of this year, already past, so the negative count is clamped to 0.
        LocalDateTime first = now.withMonth(Integer.parseInt(ServerFixture.otherMonth())).withDayOfMonth(1).toLocalDate().atStartOfDay();
        fixture.server.console("player Bob /advent");
        awaitMessage(bob.messages, "The calendar opens in " + Math.max(0, Duration.between(now, first).toDays()) + " days");

        fixture.setMonth(ServerFixture.thisMonth());
        // Reloaded from the console, so there is no player message to wait for; the open menu
        // after /advent shows the reload took effect.
        fixture.server.console("jalvenex admin reload");
        fixture.server.console("player Bob /advent");
        ServerFixture.await("Bob's calendar", () -> bob.getOpenInventory() != null);
        // Closed so that later waits on a null or non-null open inventory do not see this menu.
        bob.closeInventory();
    }

    @Test
    void forceOpensTheCalendarOfAnotherOnlinePlayer() {
        fixture.server.console("player Alice /jalvenex force Bob");
        // The holder check makes sure the open inventory is the calendar and not some other menu.
        ServerFixture.await("Bob's calendar", () -> bob.getOpenInventory() != null
                && bob.getOpenInventory().getTopInventory().getHolder() instanceof CalendarMenu);
        bob.closeInventory();
        // Nobody never joined, so force must refuse the name.
        fixture.server.console("player Alice /jalvenex force Nobody");
        awaitMessage(alice.messages, "The specified player is not valid or offline.");
    }

    @Test
    void debugInfoNamesTheVersions() {
        fixture.server.console("player Alice /jalvenex admin debuginfo");
        String info = awaitMessage(alice.messages, "Advent Calendar 1.5.5");
        // Server and Bukkit API versions come from the test server, and the config version from
        // config.yml's config-version key.
        assertTrue(info.contains("Server Version: §6StandIn 1.0-standin"), info);
        assertTrue(info.contains("Bukkit API Version: §61.21.4-R0.1-SNAPSHOT") && info.contains("Config Version: §61.5.5"), info);
    }

    @Test
    void viewClaimsMarksTheClaimedDays() {
        Player dora = fixture.join("Dora", "127.0.0.4");
        // join blocks until the claim is stored, so the command sees it.
        JalveNex.getInstance().getDatabase().addClaimAsync(dora, 3).join();
        fixture.server.console("player Alice /jalvenex admin viewClaims Dora");
        String claims = awaitMessage(alice.messages, "Viewing claims for player Dora");
        // Day 3 is marked claimed, day 4 unclaimed, and no day-25 entry may appear.
        assertTrue(claims.contains("§6[03] §a\u2714") && claims.contains("§6[04] §c\u274c") && !claims.contains("[25]"), claims);
        fixture.server.console("player Alice /jalvenex admin viewClaims Nobody");
        assertEquals("§2[Advent]§r §cPlayer not found or not online.", awaitMessage(alice.messages, "not found"));
    }

    @Test
    void removeClaimAndRemoveAllClaimsByNameOrUuid() {
        Player carol = fixture.join("Carol", "127.0.0.3");
        CalendarDatabase database = JalveNex.getInstance().getDatabase();
        Stream.of(5, 6, 7).forEach(day -> database.addClaimAsync(carol, day).join());
        // Carol quits first, so the name lookup has to find a player who is offline but has
        // played; Zed at the end never joined and gets a different reply.
        fixture.server.console("quit Carol");
        fixture.server.console("player Alice /jalvenex admin removeClaim Carol 5");
        awaitMessage(alice.messages, "§aSuccessfully removed claim 5 from player Carol");
        fixture.server.console("player Alice /jalvenex admin removeClaim Carol 5");
        // The second removal of the same day finds no row and is reported as an error.
        awaitMessage(alice.messages, "§cAn error occurred trying to remove claim 5 from player Carol");
        // The player can also be given by UUID instead of name.
        fixture.server.console("player Alice /jalvenex admin removeClaim " + carol.getUniqueId() + " 6");
        awaitMessage(alice.messages, "Successfully removed claim 6");
        fixture.server.console("player Alice /jalvenex admin removeAllClaims Carol");
        awaitMessage(alice.messages, "Successfully removed all claims from player Carol");
        assertFalse(database.hasClaimedSync(carol, 7));
        fixture.server.console("player Alice /jalvenex admin removeAllClaims Carol");
        // With no claims left, removing all of them again reports an error.
        awaitMessage(alice.messages, "An error occurred trying to remove all claims from player Carol");
        fixture.server.console("player Alice /jalvenex admin removeClaim Zed 1");
        assertEquals("§2[Advent]§r §cPlayer has never played on this server before.", awaitMessage(alice.messages, "never played"));
    }

    @Test
    void helpListsWhatTheSenderMayRunAndTabCompletes() {
        fixture.server.console("player Alice /jalvenex help");
        awaitMessage(alice.messages, "/jalvenex admin removeClaim [player/uuid] [day] - Removes the claim");
        fixture.server.console("player Bob /jalvenex help");
        awaitMessage(bob.messages, "/jalvenex - Opens the advent calendar");
        assertTrue(bob.messages.stream().noneMatch(message -> message.contains("admin")));
        // Day completions are filtered by the typed prefix "1", giving 1 and 10 to 19 in string
        // order.
        assertEquals(List.of("1", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19"),
                fixture.server.tabComplete(alice, "jalvenex admin removeClaim Bob 1"));
        // Name completion matches "b" to Bob regardless of case, and works under the advent alias
        // too.
        assertEquals(List.of("Bob"), fixture.server.tabComplete(alice, "advent force b"));
    }

    @Test
    void deniedMissingOrWrongArgumentsUnknownSubcommandAndTheConsole() {
        fixture.server.console("player Bob /jalvenex admin reload");
        awaitMessage(bob.messages, "I'm sorry, but you do not have permission to perform this command.");
        fixture.server.console("player Alice /jalvenex admin removeClaim Bob");
        awaitMessage(alice.messages, "Usage: /jalvenex admin removeClaim [player/uuid] [day]");
        fixture.server.console("player Alice /ac admin removeClaim Bob x");
        // The usage hint repeats the label that was typed, here ac.
        awaitMessage(alice.messages, "Please specify a number, not x. Usage: /ac admin removeClaim");
        fixture.server.console("player Alice /jalvenex nonsense");
        // An unknown subcommand falls back to the help listing.
        awaitMessage(alice.messages, "Help for /jalvenex");
        // A line without the "player" prefix runs as the console, which may not open menus.
        fixture.server.console("jalvenex");
        assertEquals("§2[Advent]§r§c Only players can open the calendar.", awaitMessage(fixture.server.getConsoleSender().messages, "Only players"));
        fixture.server.console("jalvenex admin preview");
        awaitMessage(fixture.server.getConsoleSender().messages, "Only players can open the preview.");
    }
}
