// Stand-in for the Paper server API (not the real server): an online player; what it is sent, hears and sees is printed.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Player extends OfflinePlayer implements CommandSender {
    /** What the player was sent, and the sounds played to it, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final InetSocketAddress address;
    private final PlayerInventory inventory = new PlayerInventory();
    private volatile InventoryView view;

    public Player(String name, InetSocketAddress address) {
        super(name);
        this.address = address;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public String getDisplayName() {
        return getName();
    }

    public Location getLocation() {
        return new Location();
    }

    public boolean hasPermission(String permission) {
        return isOp() || Bukkit.getServer().isDefaultPermission(permission);
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + getName() + "] " + message);
    }

    public void sendMessage(Component message) {
        sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
    }

    public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
        sounds.add(sound);
        System.out.println("[sound to " + getName() + "] " + sound);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The client is sent the inventory again; the stand-in has no client to send it to. */
    public void updateInventory() {
    }

    public InventoryView openInventory(Inventory top) {
        view = new InventoryView(this, top);
        return view;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    public void closeInventory() {
        view = null;
    }
}
