// Stand-in for the Paper server API (not the real server): enables and disables plug-ins and hands events to listeners.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handlers run in registration order, ignoring priority, and only public methods are found, unlike
 * Paper, which sorts handlers by priority and also scans declared methods; disabling a plug-in
 * drops its handlers but cancels none of its scheduled tasks, which Paper does.
 */
public class PluginManager {
    private static final Logger LOG = Logger.getLogger("Server");
    private final Map<String, JavaPlugin> plugins = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /** A plug-in whose onEnable throws is logged and disabled again. */
    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        LOG.info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        LOG.info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
        handlers.removeIf(handler -> handler.plugin() == plugin);
        plugin.onDisable();
    }

    public void disablePlugins() {
        List<JavaPlugin> all = new ArrayList<>(getPlugins());
        Collections.reverse(all);
        all.forEach(this::disablePlugin);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    LOG.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
                            + handler.plugin().getName(), e.getCause());
                }
            }
        }
    }
}
