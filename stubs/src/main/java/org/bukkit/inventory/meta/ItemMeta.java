// Stand-in for the Paper server API (not the real server): an item's name, lore, model data and stored data.
package org.bukkit.inventory.meta;

import org.bukkit.persistence.PersistentDataContainer;

import java.util.List;

/**
 * ItemMeta is an interface in Paper but a class here; custom model data is set-only.
 */
public class ItemMeta {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return "\"" + displayName + "\"" + (lore == null ? "" : " " + lore)
                + (customModelData == null ? "" : " model " + customModelData);
    }
}
