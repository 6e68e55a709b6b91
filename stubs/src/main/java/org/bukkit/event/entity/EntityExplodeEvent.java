// Bukkit API stand-in: an entity (TNT, creeper) explodes.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;

public record EntityExplodeEvent(List<Block> blockList) {
}
