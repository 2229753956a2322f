// Stand-in for the Paper server API (not the real server): what the plug-in manager hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
