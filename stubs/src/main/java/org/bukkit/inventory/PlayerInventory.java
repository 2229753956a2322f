// Stand-in for the Paper server API (not the real server): slots 0-35 storage, 36-39 armour, 40 off-hand.
package org.bukkit.inventory;

import org.bukkit.Material;

import java.util.Arrays;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 41, "Inventory");
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    public ItemStack getItemInOffHand() {
        return slots[40] == null ? new ItemStack(Material.AIR) : slots[40];
    }

    /** Tops up stacks of the same plain item to 64, then fills empty storage slots. */
    public void addItem(ItemStack item) {
        int left = item.getAmount();
        for (int i = 0; i < 36 && left > 0; i++) {
            ItemStack slot = slots[i];
            if (slot != null && slot.getType() == item.getType() && !slot.hasItemMeta() && !item.hasItemMeta()) {
                int add = Math.min(left, 64 - slot.getAmount());
                slot.setAmount(slot.getAmount() + add);
                left -= add;
            }
        }
        for (int i = 0; i < 36 && left > 0; i++) {
            if (slots[i] == null || slots[i].getType() == Material.AIR) {
                slots[i] = new ItemStack(item.getType(), Math.min(left, 64));
                left -= slots[i].getAmount();
            }
        }
    }
}
