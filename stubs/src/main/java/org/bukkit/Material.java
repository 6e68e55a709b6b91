// Bukkit API stand-in: a few block materials.
package org.bukkit;

public enum Material {
    STONE, DIRT, OAK_PLANKS, OAK_LOG, BIRCH_LOG, SPRUCE_LOG, CHEST, HOPPER, SPAWNER, TNT, RED_BED, RESPAWN_ANCHOR
}
