/*
 * Builds a 54-slot preview of the advent calendar in which any gift can be clicked for testing,
 * whatever its claim state. setMenuItems lays out days 1 to 24, or 1 to 25 when 25-day is set, and
 * calls getPresent for each day. getPresent stores the day number in the item's persistent data
 * under the gift-date key. handleMenu reads that number back from a clicked item and passes it to
 * giveGiftAsync, which messages the owner, plays a sound and schedules the configured reward
 * commands on the console. Days below 16 are drawn with their claimed look, so both looks can be
 * compared side by side.
 */
package wellelio.jalvenex.menu;

import wellelio.jalvenex.JalveNex;
import wellelio.jalvenex.util.SkullProfile;

import com.iridium.iridiumcolorapi.IridiumColorAPI;

import java.util.ArrayList;
import java.util.List;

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

import static wellelio.jalvenex.JalveNex.CONFIG;
import static wellelio.jalvenex.JalveNex.STRINGS_CONFIG;
import static wellelio.jalvenex.JalveNex.hasPAPI;

public class PreviewMenu extends Menu {
    JalveNex plugin = JalveNex.getInstance();
    /**
     * Read once when the menu object is built, so a prefix changed in the strings config only
     * shows in menus created afterwards.
     */
    String prefix = STRINGS_CONFIG.getString("prefix");

    public PreviewMenu(PlayerMenuUtility playerMenuUtility) {
        super(playerMenuUtility);
    }

    public String getMenuName() {
        // The configured title gets a " &7[Preview]" suffix, then IridiumColorAPI turns the &
        // codes into colors.
        return IridiumColorAPI.process(String.format("%s &7[Preview]", CONFIG.getString("title")));
    }

    /**
     * Six rows of nine; slot 53, the last one, holds the close button.
     */
    public int getSlots() {
        return 54;
    }

    @Override
    public boolean cancelAllClicks() {
        return true;
    }

    @Override
    public void handleMenu(InventoryClickEvent e) throws MenuManagerNotSetupException, MenuManagerException {
        // Cancelled before any other check, so no item, not even filler, can be taken out of the
        // preview.
        e.setCancelled(true);
        // Only plain left and right clicks go on; shift, middle, number-key and drop clicks do
        // nothing.
        if ((e.getClick() != ClickType.LEFT && e.getClick() != ClickType.RIGHT)) return;
        int slot = e.getSlot();
        ItemStack item = e.getCurrentItem();
        // Filler item
        Material filler = Material.getMaterial(CONFIG.getString("filler-material"));
        // If clicked item is filler item or air
        if (item != null) {
            // getMaterial gives null for an unknown name, in which case no item matches the filler
            // and only air is skipped here.
            if ((item.getType() == Material.AIR) || (item.getType() == filler)) {
                return;
            }
            // if clicked item is close button => close inventory
            if (slot == 53) {
                // Slot 53 only closes the view when it holds a non-filler item, which is the close
                // button placed by setMenuItems.
                e.getView().close();
                return;
            }
        } else {
            // A null current item means an empty slot, so there is nothing to claim.
            return;
        }
        // Gift Item -> claim it
        // get Item metadata (for the persistent data: The day)
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        // Same key that getPresent writes, so only items built by getPresent carry a day number.
        final NamespacedKey key = new NamespacedKey(plugin, "gift-date");
        final PersistentDataContainer pdc = meta.getPersistentDataContainer();
        if (pdc.has(key, PersistentDataType.INTEGER)) {
            final int num = pdc.get(key, PersistentDataType.INTEGER);
            // For example, the item in slot 12 carries 3, so the commands under rewards.3.commands
            // run.
            giveGiftAsync(e, num);
        } else {
            // No reward runs in this case, but a left click still closes the view below.
            plugin.getLogger().warning("No Number NBT Data found");
        }
        // A left click claims and closes; a right click keeps the preview open so the same or
        // another gift can be tested again.
        if (e.getClick() != ClickType.RIGHT) e.getView().close();
    }

    @Override
    public void setMenuItems() {
        // Whether 25 days are in config
        boolean is25day = CONFIG.getBoolean("25-day");
        // Filler item & air
        Material filler = Material.getMaterial(CONFIG.getString("filler-material"));
        // With AIR as filler, the background stays a plain air stack; any other material gets a
        // name of just the &r reset code, so the filler shows no readable name.
        ItemStack bg;
        if (filler == Material.AIR) {
            bg = new ItemStack(Material.AIR);
        } else {
            bg = makeItem(filler, IridiumColorAPI.process("&r"));
        }
        // Close Item
        Material closeMat = Material.getMaterial(CONFIG.getString("close-material"));
        String closename = CONFIG.getString("close-name");
        // %player% becomes the menu owner's name and %prefix% the prefix field.
        ItemStack close = makeItem(closeMat, IridiumColorAPI.process(closename
                .replace("%player%", playerMenuUtility.getOwner().getName())
                .replace("%prefix%", prefix)));
        // Presents
        // First row
        inventory.setItem(10, getPresent(1));
        // Each of the first three rows holds seven days in columns 1 to 7: days 1-7 go to slots
        // 10-16, days 8-14 to 19-25 and days 15-21 to 28-34.
        inventory.setItem(11, getPresent(2));
        inventory.setItem(12, getPresent(3));
        inventory.setItem(13, getPresent(4));
        inventory.setItem(14, getPresent(5));
        inventory.setItem(15, getPresent(6));
        inventory.setItem(16, getPresent(7));
        // Second row
        inventory.setItem(19, getPresent(8));
        inventory.setItem(20, getPresent(9));
        inventory.setItem(21, getPresent(10));
        inventory.setItem(22, getPresent(11));
        inventory.setItem(23, getPresent(12));
        inventory.setItem(24, getPresent(13));
        inventory.setItem(25, getPresent(14));
        // Third row
        inventory.setItem(28, getPresent(15));
        inventory.setItem(29, getPresent(16));
        inventory.setItem(30, getPresent(17));
        inventory.setItem(31, getPresent(18));
        inventory.setItem(32, getPresent(19));
        inventory.setItem(33, getPresent(20));
        inventory.setItem(34, getPresent(21));
        // Fourth row
        if (is25day) {
            // With 25 days, the last four sit in columns 1 to 4 of row four (slots 37-40).
            inventory.setItem(37, getPresent(22));
            inventory.setItem(38, getPresent(23));
            inventory.setItem(39, getPresent(24));
            inventory.setItem(40, getPresent(25));
        } else {
            // With 24 days, the last three sit centered in columns 3 to 5 (slots 39-41).
            inventory.setItem(39, getPresent(22));
            inventory.setItem(40, getPresent(23));
            inventory.setItem(41, getPresent(24));
        }
        // Close button
        inventory.setItem(53, close);
        // add some background
        setFillerGlass(bg);
    }

    /**
     * Builds the display item for day num from days-material.<num> in the config. A missing or
     * unknown material name makes Material.valueOf throw.
     */
    public ItemStack getPresent(int num) {
        // If day should be displayed
        boolean showNums = CONFIG.getBoolean("display-numbers-on-gifts");
        // get config gift information
        ItemStack item = new ItemStack(Material.AIR);
        String colorCode;
        Material material;
        String texture;
        int customModelData;
        // For example, num 15 reads days-material.15.claimed-material, while num 16 reads
        // days-material.16.material.
        if (num < 16) {
            colorCode = CONFIG.getString(String.format("days-material.%1$s.claimed-color", num));
            material = Material.valueOf(CONFIG.getString(String.format("days-material.%1$s.claimed-material", num)));
            texture  = CONFIG.getString(String.format("days-material.%1$s.claimed-texture", num));
            // getInt gives 0 when the key is missing, and the check below treats 0 as no custom
            // model data.
            customModelData = CONFIG.getInt(String.format("days-material.%1$s.claimed-custom-model-data", num));
        } else {
            colorCode = CONFIG.getString(String.format("days-material.%1$s.color", num));
            material = Material.valueOf(CONFIG.getString(String.format("days-material.%1$s.material", num)));
            texture  = CONFIG.getString(String.format("days-material.%1$s.texture", num));
            customModelData = CONFIG.getInt(String.format("days-material.%1$s.custom-model-data", num));
        }
        // make item
        if (material == Material.PLAYER_HEAD) {
            // Heads come from SkullProfile using the configured texture; for any other material
            // the texture value is not used.
            item = SkullProfile.getSkull(texture);
        } else {
            // item started as air, so for non-heads only its type changes here.
            item.setType(material);
        }
        String giftName = CONFIG.getString("gift-name");
        final NamespacedKey key = new NamespacedKey(plugin, "gift-date");
        ItemMeta meta = item.getItemMeta();
        // set modeldata, if not 0
        if (customModelData != 0) {
            // Because 0 stands for unset, a model data value of 0 is never applied.
            meta.setCustomModelData(customModelData);
        }
        // adding "not claimed" as lore to claimed items for showing it here
        if (num < 16) {
            // Only the claimed-look days get this lore, since the preview shows them without a
            // real claim.
            List<String> lore = new ArrayList<>();
            lore.add("These items are not claimed,");
            lore.add("but appear this way in order to test");
            lore.add("how claimed items look in the GUI");
            lore.add("You can still click on them to test out the commands");
            meta.setLore(lore);
        }
        // set name override
        meta.setDisplayName(IridiumColorAPI.process(
                colorCode + giftName
                        .replace("%player%", playerMenuUtility.getOwner().getName())
                        .replace("%day%", String.valueOf(num))
                        .replace("%prefix%", prefix)));
        // The placeholders in gift-name are replaced first and colorCode is put in front of the
        // result; the day is then stored under gift-date for handleMenu to read on click.
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, num);
        item.setItemMeta(meta);
        if (showNums) {
            // The stack count shows the day, so day 25 is a stack of 25; with the option off, the
            // stack stays at one.
            item.setAmount(num);
        }
        return item;
    }

    /**
     * Announces day num to the menu owner and queues each command from rewards.<num>.commands on
     * the console. The claim message and sound still happen when that list is empty, and nothing
     * here writes a claim.
     */
    public void giveGiftAsync(InventoryClickEvent e, final int num) {
        final Player player = playerMenuUtility.getOwner();
        // get path, messages and sounds
        final String giftPath = String.format("rewards.%s.commands", num);
        String claimMessage = STRINGS_CONFIG.getString("claim-message");
        player.sendMessage(IridiumColorAPI.process(claimMessage
                .replace("%player%", player.getName())
                .replace("%day%", String.valueOf(num))
                .replace("%prefix%", prefix)));
        // Volume 5 lets the level-up sound carry beyond the normal hearing range; pitch 1 plays it
        // unaltered.
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, SoundCategory.BLOCKS, 5f, 1.0f);
        // execute commands... (at correct scheduler)
        List<String> commands = CONFIG.getStringList(giftPath);
        // For each command, %player% is replaced first, then PlaceholderAPI fills in the rest for
        // the clicking player when it is installed.
        for (String command : commands) {
            // Replace some placeholders
            command = command.replace("%player%", player.getName());
            // Let PAPI process PAPI placeholders
            if (hasPAPI) {
                command = PlaceholderAPI.setPlaceholders((Player) e.getWhoClicked(), command);
            }
            // The lambda needs an effectively final copy because command is reassigned above.
            final String finalCommand = command;
            // The console sender runs each command, so commands are not limited by the player's
            // permissions; dispatch goes through the plugin's scheduler helper rather than running
            // inline.
            plugin.runOnCorrectScheduler(() -> plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), finalCommand));
        }
    }

    public int getEmptySlots(Player p) {
        PlayerInventory inventory = p.getInventory();
        ItemStack[] cont = inventory.getContents();
        int i = 0;
        for (ItemStack item : cont) {
            if (item != null) {
                if (item.getType() != Material.AIR) {
                    i++;
                }
            }
        }
        // If offhand is Air add one to i
        if (inventory.getItemInOffHand().getType() == Material.AIR) {
            i++;
        }
        // check armor
        for (ItemStack item : inventory.getArmorContents()) {
            if (item != null) {
                if (item.getType() != Material.AIR) {
                    continue;
                }
            }
            i++;
        }
        return (41 - i);
    }

}
