// Bukkit API stand-in: a world.
package org.bukkit;

public interface World {
    String getName();
}
