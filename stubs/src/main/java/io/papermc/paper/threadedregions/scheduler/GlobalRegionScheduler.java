// Stand-in for Folia's scheduler API (not the real server): the global region runs on the server thread.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class GlobalRegionScheduler {
    private final Server server;

    public GlobalRegionScheduler(Server server) {
        this.server = server;
    }

    public void execute(JavaPlugin plugin, Runnable task) {
        server.runOnMain(task);
    }
}
