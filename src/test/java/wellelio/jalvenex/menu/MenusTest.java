/*
 * Opens the calendar and preview menus for new players on a shared current-month server and clicks
 * their slots through console lines. It checks slot placement, amounts and item types, the close
 * item, the 25-day layout, claims and rewards, the order in which claims are refused, forced and
 * preview menus, and two CalendarMenu helpers. Date-dependent tests skip through assumeTrue when
 * today falls outside the layout. Each test joins its own player so stored claims stay apart, and
 * BeforeEach resets the CONFIG keys the tests change in memory.
 */
package wellelio.jalvenex.menu;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.ServerFixture;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static wellelio.jalvenex.JalveNex.CONFIG;
import static wellelio.jalvenex.ServerFixture.awaitMessage;
import static wellelio.jalvenex.ServerFixture.slotOf;

class MenusTest {
    static ServerFixture fixture;
    /**
     * Day of month in UTC; it can exceed 24, which is why several tests guard on it.
     */
    static final int TODAY = ServerFixture.today().getDayOfMonth();

    @BeforeAll
    static void start() throws Exception {
        fixture = new ServerFixture(ServerFixture.thisMonth(), false);
    }

    @AfterAll
    static void stop() {
        fixture.server.shutdown();
    }

    @BeforeEach
    void defaults() {
        // CONFIG.set changes only the loaded document, and the menus pick it up when next opened,
        // so these resets undo what earlier tests changed.
        CONFIG.set("25-day", false);
        CONFIG.set("allow-expired-claims", false);
        CONFIG.set("max-claims-per-ip", -1);
    }

    static Inventory open(Player player) {
        fixture.server.console("player " + player.getName() + " /advent");
        // A non-null open inventory shows that /advent produced a menu; its top inventory is the
        // menu itself.
        ServerFixture.await("the calendar", () -> player.getOpenInventory() != null);
        return player.getOpenInventory().getTopInventory();
    }

    static int dayOf(ItemStack item) {
        // Each gift carries its day under the plugin's gift-date key.
        return item.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey(JalveNex.getInstance(), "gift-date"), PersistentDataType.INTEGER);
    }

    static int count(Player player, Material material) {
        // Sums stack sizes of the material, skipping empty slots.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    static void click(Player player, int slot, String type) {
        fixture.server.console("click " + player.getName() + " " + slot + " " + type);
    }

    @Test
    void calendarDrawsEachGiftInItsSlotAndLook() {
        Player ann = fixture.join("Ann", "127.0.1.1");
        Inventory menu = open(ann);
        // slotOf places days 1 to 21 in three rows of seven starting at slot 10, so day 8 is slot
        // 19 and day 21 slot 34, then days 22 to 24 at 39 to 41. Each gift's amount equals its
        // day; days before today show a chest, today and later a head.
        for (int day = 1; day <= 24; day++) {
            ItemStack gift = menu.getItem(slotOf(day));
            assertEquals(day, dayOf(gift));
            assertEquals(day, gift.getAmount());
            assertEquals(day < TODAY ? Material.CHEST : Material.PLAYER_HEAD, gift.getType(), "day " + day);
        }
        // Day 24 shows the textured head only while it is today or still ahead.
        if (TODAY <= 24) {
            SkullMeta head = (SkullMeta) menu.getItem(slotOf(24)).getItemMeta();
            assertEquals("§a§lDay 24", head.getDisplayName());
            assertEquals(CONFIG.getString("days-material.24.texture"),
                    head.getPlayerProfile().getProperties().iterator().next().getValue());
        }
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu.getItem(0).getType());
        // Slot 53, the last of a six-row menu, holds the close item.
        click(ann, 53, "left");
        ServerFixture.await("the close item", () -> ann.getOpenInventory() == null);

        // With 25-day on, day 22 moves to 37 instead of 39, day 25 lands on 40 and 41 becomes
        // filler.
        CONFIG.set("25-day", true);
        menu = open(ann);
        assertEquals(22, dayOf(menu.getItem(37)));
        assertEquals(25, dayOf(menu.getItem(40)));
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu.getItem(41).getType());
    }

    @Test
    void todaysGiftIsStoredRedrawnAndRewardedOnce() {
        // Skipped when today has no gift in the layout.
        assumeTrue(TODAY <= 24);
        Player ben = fixture.join("Ben", "127.0.1.2");
        open(ben);
        click(ben, slotOf(TODAY), "right");
        awaitMessage(ben.messages, "§aYou claimed day " + TODAY + "!");
        // Odd days reward diamonds and even days emeralds, as many as the day number, under the
        // bundled rewards.
        Material reward = TODAY % 2 == 1 ? Material.DIAMOND : Material.EMERALD;
        ServerFixture.await("the reward", () -> count(ben, reward) == TODAY);
        assertTrue(ben.sounds.contains(Sound.ENTITY_PLAYER_LEVELUP));
        assertTrue(JalveNex.getInstance().getDatabase().hasClaimedSync(ben, TODAY));
        // The claimed gift is redrawn as a chest in the menu that is still open.
        assertEquals(Material.CHEST, ben.getOpenInventory().getTopInventory().getItem(slotOf(TODAY)).getType());

        // A second click is refused with the anvil sound, closes the menu and gives no further
        // reward.
        click(ben, slotOf(TODAY), "left");
        awaitMessage(ben.messages, "You have already claimed day " + TODAY);
        ServerFixture.await("the anvil sound", () -> ben.sounds.contains(Sound.BLOCK_ANVIL_PLACE));
        ServerFixture.await("the menu to close", () -> ben.getOpenInventory() == null);
        assertEquals(TODAY, count(ben, reward));
    }

    @Test
    void laterAndPastDaysFollowTheLateWindow() {
        Player cid = fixture.join("Cid", "127.0.1.3");
        if (TODAY < 24) {
            open(cid);
            click(cid, slotOf(TODAY + 1), "left");
            // Tomorrow's gift is less than a day away, so the countdown reads 0 days.
            awaitMessage(cid.messages, "Day " + (TODAY + 1) + " opens in 0 days, ");
        }
        assumeTrue(TODAY > 1);
        // Past days are capped at 24; on the 28th the past day tested is 24.
        int past = Math.min(TODAY - 1, 24);
        open(cid);
        click(cid, slotOf(past), "left");
        awaitMessage(cid.messages, "Day " + past + " can no longer be claimed.");
        // Allowing expired claims redraws the past day as a head and lets it be claimed.
        CONFIG.set("allow-expired-claims", true);
        assertEquals(Material.PLAYER_HEAD, open(cid).getItem(slotOf(past)).getType());
        click(cid, slotOf(past), "left");
        awaitMessage(cid.messages, "You claimed day " + past + "!");
    }

    @Test
    void inventorySpaceAndAddressLimitRefuseAClaim() {
        assumeTrue(TODAY <= 24);
        Player dee = fixture.join("Dee", "127.0.1.9");
        Player eve = fixture.join("Eve", "127.0.1.9");
        // Slots 0 to 35 are the storage slots, so this leaves Eve no room; freeing slot 0 below
        // gives room again.
        for (int slot = 0; slot < 36; slot++) {
            eve.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        open(eve);
        click(eve, slotOf(TODAY), "left");
        awaitMessage(eve.messages, "Make room in your inventory to claim day " + TODAY);
        eve.getInventory().setItem(0, null);

        // A limit of one claim per address: Dee claims first, so Eve on the same address is
        // refused and nothing is stored for her.
        CONFIG.set("max-claims-per-ip", 1);
        open(dee);
        click(dee, slotOf(TODAY), "left");
        awaitMessage(dee.messages, "You claimed day " + TODAY);
        open(eve);
        click(eve, slotOf(TODAY), "left");
        awaitMessage(eve.messages, "Day " + TODAY + " has already been claimed from your address.");
        assertFalse(JalveNex.getInstance().getDatabase().hasClaimedSync(eve, TODAY));
    }

    @Test
    void claimChecksRunInOrder() {
        // Fay has today claimed and a full inventory. Yesterday's click reports the expired
        // window, and today's click reports the full inventory with no already-claimed message, so
        // the space check runs before the already-claimed check.
        assumeTrue(TODAY > 1 && TODAY <= 24);
        Player fay = fixture.join("Fay", "127.0.1.4");
        JalveNex.getInstance().getDatabase().addClaimAsync(fay, TODAY).join();
        for (int slot = 0; slot < 36; slot++) {
            fay.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        open(fay);
        click(fay, slotOf(TODAY - 1), "right");
        awaitMessage(fay.messages, "can no longer be claimed");
        open(fay);
        click(fay, slotOf(TODAY), "right");
        awaitMessage(fay.messages, "Make room in your inventory");
        assertTrue(fay.messages.stream().noneMatch(message -> message.contains("already claimed")));
    }

    @Test
    void forceShowsTheTargetsOwnClaims() {
        Player gus = fixture.join("Gus", "127.0.1.5");
        // Forced by the console, Gus's menu shows his own day-24 claim as a chest even if day 24
        // is still ahead.
        JalveNex.getInstance().getDatabase().addClaimAsync(gus, 24).join();
        fixture.server.console("jalvenex force Gus");
        ServerFixture.await("Gus's calendar", () -> gus.getOpenInventory() != null);
        assertEquals(Material.CHEST, gus.getOpenInventory().getTopInventory().getItem(slotOf(24)).getType());
    }

    @Test
    void previewShowsBothLooksAndRewardsWithoutStoring() {
        Player hal = fixture.join("Hal", "127.0.1.6");
        fixture.server.console("op Hal");
        fixture.server.console("player Hal /jalvenex admin preview");
        // Read right after the command with no wait, so the preview is open as soon as the command
        // returns.
        Inventory menu = hal.getOpenInventory().getTopInventory();
        assertTrue(menu.getHolder() instanceof PreviewMenu);
        assertEquals("§2§lAdvent Calendar §7[Preview]", menu.getTitle());
        ItemStack fifteen = menu.getItem(slotOf(15));
        assertEquals(Material.CHEST, fifteen.getType());
        // Day 15 shows as a claimed chest with four lore lines while day 16 shows a head, so the
        // preview shows both looks.
        assertEquals(4, fifteen.getItemMeta().getLore().size());
        assertEquals(Material.PLAYER_HEAD, menu.getItem(slotOf(16)).getType());

        // Claiming in the preview sends the message and reward but keeps the menu open and stores
        // no claim.
        click(hal, slotOf(16), "right");
        awaitMessage(hal.messages, "You claimed day 16!");
        ServerFixture.await("the reward", () -> count(hal, Material.EMERALD) == 16);
        assertNotNull(hal.getOpenInventory());
        assertFalse(JalveNex.getInstance().getDatabase().hasClaimedSync(hal, 16));
    }

    @Test
    void lateWindowReadsBooleanNumberMinusOneAndMissing() {
        CalendarMenu menu = (CalendarMenu) open(fixture.join("Ivy", "127.0.1.7")).getHolder();
        // Taking the first argument as the gift day and the second as today: false refuses any
        // late day, true and -1 allow any, 3 allows day 5 on the 8th but not day 4, and a missing
        // key acts like false.
        assertFalse(menu.isClaimWindowOpen(5, 8));
        CONFIG.set("allow-expired-claims", true);
        assertTrue(menu.isClaimWindowOpen(1, 31));
        CONFIG.set("allow-expired-claims", -1);
        assertTrue(menu.isClaimWindowOpen(1, 31));
        CONFIG.set("allow-expired-claims", 3);
        assertTrue(menu.isClaimWindowOpen(5, 8));
        assertFalse(menu.isClaimWindowOpen(4, 8));
        CONFIG.remove("allow-expired-claims");
        assertFalse(menu.isClaimWindowOpen(7, 8));
    }

    @Test
    void freeSlotsCountOnlyStorage() {
        Player jon = fixture.join("Jon", "127.0.1.8");
        CalendarMenu menu = (CalendarMenu) open(jon).getHolder();
        // Only the 36 storage slots count; the helmet in slot 39 and shield in 40 change nothing,
        // while 30 filled slots leave 6.
        assertEquals(36, menu.getEmptySlots(jon));
        jon.getInventory().setItem(39, new ItemStack(Material.DIAMOND_HELMET));
        jon.getInventory().setItem(40, new ItemStack(Material.SHIELD));
        assertEquals(36, menu.getEmptySlots(jon));
        for (int slot = 0; slot < 30; slot++) {
            jon.getInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        assertEquals(6, menu.getEmptySlots(jon));
    }
}
