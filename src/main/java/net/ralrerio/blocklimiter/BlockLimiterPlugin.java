/*
 * Caps how many blocks of the configured materials each player may place in the configured worlds.
 * Each placement is tracked by world, coordinates and material, so a later break or explosion of
 * that block gives the player's slot back. Settings come from config.yml through loadSettings.
 * Placements persist in data.yml: loadData reads them, and saveDataFile rewrites the whole file
 * after every tracked placement or removal and on disable. The owners map is the record of
 * placements; counts is rebuilt from it on load and then updated step by step by onBlockPlace and
 * handleRemoval.
 */
package net.ralrerio.blocklimiter;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class BlockLimiterPlugin extends JavaPlugin implements Listener {

    /**
     * Because material is part of equality, a removal only frees a slot if the block still has the
     * type it was placed as.
     */
    private static final class BlockKey {
        private final String world;
        private final int x;
        private final int y;
        private final int z;
        private final Material material;

        private BlockKey(String world, int x, int y, int z, Material material) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.material = material;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BlockKey key)) return false;
            return x == key.x && y == key.y && z == key.z
                    && Objects.equals(world, key.world)
                    && material == key.material;
        }

        @Override
        public int hashCode() {
            return Objects.hash(world, x, y, z, material);
        }
    }

    /**
     * Number of tracked placements per player; a missing entry means zero, since handleRemoval
     * deletes the entry instead of storing 0.
     */
    private final Map<UUID, Integer> counts = new ConcurrentHashMap<>();
    /**
     * Maps each tracked block to the UUID of the player who placed it.
     */
    private final Map<BlockKey, UUID> owners = new ConcurrentHashMap<>();

    /**
     * World names are matched exactly and case-sensitively against World.getName().
     */
    private final Set<String> enabledWorlds = new HashSet<>();
    private final Set<Material> limitedMaterials = EnumSet.noneOf(Material.class);

    /**
     * Only a default; loadSettings overwrites it with a value of at least 1.
     */
    private int limit = 5;
    /**
     * %limit% and %world% are substituted in onBlockPlace, and &-codes are converted by color.
     */
    private String message = "&7You can only place &e%limit% &7blocks in &a%world%.";

    private File dataFile;
    private YamlConfiguration dataConfig;

    @Override
    public void onEnable() {
        try {
            // Runs before loadSettings so a config.yml exists on first start.
            saveDefaultConfig();
            loadSettings();
            loadData();
            // Listeners are registered only after settings and data are loaded.
            Bukkit.getPluginManager().registerEvents(this, this);
            getLogger().info("BlockLimiter enabled. Worlds=" + enabledWorlds
                    + ", materials=" + limitedMaterials
                    + ", limit=" + limit);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to enable BlockLimiter cleanly.", e);
            // Logged and rethrown so the server still sees the enable as failed.
            throw e;
        }
    }

    @Override
    public void onDisable() {
        saveDataFile();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Compares the alias typed, not the command's name, so any other alias returns false,
        // which Bukkit answers by showing the usage.
        if (!"blocklimiter".equalsIgnoreCase(label)) {
            return false;
        }

        if (args.length == 1 && "reload".equalsIgnoreCase(args[0])) {
            // Either the permission or operator status is enough.
            if (!sender.hasPermission("blocklimiter.reload") && !sender.isOp()) {
                sender.sendMessage(color("&cYou do not have permission."));
                return true;
            }

            try {
                loadSettings();
                // loadData clears both maps and rebuilds them from data.yml, which holds whatever
                // saveDataFile last wrote.
                loadData();
                sender.sendMessage(color("&aBlockLimiter reloaded."));
            } catch (Exception e) {
                sender.sendMessage(color("&cBlockLimiter reload failed. Check console."));
                getLogger().log(Level.SEVERE, "Reload failed", e);
            }
            return true;
        }

        sender.sendMessage(color("&eUsage: /blocklimiter reload"));
        return true;
    }

    private void loadSettings() {
        reloadConfig();
        FileConfiguration config = getConfig();

        enabledWorlds.clear();
        for (String world : config.getStringList("enabled-worlds")) {
            if (world != null && !world.isBlank()) {
                enabledWorlds.add(world.trim());
            }
        }

        limitedMaterials.clear();
        for (String entry : config.getStringList("limited-materials")) {
            addMaterialEntry(entry);
        }

        // With an empty set nothing is limited, since both handlers return before touching any
        // state.
        if (limitedMaterials.isEmpty()) {
            getLogger().warning("No valid limited materials were found in config.yml.");
        }

        // A missing key gives 5; zero or a negative value is raised to 1.
        limit = Math.max(1, config.getInt("limit", 5));
        message = config.getString("message", "&7You can only place &e%limit% &7blocks in &a%world%.");
    }

    private void addMaterialEntry(String entry) {
        if (entry == null || entry.isBlank()) {
            return;
        }

        // Upper-casing with Locale.ROOT lets "oak_log" match OAK_LOG regardless of the server's
        // locale.
        String value = entry.trim().toUpperCase(Locale.ROOT);

        if (value.contains("*")) {
            // "*" matches any sequence of characters in the material name
            Pattern pattern = Pattern.compile(value.replace("*", ".*"));
            int matches = 0;
            for (Material material : Material.values()) {
                if (pattern.matcher(material.name()).matches()) {
                    limitedMaterials.add(material);
                    matches++;
                }
            }
            if (matches == 0) {
                getLogger().warning("Wildcard material entry matched nothing: " + entry);
            }
            return;
        }

        try {
            limitedMaterials.add(Material.valueOf(value));
        } catch (IllegalArgumentException ignored) {
            getLogger().warning("Invalid material in config.yml: " + entry);
        }
    }

    private void loadData() {
        counts.clear();
        owners.clear();

        // A failed mkdirs is only logged; loading then proceeds with whatever loadConfiguration
        // returns for the file.
        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            getLogger().warning("Could not create plugin data folder.");
        }

        dataFile = new File(getDataFolder(), "data.yml");
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        if (!dataConfig.isConfigurationSection("placements")) {
            return;
        }

        ConfigurationSection placementsSection = dataConfig.getConfigurationSection("placements");
        if (placementsSection == null) {
            return;
        }

        // Only the direct children are read, which are the numeric indexes written by
        // saveDataFile.
        for (String key : placementsSection.getKeys(false)) {
            String base = "placements." + key;
            String ownerRaw = dataConfig.getString(base + ".owner");
            String world = dataConfig.getString(base + ".world");
            String materialRaw = dataConfig.getString(base + ".material");
            // getInt yields 0 for a missing coordinate, so such entries load at 0 instead of being
            // skipped.
            int x = dataConfig.getInt(base + ".x");
            int y = dataConfig.getInt(base + ".y");
            int z = dataConfig.getInt(base + ".z");

            if (ownerRaw == null || world == null || materialRaw == null) {
                continue;
            }

            try {
                UUID owner = UUID.fromString(ownerRaw);
                // The name is not upper-cased, because saveDataFile writes Material.name().
                // Entries are kept even if their world or material is no longer configured, and
                // they still count toward the owner's total.
                Material material = Material.valueOf(materialRaw);
                BlockKey blockKey = new BlockKey(world, x, y, z, material);
                owners.put(blockKey, owner);
                counts.merge(owner, 1, Integer::sum);
            } catch (IllegalArgumentException ignored) {
                getLogger().warning("Skipping invalid placement entry: " + base);
            }
        }
    }

    private void saveDataFile() {
        // These fallbacks let onDisable save even if loadData never ran, for example after a
        // failed enable.
        if (dataFile == null) {
            dataFile = new File(getDataFolder(), "data.yml");
        }
        if (dataConfig == null) {
            dataConfig = new YamlConfiguration();
        }

        // Clearing the section first drops released placements; the indexes are renumbered from 0
        // on every save.
        dataConfig.set("placements", null);

        int index = 0;
        for (Map.Entry<BlockKey, UUID> entry : owners.entrySet()) {
            BlockKey key = entry.getKey();
            UUID owner = entry.getValue();
            String base = "placements." + (index++);
            dataConfig.set(base + ".owner", owner.toString());
            dataConfig.set(base + ".world", key.world);
            dataConfig.set(base + ".x", key.x);
            dataConfig.set(base + ".y", key.y);
            dataConfig.set(base + ".z", key.z);
            dataConfig.set(base + ".material", key.material.name());
        }

        try {
            // Writes the whole file synchronously on each call, so its cost grows with the number
            // of tracked placements.
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save data.yml", e);
        }
    }

    /**
     * HIGHEST runs after lower-priority handlers, and ignoreCancelled skips placements already
     * cancelled, so only placements still going ahead are counted.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        World world = block.getWorld();
        if (world == null || !enabledWorlds.contains(world.getName())) {
            return;
        }

        Material placedType = block.getType();

        if (!limitedMaterials.contains(placedType)) {
            return;
        }

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        int current = counts.getOrDefault(uuid, 0);

        // With limit 5, placements at counts 0 to 4 succeed and the sixth is refused at count 5.
        // Using >= also refuses players whose count is above a lowered limit.
        if (current >= limit) {
            event.setCancelled(true);
            player.sendMessage(color(message
                    .replace("%limit%", String.valueOf(limit))
                    .replace("%world%", world.getName())));
            return;
        }

        BlockKey key = new BlockKey(world.getName(), block.getX(), block.getY(), block.getZ(), placedType);
        owners.put(key, uuid);
        counts.put(uuid, current + 1);
        saveDataFile();
    }

    /**
     * MONITOR with ignoreCancelled frees slots only for breaks that actually go through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        handleRemoval(event.getBlock());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        if (event.blockList() == null) {
            return;
        }
        for (Block block : event.blockList()) {
            handleRemoval(block);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        if (event.blockList() == null) {
            return;
        }
        for (Block block : event.blockList()) {
            handleRemoval(block);
        }
    }

    private void handleRemoval(Block block) {
        World world = block.getWorld();
        if (world == null || !enabledWorlds.contains(world.getName())) {
            return;
        }

        // The block's type at removal time must equal the type stored at placement for the key to
        // match.
        Material material = block.getType();
        if (!limitedMaterials.contains(material)) {
            return;
        }

        BlockKey key = new BlockKey(world.getName(), block.getX(), block.getY(), block.getZ(), material);
        UUID owner = owners.remove(key);
        if (owner == null) {
            return;
        }

        // Drop the entry entirely once the count would reach zero
        counts.compute(owner, (uuid, count) -> {
            // A null count occurs when an owner is recorded without a count entry; returning null
            // keeps the key absent.
            if (count == null || count <= 1) {
                return null;
            }
            return count - 1;
        });
        saveDataFile();
    }

    private String color(String input) {
        // § is the formatting prefix Minecraft uses in chat text; a null input gives an empty
        // string.
        return input == null ? "" : input.replace('&', '§');
    }
}
