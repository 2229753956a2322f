// Stand-in for the Paper server API (not the real server): a player known by name, online or not (offline-mode UUIDs).
package org.bukkit;

import org.bukkit.entity.Player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
    private final String name;
    private final UUID uuid;

    public OfflinePlayer(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public Player getPlayer() {
        Player player = Bukkit.getPlayer(name);
        return player != null && player.getUniqueId().equals(uuid) ? player : null;
    }

    public boolean isOnline() {
        return getPlayer() != null;
    }

    public boolean hasPlayedBefore() {
        return Bukkit.getServer().hasPlayed(uuid);
    }

    public boolean isOp() {
        return Bukkit.getServer().isOp(uuid);
    }
}
