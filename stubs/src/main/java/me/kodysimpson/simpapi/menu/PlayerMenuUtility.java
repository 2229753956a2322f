// Stand-in for the SimpAPI menu library (not the real one): the player a menu belongs to.
package me.kodysimpson.simpapi.menu;

import org.bukkit.entity.Player;

public class PlayerMenuUtility {
    private final Player owner;

    public PlayerMenuUtility(Player owner) {
        this.owner = owner;
    }

    public Player getOwner() {
        return owner;
    }
}
