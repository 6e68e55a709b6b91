/*
 * Drives BlockLimiterPlugin through Server with console lines and compares everything printed.
 * start enables the plugin on a fresh Server over the temporary folder. run feeds lines, then
 * returns and clears the output gathered since its last call. The plugin is disabled after each
 * test. By default each player may place 5 blocks of the listed materials in each enabled world.
 */
package net.ralrerio.blocklimiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.ralrerio.standin.Server;

final class BlockLimiterPluginTest {
    /**
     * What one refused placement prints. The limit is its only '5', which lets the reload test
     * swap in 3.
     */
    private static final String FULL = "[alex] §7You can only place §e5 §7blocks in §aworld.\ncancelled\n";

    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private Path file(String name) {
        return new File(folder, "plugins/BlockLimiter/" + name).toPath();
    }

    private String start() {
        server = new Server(folder, new PrintStream(out));
        server.enable(new BlockLimiterPlugin(), "BlockLimiter");
        return run();
    }

    private String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        String printed = out.toString();
        out.reset();
        return printed;
    }

    private String place(int from, int to) {
        // The upper bound is exclusive: place(0, 6) is six HOPPER placements by alex at x = 0 to
        // 5.
        return run(IntStream.range(from, to).mapToObj(x -> "place alex world " + x + " 0 0 HOPPER").toArray(String[]::new));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void startWritesTheDefaultConfigAndLogsTheSettings() {
        assertEquals("[INFO] BlockLimiter enabled. Worlds=[world], "
                + "materials=[OAK_LOG, BIRCH_LOG, SPRUCE_LOG, HOPPER, SPAWNER], limit=5\n", start());
    }

    @Test
    void placementOverTheLimitIsCancelledWithTheMessage() {
        start();
        assertEquals("placed\n".repeat(5) + FULL, place(0, 6));
        // Another world, an unlisted material and another player each fall outside alex's count.
        assertEquals("placed\n".repeat(3), run("place alex world_nether 9 0 0 HOPPER",
                "place alex world 9 0 0 STONE", "place bob world 9 0 0 HOPPER"));
    }

    @Test
    void breakingATrackedBlockByAnyoneFreesTheOwnersSlot() {
        start();
        place(0, 5);
        // The second break finds the block untracked and frees nothing
        run("break bob world 0 0 0 HOPPER", "break bob world 0 0 0 HOPPER");
        // One slot was freed, so x = 5 fits and x = 6 is refused.
        assertEquals("placed\n" + FULL, place(5, 7));
    }

    @Test
    void explosionsFreeTheirBlocksSlots() {
        start();
        place(0, 5);
        run("explode world 0 0 0 HOPPER 1 0 0 HOPPER", "blockexplode world 2 0 0 HOPPER");
        // Three hoppers destroyed free three slots, so x = 5 to 7 fit and x = 8 is refused.
        assertEquals("placed\n".repeat(3) + FULL, place(5, 9));
    }

    @Test
    void placementsPersistAcrossARestart() throws IOException {
        start();
        place(0, 4);
        assertTrue(Files.readString(file("data.yml")).contains("x: 3"));
        // The plug-in manager is one static instance shared by all Servers, so the old plugin is
        // disabled before the restart.
        server.stop();
        start();
        assertEquals("placed\n" + FULL, place(4, 6));
    }

    @Test
    void reloadNeedsThePermissionRereadsTheConfigAndKeepsTheCounts() throws IOException {
        start();
        place(0, 2);
        Files.writeString(file("config.yml"), "enabled-worlds: [world]\nlimited-materials: [HOPPER]\nlimit: 3");
        // Named players lack every permission in this Server, so alex is refused, and the
        // console's unknown subcommand gets the usage.
        assertEquals("[alex] §cYou do not have permission.\n§eUsage: /blocklimiter reload\n"
                + "§aBlockLimiter reloaded.\n", run("as alex blocklimiter reload", "blocklimiter now", "blocklimiter reload"));
        // The two earlier placements count against the new limit of 3, so x = 2 fits and x = 3 is
        // refused.
        assertEquals("placed\n" + FULL.replace('5', '3'), place(2, 4));
    }

    @Test
    void materialListTakesWildcardsWarnsOfWhatMatchesNothingAndLimitIsAtLeastOne() throws IOException {
        start();
        Files.writeString(file("config.yml"), "limited-materials: [NOPE, '*_WOOL', '*_LOG']\nlimit: 0");
        // Restart so the edited config is read at enable. With no enabled-worlds key Worlds is
        // empty, and limit 0 becomes 1.
        server.stop();
        assertEquals("[WARNING] Invalid material in config.yml: NOPE\n"
                + "[WARNING] Wildcard material entry matched nothing: *_WOOL\n"
                + "[INFO] BlockLimiter enabled. Worlds=[], materials=[OAK_LOG, BIRCH_LOG, SPRUCE_LOG], limit=1\n",
                start());
        Files.writeString(file("config.yml"), "limited-materials: []");
        assertTrue(run("blocklimiter reload").startsWith("[WARNING] No valid limited materials"));
    }
}
