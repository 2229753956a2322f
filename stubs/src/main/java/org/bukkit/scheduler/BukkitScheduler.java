// Stand-in for the Paper server API (not the real server): tasks on the server thread, or async in ticks of 50 ms.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.concurrent.TimeUnit;

public class BukkitScheduler {
    private final Server server;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        server.runOnMain(task);
    }

    public void runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delayTicks) {
        server.runAsync(task, delayTicks * 50, 0, TimeUnit.MILLISECONDS);
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delayTicks, long periodTicks) {
        server.runAsync(task, delayTicks * 50, periodTicks * 50, TimeUnit.MILLISECONDS);
    }
}
