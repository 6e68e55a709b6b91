// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Bukkit's Player has many more members, getName and getLocation among them.
 */
public interface Player extends CommandSender {
    UUID getUniqueId();
}
