// Bukkit API stand-in: a few block materials.
package org.bukkit;

public enum Material {
    /**
     * These are only a few of Bukkit's materials.
     */
    STONE, OAK_LOG, BIRCH_LOG, SPRUCE_LOG, HOPPER, SPAWNER
}
