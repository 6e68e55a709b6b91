// Bukkit API stand-in.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/**
 * Holds fixed values, unlike Bukkit's Block interface, which reads the live world.
 */
public record Block(World getWorld, int getX, int getY, int getZ, Material getType) {
}
