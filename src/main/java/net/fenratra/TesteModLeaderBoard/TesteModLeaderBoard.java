/*
 * Keeps a per-player death count in memory and shows the highest counts in the scoreboard sidebar
 * for a few seconds. On server start, names come from usercache.json and death totals come from
 * the world's stats folder, and the sidebar objective is recreated. A player death, the bare
 * command or the config subcommand each call showLeaderboardFor, which rebuilds the objective from
 * the two caches, displays it and arms a tick countdown. The server tick handler counts that down
 * and clears the sidebar slot when it reaches zero. The static caches and settings are shared by
 * all of these handlers.
 */
package net.fenratra.TesteModLeaderBoard;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

@Mod(TesteModLeaderBoard.MOD_ID)
public class TesteModLeaderBoard {

    /**
     * The command root in onRegisterCommands spells out the same text separately, so renaming one
     * does not rename the other.
     */
    public static final String MOD_ID = "deathleaderboard";
    public static final Logger LOGGER = LogUtils.getLogger();

    // Objective usado para exibir o ranking no sidebar
    private static final String TOP_OBJECTIVE_ID = "deaths_top";

    // Configurações via comando
    private static int TOP_N = 10;
    /**
     * TOP_N and SHOW_SECONDS change only through the config subcommand and are not saved, so each
     * start of the mod begins at 10 entries and 5 seconds.
     */
    private static int SHOW_SECONDS = 5;

    // Contador de ticks restantes para esconder o sidebar
    private static int ticksRemaining = 0;
    
    // cache: UUID -> mortes (carregado do /world/stats)
    private static final Map<UUID, Integer> deathCounts = new HashMap<>();

    // cache: UUID -> nome (resolvido via usercache.json)
    private static final Map<UUID, String> uuidToName = new HashMap<>();

    public TesteModLeaderBoard() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.addListener(this::commonSetup);

        MinecraftForge.EVENT_BUS.register(this);

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {}

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {}
    }
    
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        MinecraftServer server = event.getServer();

        // 1) carrega nomes dinamicamente
        uuidToName.clear();
        // Names and deaths are loaded separately. A UUID missing from usercache is shown as its
        // UUID string until that player dies.
        uuidToName.putAll(loadUsercacheUuidToName(server));

        // 2) carrega mortes do servidor (/world/stats)
        deathCounts.clear();
        // Clearing before putAll makes a second server start in the same process begin from the
        // disk totals instead of adding to the old counts.
        deathCounts.putAll(loadDeathsFromStatsFolder(server));

        // recria o objective na inicialização
        recreateTopObjective(server);

        // The count is the number of stats files that yielded a deaths value, not the number of
        // names loaded.
        LOGGER.info("Death leaderboard initialized. Loaded stats for {} players.", deathCounts.size());
    }


    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("deathleaderboard")
                .requires(src -> src.hasPermission(0))
                .executes(ctx -> {
                    // The sidebar is shown before the reply is sent, so the reply reports the
                    // TOP_N and SHOW_SECONDS values that were just used.
                    showLeaderboardFor(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(() ->
                        Component.literal("Leaderboard (Top " + TOP_N + ") displayed for " + SHOW_SECONDS + " seconds."
                    ), false);
                    return 1;
                })
                .then(Commands.literal("config")
                    .then(Commands.argument("top", IntegerArgumentType.integer(1, 15))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 60))
                            .executes(ctx -> {
                                // Brigadier rejects values outside 1–15 and 1–60 before this runs,
                                // so TOP_N and SHOW_SECONDS stay in those ranges.
                                TOP_N = IntegerArgumentType.getInteger(ctx, "top");
                                SHOW_SECONDS = IntegerArgumentType.getInteger(ctx, "seconds");
                                ctx.getSource().sendSuccess(() ->
                                    Component.literal("Configuration updated: Top " + TOP_N + ", display time " + SHOW_SECONDS + " seconds."), false);
                                showLeaderboardFor(ctx.getSource().getServer());
                                return 1;
                            }))))
        );
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Only players are counted; deaths of other living entities return here.
        if (!(event.getEntity() instanceof Player player)) return;
        // Counting happens on the logical server only, so a death is not counted a second time on
        // the client side.
        if (player.level().isClientSide) return;

        UUID uuid = player.getUUID();

        // atualiza o contador de mortes em memória
        deathCounts.put(uuid, deathCounts.getOrDefault(uuid, 0) + 1);
        // Storing the live scoreboard name makes a player absent from usercache.json show by name
        // after their first death instead of by UUID.
        uuidToName.put(uuid, player.getScoreboardName());

        // mostra o ranking atualizado
        MinecraftServer server = player.getServer();
        if (server == null) return;
        
        showLeaderboardFor(server);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase makes the countdown drop by one per server tick, not two.
        if (event.phase != TickEvent.Phase.END) return;
        // Zero means nothing is being shown, so the sidebar slot is left alone and objectives that
        // other code shows there are not cleared each tick.
        if (ticksRemaining <= 0) return;

        ticksRemaining--;
        // With SHOW_SECONDS 5 the counter starts at 100 and the slot is cleared on the 100th tick,
        // about 5 seconds at 20 ticks per second; a new show resets the counter and extends the
        // display.
        if (ticksRemaining == 0) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                // Esconde o sidebar (o objective e os scores continuam salvos,
                // sem reiniciar/zerar nada)
                server.getScoreboard().setDisplayObjective(DisplaySlot.SIDEBAR, null);
            }
        }
    }

    // ==================== Ranking / Objective ====================

    private static void showLeaderboardFor(MinecraftServer server) {
        // Starting from a fresh objective drops players who were shown before but have since
        // fallen out of the top N.
        Objective top = recreateTopObjective(server);
        fillTopObjective(server, top);

        server.getScoreboard().setDisplayObjective(DisplaySlot.SIDEBAR, top);
        // Ticks are seconds times 20, the normal server tick rate.
        ticksRemaining = SHOW_SECONDS * 20;
    }

    private static void fillTopObjective(MinecraftServer server, Objective top) {
        Scoreboard sb = server.getScoreboard();

        // pega todos os jogadores com mortes registradas
        List<Map.Entry<UUID, Integer>> entries = new ArrayList<>(deathCounts.entrySet());
        // Sorting is descending by deaths; equal counts keep HashMap iteration order, so the order
        // among ties is not fixed.
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue())); // desc

        int count = 0;
        for (var e : entries) {
            // With 12 recorded players and TOP_N 10, the first 10 sorted entries are written and
            // the rest are skipped.
            if (count >= TOP_N) break;

            UUID uuid = e.getKey();
            int deaths = e.getValue();

            // An unknown UUID falls back to its 36-character string form.
            String name = uuidToName.getOrDefault(uuid, uuid.toString());
            if (name.length() > 40) name = name.substring(0, 40);

            // Holders are keyed by name, so two UUIDs with the same name share one line; the later
            // entry has fewer or equal deaths and overwrites the score, and both still use up a
            // slot of TOP_N.
            sb.getOrCreatePlayerScore(ScoreHolder.forNameOnly(name), top).set(deaths);
            count++;
        }
    }

    private static Objective recreateTopObjective(MinecraftServer server) {
        Scoreboard sb = server.getScoreboard();

        // Removing and then adding gives an empty objective on every call, so no score from an
        // earlier fill survives.
        Objective existing = sb.getObjective(TOP_OBJECTIVE_ID);
        if (existing != null) sb.removeObjective(existing);

        // DUMMY criteria means vanilla never changes these scores on its own; fillTopObjective is
        // what sets them.
        return sb.addObjective(
            TOP_OBJECTIVE_ID,
            ObjectiveCriteria.DUMMY,
            Component.literal("Deaths"),
            ObjectiveCriteria.RenderType.INTEGER,
            false,
            null
        );
    }

    // ==================== Nomes (usercache.json) e mortes (/world/stats) ====================

    private static Map<UUID, String> loadUsercacheUuidToName(MinecraftServer server) {
        Map<UUID, String> map = new HashMap<>();

        // Tentamos localizar o usercache.json na pasta acima do world path.
        Path worldRoot = server.getWorldPath(LevelResource.ROOT);
        // getParent is null when the world path has no parent, in which case the process working
        // directory is tried instead.
        Path serverRootGuess = worldRoot.getParent();
        Path usercache = (serverRootGuess != null) ? serverRootGuess.resolve("usercache.json") : Path.of("usercache.json");

        // Fallback: tenta na pasta de trabalho do processo
        if (!Files.exists(usercache)) {
            usercache = Path.of("usercache.json");
        }
        if (!Files.exists(usercache)) {
            LOGGER.warn("usercache.json not found. Some offline players will be displayed using their UUID.");
            return map;
        }

        try (Reader reader = Files.newBufferedReader(usercache, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            // A file whose top level is not an array yields an empty map and no warning.
            if (!parsed.isJsonArray()) return map;

            for (JsonElement el : parsed.getAsJsonArray()) {
                if (!el.isJsonObject()) continue;
                JsonObject obj = el.getAsJsonObject();
                // Entries that lack either field are skipped rather than failing the whole file.
                if (!obj.has("uuid") || !obj.has("name")) continue;

                String uuidStr = obj.get("uuid").getAsString();
                String name = obj.get("name").getAsString();

                // A malformed UUID string skips only that entry; a repeated UUID keeps the name
                // from its last entry.
                try {
                    map.put(UUID.fromString(uuidStr), name);
                } catch (Exception ignored) {}
            }

        } catch (Exception e) {
            // The map is declared outside the try, so entries read before a failure are still
            // returned.
            LOGGER.warn("Failed to read usercache.json. Some offline players will be displayed using their UUID.", e);
        }

        return map;
    }


    private static Map<UUID, Integer> loadDeathsFromStatsFolder(MinecraftServer server) {
        Map<UUID, Integer> map = new HashMap<>();

        try {
            Path worldRoot = server.getWorldPath(LevelResource.ROOT); // .../world
            Path statsDir = worldRoot.resolve("stats");

            if (!Files.isDirectory(statsDir)) {
                LOGGER.warn("Stats folder not found: {}", statsDir);
                return map;
            }

            // The glob matches only names ending in .json, so every name has at least those five
            // characters to strip.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(statsDir, "*.json")) {
                for (Path statFile : stream) {
                    String filename = statFile.getFileName().toString(); // <uuid>.json
                    // For a file named 0000-x.json, removing the last five characters leaves
                    // 0000-x, which UUID.fromString rejects, so the file is skipped.
                    String uuidStr = filename.substring(0, filename.length() - 5);

                    UUID uuid;
                    try {
                        uuid = UUID.fromString(uuidStr);
                    } catch (IllegalArgumentException ex) {
                        continue; // arquivo não corresponde a UUID
                    }

                    // Files without a deaths value are left out, so players who never died have no
                    // entry and do not appear in the ranking.
                    Integer deaths = readDeathsFromStatsJson(statFile);
                    if (deaths == null) continue;

                    map.put(uuid, deaths);
                }
            }

        } catch (Exception e) {
            // Any failure while listing the folder is logged, and the entries read up to that
            // point are still returned.
            LOGGER.error("Failed to load death statistics from stats folder.", e);
        }

        return map;
    }

    /**
     * Lê o formato:
     * - { "stats": { "minecraft:custom": { "minecraft:deaths": X } } }
     * Retorna null se o valor não existir ou o arquivo não puder ser lido.
     */
    private static Integer readDeathsFromStatsJson(Path statFile) {
        try (Reader reader = Files.newBufferedReader(statFile, StandardCharsets.UTF_8)) {
            // A root that is not a JSON object throws here and ends in the catch, which returns
            // null.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            // Gson returns null for a missing member and throws when the member is not an object;
            // both cases lead to null.
            JsonObject stats = root.getAsJsonObject("stats");
            if (stats == null) return null;

            JsonObject custom = stats.getAsJsonObject("minecraft:custom");
            if (custom == null) return null;

            JsonElement deathsEl = custom.get("minecraft:deaths");
            if (deathsEl == null || !deathsEl.isJsonPrimitive()) return null;

            // A primitive that is not numeric makes getAsInt throw, which also returns null
            // through the catch.
            return deathsEl.getAsInt();

        } catch (Exception ignored) {
            return null;
        }
    }
}
