// Stand-in for the Paper server API (not the real server): the stand-in has no world, so a place holds nothing.
package org.bukkit;

public final class Location {
}
