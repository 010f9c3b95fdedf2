// Stand-in for a dedicated server's console: loads the mod as Forge would, ticks, fires its events and takes typed commands.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Main {
    private final Path folder;
    private final Consumer<String> console;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public final MinecraftServer server;

    /** Once per JVM, as in Forge: constructs the @Mod class and posts the common setup. */
    public static void loadMod(String modClass) throws ReflectiveOperationException {
        Class.forName(modClass).getConstructor().newInstance();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
    }

    /** Starts a server on <folder>/world; replies and sidebar changes go to the console. */
    public Main(Path folder, Consumer<String> console) {
        this.folder = folder;
        this.console = console;
        server = new MinecraftServer(folder.resolve("world"), new Scoreboard() {
            @Override
            public void setDisplayObjective(DisplaySlot slot, Objective objective) {
                console.accept(sidebar(objective));
            }
        });
        ServerLifecycleHooks.currentServer = server;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    /** The sidebar as a player sees it: the title, then its lines, highest score first, ties by name. */
    private static String sidebar(Objective objective) {
        if (objective == null) return "[sidebar hidden]";
        StringBuilder text = new StringBuilder("[sidebar] " + objective.getDisplayName().text());
        objective.scores().entrySet().stream()
            .sorted(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()))
            .forEach(line -> text.append("\n  ").append(line.getKey()).append(": ").append(line.getValue()));
        return text.toString();
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Runs one console line; false once it is "stop". */
    public boolean handle(String line) {
        if (line.equals("stop")) return false;
        if (line.startsWith("kill ")) {
            String name = line.substring(5).trim();
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(new Player(name, uuidOf(name), new Level(false), server)));
        } else if (!line.isBlank()) {
            try {
                dispatcher.execute(line, new CommandSourceStack(server, 4, console));
            } catch (IllegalArgumentException rejected) {
                console.accept(rejected.getMessage());
            }
        }
        return true;
    }

    /** The UUID usercache.json gives for the name, else the offline-mode one. */
    private UUID uuidOf(String name) {
        try (var reader = Files.newBufferedReader(folder.resolve("usercache.json"))) {
            for (var entry : JsonParser.parseReader(reader).getAsJsonArray()) {
                if (name.equalsIgnoreCase(entry.getAsJsonObject().get("name").getAsString())) {
                    return UUID.fromString(entry.getAsJsonObject().get("uuid").getAsString());
                }
            }
        } catch (Exception noUsableEntry) {
        }
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Arguments: the server folder and the @Mod class. Ticks 20 times a second; typed lines run between ticks. */
    public static void main(String[] args) throws Exception {
        loadMod(args[1]);
        Main main = new Main(Path.of(args[0]), System.out::println);
        var lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> lines.add(line.trim()));
            lines.add("stop"); // the end of input stops the server too
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            main.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (!main.handle(line)) return;
            }
            Thread.sleep(50);
        }
    }
}
