/*
 * Each test writes a usercache.json and one stats file per UUID into a temporary folder, starts a
 * console on that folder, and compares the exact text the console prints with the expected text.
 * Commands and kill lines go through handle, and ticks go through tick. Some tests post events
 * straight onto the Forge bus. The mod is constructed once for the whole class, and start resets
 * its settings with a config command.
 */
package net.fenratra.TesteModLeaderBoard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Drives the mod through the stand-in server console, as the start does.
class TesteModLeaderBoardTest {
    /**
     * UUID.fromString accepts short forms, so 0-0-0-0-1 is 00000000-0000-0000-0000-000000000001,
     * and the stats files are named with these short forms.
     */
    static final String NAMES = "[{\"uuid\":\"0-0-0-0-1\",\"name\":\"Alex\"},{\"uuid\":\"0-0-0-0-2\",\"name\":\"Steve\"},{\"uuid\":\"0-0-0-0-3\",\"name\":\"Kai\"}]";
    /**
     * This is the reply for the Top 10 and 5 seconds that start sets.
     */
    static final String SHOWN = "Leaderboard (Top 10) displayed for 5 seconds.";
    @TempDir Path dir;
    final List<String> out = new ArrayList<>();
    Main console;

    @BeforeAll
    static void loadModOnce() throws Exception {
        // The buses are static, so loading the mod once serves every test.
        Main.loadMod(TesteModLeaderBoard.class.getName());
    }

    // stats: uuid, file content, ...
    void start(String usercache, String... stats) throws Exception {
        Files.createDirectories(dir.resolve("world/stats"));
        Files.writeString(dir.resolve("usercache.json"), usercache);
        // Stats come in pairs of UUID and content, so an odd count runs past the end of the array.
        for (int i = 0; i < stats.length; i += 2) Files.writeString(dir.resolve("world/stats/" + stats[i] + ".json"), stats[i + 1]);
        // The files must exist before this line, because the constructor posts the server-starting
        // event.
        console = new Main(dir, out::add);
        run("deathleaderboard config 10 5"); // the settings are statics that outlive a test
    }

    static String deaths(Object value) {
        return "{\"stats\":{\"minecraft:custom\":{\"minecraft:deaths\":" + value + "}}}";
    }

    String run(String line) {
        out.clear();
        console.handle(line);
        return String.join("\n", out);
    }

    String ticks(int count) {
        out.clear();
        for (int i = 0; i < count; i++) console.tick();
        return String.join("\n", out);
    }

    @Test
    void deathsAndNamesLoadedAtStartAreShownByDeathsWithAnAnswer() throws Exception {
        start(NAMES, "0-0-0-0-1", deaths(3), "0-0-0-0-2", deaths(7), "0-0-0-0-3", deaths(5));
        assertEquals("[sidebar] Deaths\n  Steve: 7\n  Kai: 5\n  Alex: 3\n" + SHOWN, run("deathleaderboard"));
    }

    @Test
    void configAppliesTheNewTopAtOnce() throws Exception {
        start(NAMES, "0-0-0-0-1", deaths(3), "0-0-0-0-2", deaths(7));
        assertEquals("Configuration updated: Top 1, display time 2 seconds.\n[sidebar] Deaths\n  Steve: 7",
            run("deathleaderboard config 1 2"));
    }

    @Test
    void deathIsCountedAndShown() throws Exception {
        start(NAMES, "0-0-0-0-1", deaths(3), "0-0-0-0-2", deaths(7));
        // Zed has no usercache entry, so uuidOf falls back to the offline UUID and Zed enters the
        // board with 1 death.
        run("kill Zed");
        // The expected text is the sidebar print from setDisplayObjective, not a command reply.
        assertEquals("[sidebar] Deaths\n  Steve: 7\n  Alex: 4\n  Zed: 1", run("kill Alex"));
    }

    @Test
    void unreadableStatsAndUsercacheEntriesAreSkipped() throws Exception {
        // Only Alex's cache entry has both a usable uuid and a name. Among the stats, only
        // 0-0-0-0-1 and 0-0-0-0-4 hold a numeric death count, and 0-0-0-0-4 is shown by its full
        // UUID.
        start("[{\"name\":\"Ghost\"},{\"uuid\":\"0-0-0-0-4\"},{\"uuid\":\"bad\",\"name\":\"Bad\"},{\"uuid\":\"0-0-0-0-1\",\"name\":\"Alex\"}]",
            "not-a-uuid", deaths(9), "0-0-0-0-2", "{\"stats\":{}}", "0-0-0-0-3", "[1]", "0-0-0-0-5", deaths("\"x\""),
            "0-0-0-0-1", deaths(3), "0-0-0-0-4", deaths(2));
        assertEquals("[sidebar] Deaths\n  Alex: 3\n  00000000-0000-0000-0000-000000000004: 2\n" + SHOWN, run("deathleaderboard"));
    }

    @Test
    void outOfRangeConfigIsRejectedAndChangesNothing() throws Exception {
        start(NAMES);
        // The replies go unchecked; the assertion below shows that Top 10 and 5 seconds still
        // hold.
        run("deathleaderboard config 0 2");
        run("deathleaderboard config 1 61");
        assertEquals("[sidebar] Deaths\n" + SHOWN, run("deathleaderboard"));
    }

    @Test
    void playerOutOfTheTopLeavesNoLine() throws Exception {
        start(NAMES, "0-0-0-0-1", deaths(2), "0-0-0-0-2", deaths(1));
        run("deathleaderboard config 1 5");
        run("kill Steve");
        // With Top 1, Alex 2 leads Steve 1. The first kill ties them at 2, and the second gives
        // Steve 3, so Alex's line goes.
        assertEquals("[sidebar] Deaths\n  Steve: 3", run("kill Steve"));
    }

    @Test
    void sidebarHidesAfterSecondsTimesTwentyEndTicksCountedAfresh() throws Exception {
        start(NAMES);
        run("deathleaderboard");
        // Only END ticks count, so these START-only ticks must not hide the sidebar.
        for (int i = 0; i < 100; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        ticks(60);
        run("deathleaderboard");
        // At 5 seconds, 100 END ticks are needed. Showing the board again after 60 ticks restarts
        // the count, so 99 ticks stay silent and the 100th hides it.
        assertEquals("", ticks(99));
        assertEquals("[sidebar hidden]", ticks(1));
    }

    /**
     * A LivingEntity that is not a Player.
     */
    record Animal(UUID getUUID, Level level, MinecraftServer getServer) implements LivingEntity {}

    @Test
    void deathsOfNonPlayersOrOnTheClientAreNotCounted() throws Exception {
        start(NAMES, "0-0-0-0-1", deaths(3));
        UUID alex = UUID.fromString("0-0-0-0-1");
        // The animal carries Alex's UUID on the server side, and the player is on the client side;
        // neither death may count.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(new Animal(alex, new Level(false), console.server)));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(new Player("Alex", alex, new Level(true), console.server)));
        assertEquals("[sidebar] Deaths\n  Alex: 3\n" + SHOWN, run("deathleaderboard"));
    }
}
