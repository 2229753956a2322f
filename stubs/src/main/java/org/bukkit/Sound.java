// Stand-in for the Paper server API (not the real server): the sounds this plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_PLACE, ENTITY_PLAYER_LEVELUP
}
