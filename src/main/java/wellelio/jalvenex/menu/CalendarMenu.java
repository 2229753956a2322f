/*
 * Builds a 54-slot calendar menu in which each present item carries its day number in persistent
 * data under the key "gift-date". handleMenu reads that number back and starts checkGiftAsync.
 * That method checks the claim window, the date and inventory space, then asks the database
 * whether the day was already claimed and whether the IP limit is reached. On success
 * giveGiftAsync records the claim and then dispatches the configured reward commands. The
 * processingClaims set blocks repeat clicks on a day while its claim is in flight. The claimedDays
 * set passed in by the caller is updated in place after a successful claim.
 */
package wellelio.jalvenex.menu;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.database.CalendarDatabase;
import wellelio.jalvenex.enums.GiftState;
import wellelio.jalvenex.util.SkullProfile;

import com.iridium.iridiumcolorapi.IridiumColorAPI;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import me.clip.placeholderapi.PlaceholderAPI;
import me.kodysimpson.simpapi.exceptions.MenuManagerException;
import me.kodysimpson.simpapi.exceptions.MenuManagerNotSetupException;
import me.kodysimpson.simpapi.menu.Menu;
import me.kodysimpson.simpapi.menu.PlayerMenuUtility;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CalendarMenu extends Menu {
    JalveNex plugin = JalveNex.getInstance();
    /**
     * Read once per menu instance; substituted for %prefix% in every player message.
     */
    String prefix = JalveNex.STRINGS_CONFIG.getString("prefix");
    /**
     * Stored by reference, so the day that giveGiftAsync adds is also visible to whoever passed
     * the set in; getPresent reads it to choose the claimed look.
     */
    private final Set<Integer> claimedDays;
    /**
     * Days whose claim check or reward is still running; checkGiftAsync returns early for a day
     * already here, and each rejection branch and the reward path remove it again.
     */
    private final Set<Integer> processingClaims = new HashSet<>();

    public CalendarMenu(PlayerMenuUtility playerMenuUtility, Set<Integer> claimedDays) {
        super(playerMenuUtility);
        this.claimedDays = claimedDays;
    }

    @Override
    public String getMenuName() {
        return IridiumColorAPI.process(JalveNex.CONFIG.getString("title"));
    }

    @Override
    public int getSlots() {
        // Six rows of nine; slot 53, the last one, holds the close button.
        return 54;
    }

    @Override
    public boolean cancelAllClicks() {
        return true;
    }

    @Override
    public void handleMenu(InventoryClickEvent e) throws MenuManagerNotSetupException, MenuManagerException {
        // Cancelled first so that no click, including the ignored ones below, can move items out
        // of the menu.
        e.setCancelled(true);

        // Shift, number-key, drop and other click types are ignored entirely.
        if ( e.getClick() != ClickType.LEFT && e.getClick() != ClickType.RIGHT ) {
            return;
        }

        int slot = e.getSlot();
        ItemStack item = e.getCurrentItem();
        Material filler = Material.getMaterial(JalveNex.CONFIG.getString("filler-material"));

        // Clicks on empty slots or on the configured filler do nothing.
        if (item != null && item.getType() != Material.AIR && item.getType() != filler) {
            // Slot 53 is where setMenuItems puts the close button.
            if (slot == 53) {
                e.getView().close();
                return;
            }

            ItemMeta meta = item.getItemMeta();
            if (meta == null) return;

            // Same key that getPresent writes, so the day number stored on the item comes back
            // unchanged here.
            NamespacedKey key = new NamespacedKey(plugin, "gift-date");
            PersistentDataContainer container = meta.getPersistentDataContainer();

            if(container.has(key, PersistentDataType.INTEGER)){
                int num = container.get(key, PersistentDataType.INTEGER);
                // Only starts the check; the database results arrive later, after the view below
                // may already be closed.
                checkGiftAsync(e, num);
            }else{
                plugin.getLogger().warning("No Number NBT Data found");
            }

            // A left click closes the menu right away; a right click leaves it open, where
            // giveGiftAsync later swaps in the item with the claimed look.
            if ( e.getClick() != ClickType.RIGHT ) {
                e.getView().close();
            }
        }
    }

    @Override
    public void setMenuItems() {
        // Chooses between a 25-day layout and a 24-day layout for the fifth row.
        boolean is25day = JalveNex.CONFIG.getBoolean("25-day");

        Material filler = Material.getMaterial(JalveNex.CONFIG.getString("filler-material"));
        ItemStack bg;
        // An AIR filler leaves background slots empty; any other material gets the reset code "&r"
        // as its name, so it shows no visible label.
        if(filler == Material.AIR) {
            bg = new ItemStack(Material.AIR);
        }else{
            bg = makeItem(filler, IridiumColorAPI.process("&r"));
        }

        Material closeMat = Material.getMaterial(JalveNex.CONFIG.getString("close-material"));
        String closeName = JalveNex.CONFIG.getString("close-name");

        ItemStack close = makeItem(closeMat, IridiumColorAPI.process(closeName.replace("%player%", playerMenuUtility.getOwner().getName()).replace("%prefix%", prefix)));

        // Days 1 to 21 fill columns two to eight of rows two to four (slots 10–16, 19–25, 28–34);
        // the remaining days go into the fifth row.
        inventory.setItem(10, getPresent(1));
        inventory.setItem(11, getPresent(2));
        inventory.setItem(12, getPresent(3));
        inventory.setItem(13, getPresent(4));
        inventory.setItem(14, getPresent(5));
        inventory.setItem(15, getPresent(6));
        inventory.setItem(16, getPresent(7));
        inventory.setItem(19, getPresent(8));
        inventory.setItem(20, getPresent(9));
        inventory.setItem(21, getPresent(10));
        inventory.setItem(22, getPresent(11));
        inventory.setItem(23, getPresent(12));
        inventory.setItem(24, getPresent(13));
        inventory.setItem(25, getPresent(14));
        inventory.setItem(28, getPresent(15));
        inventory.setItem(29, getPresent(16));
        inventory.setItem(30, getPresent(17));
        inventory.setItem(31, getPresent(18));
        inventory.setItem(32, getPresent(19));
        inventory.setItem(33, getPresent(20));
        inventory.setItem(34, getPresent(21));
        if (is25day){
            inventory.setItem(37, getPresent(22));
            inventory.setItem(38, getPresent(23));
            inventory.setItem(39, getPresent(24));
            inventory.setItem(40, getPresent(25));
        }else{
            // With 24 days, the last three sit in slots 39–41, around the middle slot 40.
            inventory.setItem(39, getPresent(22));
            inventory.setItem(40, getPresent(23));
            inventory.setItem(41, getPresent(24));
        }
        inventory.setItem(53, close);
        setFillerGlass(bg);
    }

    /**
     * Builds the item for one day from the days-material.<num> config section, picking the claimed
     * keys or the normal keys.
     */
    public ItemStack getPresent(int num){
        String zoneId = JalveNex.CONFIG.getString("time-zone");
        Clock clock = Clock.system(ZoneId.of(zoneId));
        LocalDateTime now = LocalDateTime.now(clock);
        // Only the day of the month is compared; the month and year of the current date play no
        // part here.
        int day = now.getDayOfMonth();

        boolean showNums = JalveNex.CONFIG.getBoolean("display-numbers-on-gifts");

        boolean claimed = claimedDays.contains(num);

        ItemStack item = new ItemStack(Material.AIR);
        String colorCode;
        Material material;
        String texture;
        int customModelData;

        // A day counts as claimed-looking if it is in claimedDays or if it is past and its window
        // is closed. Example: with expired claims off and today the 10th, day 7 has daysLate 3 >
        // 0, so it shows claimed even when never claimed.
        if(claimed || (num < day && !isClaimWindowOpen(num, day))){
            colorCode = JalveNex.CONFIG.getString(String.format("days-material.%1$s.claimed-color", num));
            // Material.valueOf throws if the configured name is not an exact enum constant.
            material = Material.valueOf(JalveNex.CONFIG.getString(String.format("days-material.%1$s.claimed-material", num)));
            texture = JalveNex.CONFIG.getString(String.format("days-material.%1$s.claimed-texture", num));
            customModelData = JalveNex.CONFIG.getInt(String.format("days-material.%1$s.claimed-custom-model-data", num));
        }else{
            colorCode = JalveNex.CONFIG.getString(String.format("days-material.%1$s.color", num));
            material = Material.valueOf(JalveNex.CONFIG.getString(String.format("days-material.%1$s.material", num)));
            texture = JalveNex.CONFIG.getString(String.format("days-material.%1$s.texture", num));
            customModelData = JalveNex.CONFIG.getInt(String.format("days-material.%1$s.custom-model-data", num));
        }

        // Player heads are built from the configured texture by SkullProfile; any other material
        // just changes the type of the AIR stack.
        if(material == Material.PLAYER_HEAD){
            item = SkullProfile.getSkull(texture);
        }else{
            item.setType(material);
        }

        String giftName = JalveNex.CONFIG.getString("gift-name");

        NamespacedKey key = new NamespacedKey(plugin, "gift-date");
        ItemMeta meta = item.getItemMeta();

        // Bukkit getInt returns 0 for a missing key, so 0 means "leave the custom model data
        // unset".
        if(customModelData != 0) meta.setCustomModelData(customModelData);

        meta.setDisplayName(IridiumColorAPI.process(colorCode + giftName.replace("%player%", playerMenuUtility.getOwner().getName()).replace("%day%", String.valueOf(num)).replace("%prefix%", prefix)));
        // Tags the stack with its day so handleMenu can tell which present was clicked.
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, num);
        item.setItemMeta(meta);

        // Uses the stack count as a visible label, e.g. day 17 shows as a stack of 17.
        if(showNums) item.setAmount(num);

        return item;
    }

    public void checkGiftAsync(InventoryClickEvent e, int num) {
        Player player = playerMenuUtility.getOwner();
        CalendarDatabase database = plugin.getDatabase();

        // Guards against double clicks: a second click on the same day is dropped until the first
        // claim finishes.
        if (processingClaims.contains(num)) return;
        processingClaims.add(num);

        String zoneId = JalveNex.CONFIG.getString("time-zone");
        Clock clock = Clock.system(ZoneId.of(zoneId));
        LocalDateTime now = LocalDateTime.now(clock);

        int day = now.getDayOfMonth();
        String targetMonth = JalveNex.CONFIG.getString("calendar-month");
        int maxClaimsPerIP = JalveNex.CONFIG.getInt("max-claims-per-ip");
        // A missing key reads as 0, which lets every inventory pass the space check below.
        int requiredSlots = JalveNex.CONFIG.getInt(String.format("rewards.%s.slots-required", num));

        String errorExpiredMessage = JalveNex.STRINGS_CONFIG.getString("error-expired-message");
        String errorGiftMessage = JalveNex.STRINGS_CONFIG.getString("error-gift-message");
        String errorIPMessage = JalveNex.STRINGS_CONFIG.getString("error-ip-message");
        String errorClaimedMessage = JalveNex.STRINGS_CONFIG.getString("error-claimed-message");
        String errorInventoryMessage = JalveNex.STRINGS_CONFIG.getString("error-inventory-message");

        // The day is past and outside the grace window set by allow-expired-claims.
        if(num < day && !isClaimWindowOpen(num, day)) {
            playerMenuUtility.getOwner().sendMessage(IridiumColorAPI.process(errorExpiredMessage.replace("%player%", playerMenuUtility.getOwner().getName()).replace("%day%", String.valueOf(num)).replace("%prefix%", prefix)));
            playerMenuUtility.getOwner().playSound(playerMenuUtility.getOwner().getLocation(), Sound.BLOCK_ANVIL_PLACE, SoundCategory.BLOCKS, 5, 1);
             e.getView().close();
             processingClaims.remove(num);
             return;
        }
        //TOO SOON
        if(num > day){
            // Builds midnight of the target day from calendar-month, the day number and the
            // current year; the pattern "MM" needs a two-digit month such as "12".
            LocalDateTime obj_date = LocalDateTime.parse(String.format("%1$s/%2$s/%3$s 00:00:00", targetMonth, num, now.getYear()), DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm:ss"));
            // Each unit is measured and then added to now, so later units hold only the remainder.
            // Example: from the 3rd at 14:30 to the 5th at 00:00 this gives days 1, hours 9,
            // minutes 30 and seconds 0.
            long days = now.until(obj_date, ChronoUnit.DAYS);
            now = now.plusDays(days);
            long hours = now.until(obj_date, ChronoUnit.HOURS);
            now = now.plusHours(hours);
            long minutes = now.until(obj_date, ChronoUnit.MINUTES);
            now = now.plusMinutes(minutes);
            long seconds = now.until(obj_date, ChronoUnit.SECONDS);

            // The four numbers are passed as format arguments, so error-gift-message has to use
            // format specifiers such as %d for them.
            playerMenuUtility.getOwner().sendMessage(IridiumColorAPI.process(String.format(
                    errorGiftMessage.replace("%player%", playerMenuUtility.getOwner().getName()).replace("%day%", String.valueOf(num)).replace("%prefix%", prefix),
                    days, hours, minutes, seconds
            )));
            playerMenuUtility.getOwner().playSound(playerMenuUtility.getOwner().getLocation(), Sound.BLOCK_ANVIL_PLACE, SoundCategory.BLOCKS, 5, 1);
            e.getView().close();
            processingClaims.remove(num);
            return;
        }
        //INVENTORY IS FULL
        if(getEmptySlots(player) < requiredSlots){
            player.sendMessage(IridiumColorAPI.process(errorInventoryMessage.replace("%player%", player.getName()).replace("%day%", String.valueOf(num)).replace("%prefix%", prefix)));
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_PLACE, SoundCategory.BLOCKS, 5, 1);
            e.getView().close();
            processingClaims.remove(num);
            return;
        }

        // Resolves to a GiftState: CLAIMED if a claim for this day is already stored; otherwise
        // CLAIM_OK when the limit is -1; otherwise IP_LIMIT once the IP's count reaches the limit.
        // Example: with a limit of 1, a count of 1 gives IP_LIMIT and a count of 0 gives CLAIM_OK.
        database.hasClaimedAsync(player, num)
                .thenCompose(isClaimed -> {
                    if (isClaimed) {
                        return CompletableFuture.completedFuture(GiftState.CLAIMED);
                    }

                    // -1 means unlimited claims per IP
                    if (maxClaimsPerIP == -1) {
                        return CompletableFuture.completedFuture(GiftState.CLAIM_OK);
                    }

                    return database.getIPCountAsync(player, num)
                            .thenApply(count -> {
                                if (count >= maxClaimsPerIP) {
                                    return GiftState.IP_LIMIT;
                                }
                                return GiftState.CLAIM_OK;
                            });
                })
                .thenAccept(status -> plugin.runOnCorrectScheduler(() -> {
                    switch (status) {
                        case CLAIMED ->{
                            player.sendMessage(IridiumColorAPI.process(errorClaimedMessage.replace("%player%", playerMenuUtility.getOwner().getName()).replace("%day%", String.valueOf(num)).replace("%prefix%", prefix)));
                            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_PLACE, SoundCategory.BLOCKS, 5, 1);
                            e.getView().close();
                            processingClaims.remove(num);
                        }
                        case IP_LIMIT ->{
                            player.sendMessage(IridiumColorAPI.process(errorIPMessage.replace("%player%", playerMenuUtility.getOwner().getName()).replace("%day%", String.valueOf(num)).replace("%prefix%", prefix)));
                            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_PLACE, SoundCategory.BLOCKS, 5, 1);
                            e.getView().close();
                            processingClaims.remove(num);
                        }
                        case CLAIM_OK ->{
                            // The processingClaims entry stays in place here; giveGiftAsync
                            // removes it once the reward is handled.
                            giveGiftAsync(e, num);
                        }
                    }
                }))
                .exceptionally(ex -> {
                    plugin.getLogger().severe("Database critical error during claim check for player " + player.getName() + " and day " + num + ": " + ex.getMessage());
                    plugin.runOnCorrectScheduler(() -> {
                        processingClaims.remove(num);
                        player.sendMessage(IridiumColorAPI.process(prefix + "&cAn unexpected database error occurred."));
                        e.getView().close();
                    });
                    return null;
                });
    }

    /**
     * Records the claim first; the set update, item swap, commands and message run only after
     * addClaimAsync completes normally.
     */
    public void giveGiftAsync(InventoryClickEvent e, int num) {
        Player player = playerMenuUtility.getOwner();
        String giftPath = String.format("rewards.%s.commands", num);
        String claimMessage = JalveNex.STRINGS_CONFIG.getString("claim-message");

        plugin.getDatabase().addClaimAsync(player, num)
                .thenAccept(result -> plugin.runOnCorrectScheduler(() -> {
                    try{
                        // Added before getPresent is called so that the rebuilt item takes the
                        // claimed look.
                        claimedDays.add(num);

                        ItemStack newClaimedItem = getPresent(num);
                        // Reuses the slot of the original click so the clicked present is the one
                        // replaced.
                        inventory.setItem(e.getSlot(), newClaimedItem);
                        player.updateInventory();

                        List<String> commands = JalveNex.CONFIG.getStringList(giftPath);
                        for(String command : commands){
                            command = command.replace("%player%", player.getName());
                            if(JalveNex.hasPAPI){
                                // PlaceholderAPI placeholders are resolved against the clicking
                                // player after %player% has been substituted.
                                command = PlaceholderAPI.setPlaceholders((Player) e.getWhoClicked(), command);
                            }
                            String finalCommand = command;
                            // Each reward command is scheduled on its own and run as the console.
                            plugin.runOnCorrectScheduler(() -> {
                                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), finalCommand);
                            });
                        }

                        player.sendMessage(IridiumColorAPI.process(claimMessage.replace("%player%", player.getName()).replace("%day%", String.valueOf(num)).replace("%prefix%", prefix)));
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, SoundCategory.BLOCKS, 5, 1);
                    }finally{
                        processingClaims.remove(num);
                    }
                }))
                .exceptionally(ex -> {
                    plugin.runOnCorrectScheduler(() -> {
                        player.sendMessage(IridiumColorAPI.process("%prefix% &cAn error occured saving data. Reward not given.".replace("%prefix%", prefix)));
                        processingClaims.remove(num);
                    });

                    plugin.getLogger().severe("Database critical error recording claim for player " + player.getName() + " and day " + num + ": " + ex.getMessage());
                    return null;
                });
    }

    /**
     * Counts occupied and blocked slots as i and subtracts that from 41, taken as 36 storage, 4
     * armor and 1 off-hand. Example: contents holding 10 non-air stacks, an empty off-hand and two
     * empty armor slots give i = 13, so the result is 28.
     */
    public int getEmptySlots(Player p) {
        PlayerInventory inventory = p.getInventory();
        ItemStack[] cont = inventory.getContents();
        int i = 0;
        for (ItemStack item : cont) {
            if (item != null && item.getType() != Material.AIR) {
                i++;
            }
        }
        // Empty off-hand and armor slots are counted too, so they never count as free space
        if(inventory.getItemInOffHand().getType() == Material.AIR){
            i++;
        }
        for (ItemStack item : inventory.getArmorContents()){
            if (item == null || item.getType() == Material.AIR) {
                i++;
            }
        }
        return 41 - i;
    }

    /**
     * allow-expired-claims may be a boolean (true means unlimited, false means 0) or a number (-1
     * means unlimited, otherwise a count of days); a missing key or any other type gives a window
     * of 0.
     */
    public boolean isClaimWindowOpen(int dayToClaim, int currentDayOfMonth) {
        Object allowExpired = JalveNex.CONFIG.get("allow-expired-claims");
        int allowWindow = 0;

        if (allowExpired instanceof Boolean) {
            boolean allow = (Boolean) allowExpired;
            allowWindow = allow ? Integer.MAX_VALUE : 0;
        }else if (allowExpired instanceof Number) {
            int num = ((Number) allowExpired).intValue();
            allowWindow = (num == -1) ? Integer.MAX_VALUE : num;
        }

        // Example with a window of 2 and today the 10th: day 8 is 2 days late and still open,
        // while day 7 is 3 days late and closed.
        int daysLate = currentDayOfMonth - dayToClaim;
        return daysLate <= allowWindow;
    }
}
