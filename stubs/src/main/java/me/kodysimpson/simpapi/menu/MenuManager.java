// Stand-in for the SimpAPI menu library (not the real one): opens menus and hands clicks in them to the menu.
package me.kodysimpson.simpapi.menu;

import me.kodysimpson.simpapi.exceptions.MenuManagerException;
import me.kodysimpson.simpapi.exceptions.MenuManagerNotSetupException;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public final class MenuManager {
    private static final Map<UUID, PlayerMenuUtility> utilities = new ConcurrentHashMap<>();
    private static boolean setup;

    private MenuManager() {
    }

    public static void setup(Server server, JavaPlugin plugin) {
        server.getPluginManager().registerEvents(new MenuListener(plugin), plugin);
        setup = true;
    }

    public static PlayerMenuUtility getPlayerMenuUtility(Player player) {
        return utilities.compute(player.getUniqueId(), (uuid, old) ->
                old != null && old.getOwner() == player ? old : new PlayerMenuUtility(player));
    }

    /** Creates the menu from the player's PlayerMenuUtility and the given arguments, then opens it. */
    public static void openMenu(Class<? extends Menu> menuClass, Player player, Object... args)
            throws MenuManagerException, MenuManagerNotSetupException {
        if (!setup) {
            throw new MenuManagerNotSetupException();
        }
        Object[] values = new Object[args.length + 1];
        values[0] = getPlayerMenuUtility(player);
        System.arraycopy(args, 0, values, 1, args.length);
        try {
            for (Constructor<?> constructor : menuClass.getConstructors()) {
                if (constructor.getParameterCount() == values.length) {
                    ((Menu) constructor.newInstance(values)).open();
                    return;
                }
            }
            throw new NoSuchMethodException(menuClass.getName() + " takes no " + values.length + " arguments");
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new MenuManagerException("Cannot open " + menuClass.getSimpleName(), e);
        }
    }

    public static class MenuListener implements Listener {
        private final JavaPlugin plugin;

        MenuListener(JavaPlugin plugin) {
            this.plugin = plugin;
        }

        @EventHandler
        public void onMenuClick(InventoryClickEvent e) {
            if (e.getInventory().getHolder() instanceof Menu menu) {
                if (menu.cancelAllClicks()) {
                    e.setCancelled(true);
                }
                try {
                    menu.handleMenu(e);
                } catch (MenuManagerException | MenuManagerNotSetupException ex) {
                    plugin.getLogger().log(Level.SEVERE, "Menu click failed", ex);
                }
            }
        }
    }
}
