// Stand-in for Folia's scheduler API (not the real server): delayed and repeating tasks off the server thread.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class AsyncScheduler {
    private final Server server;

    public AsyncScheduler(Server server) {
        this.server = server;
    }

    public ScheduledTask runDelayed(JavaPlugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) {
        return runAtFixedRate(plugin, task, delay, 0, unit);
    }

    /** A period of 0 runs the task once. */
    public ScheduledTask runAtFixedRate(JavaPlugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period,
                                        TimeUnit unit) {
        ScheduledTask handle = new ScheduledTask();
        server.runAsync(() -> task.accept(handle), initialDelay, period, unit);
        return handle;
    }
}
