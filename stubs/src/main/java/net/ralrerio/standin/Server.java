// Stand-in for a Minecraft server: loads plugins/*.jar, turns console lines into events and commands.
package net.ralrerio.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final File folder;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
            Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
            Class<?> main = loader.loadClass((String) description.get("main"));
            server.enable((JavaPlugin) main.getDeclaredConstructor().newInstance(), (String) description.get("name"));
        }
        new BufferedReader(new InputStreamReader(System.in)).lines()
                .takeWhile(line -> !line.trim().equals("stop")).forEach(server::run);
        server.stop();
    }

    public void enable(JavaPlugin plugin, String name) {
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }
        };
        plugin.init(new File(folder, "plugins/" + name), logger);
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void stop() {
        plugins.forEach(Bukkit.getPluginManager()::disablePlugin);
    }

    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "place" -> {
                    BlockPlaceEvent event = new BlockPlaceEvent(blocks(words[2], words, 3).get(0), player(words[1]));
                    Bukkit.getPluginManager().callEvent(event);
                    out.println(event.isCancelled() ? "cancelled" : "placed");
                }
                // Bukkit's BlockBreakEvent also carries the breaking player, but this stub event
                // holds only the block.
                case "break" -> Bukkit.getPluginManager().callEvent(new BlockBreakEvent(blocks(words[2], words, 3).get(0)));
                case "explode" -> Bukkit.getPluginManager().callEvent(new EntityExplodeEvent(blocks(words[1], words, 2)));
                case "blockexplode" -> Bukkit.getPluginManager().callEvent(new BlockExplodeEvent(blocks(words[1], words, 2)));
                case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                default -> command(player(null), words);
            }
        } catch (Exception e) {
            out.println("Cannot run '" + line + "': " + e);
        }
    }

    private void command(CommandSender sender, String[] words) {
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : plugins) {
            if (plugin.onCommand(sender, new Command(), words[0], args)) {
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    // From words[i] on: x, y, z, material, and again
    private static List<Block> blocks(String world, String[] words, int i) {
        List<Block> blocks = new ArrayList<>();
        for (; i < words.length; i += 4) {
            blocks.add(new Block(() -> world, Integer.parseInt(words[i]), Integer.parseInt(words[i + 1]),
                    Integer.parseInt(words[i + 2]), Material.valueOf(words[i + 3])));
        }
        return blocks;
    }

    // The UUID comes from the name, as offline-mode servers do; null is the console
    private Player player(String name) {
        return new Player() {
            @Override
            public UUID getUniqueId() {
                return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
            }

            @Override
            public void sendMessage(String message) {
                out.println(name == null ? message : "[" + name + "] " + message);
            }

            // Every named player is refused every permission and is not an op, while the console
            // (null name) has all. On a real server a player's permissions and op status depend on
            // the server's setup.
            @Override
            public boolean hasPermission(String permission) {
                return name == null;
            }

            @Override
            public boolean isOp() {
                return name == null;
            }
        };
    }
}
