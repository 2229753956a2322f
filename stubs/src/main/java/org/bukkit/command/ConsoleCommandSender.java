// Stand-in for the Paper server API (not the real server): the console, which holds every permission.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsoleCommandSender implements CommandSender {
    /** What the console was sent, in order. */
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public String getName() {
        return "CONSOLE";
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to CONSOLE] " + message);
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
