// Stand-in for the Paper server API (not the real server): the materials this plug-in, its config and its tests name.
package org.bukkit;

public enum Material {
    AIR, PLAYER_HEAD, CHEST, BARRIER, STONE, DIAMOND, EMERALD, GOLD_INGOT, DIAMOND_HELMET, SHIELD,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
