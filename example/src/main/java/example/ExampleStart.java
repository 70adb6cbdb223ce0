// The start: does NeoForge's loader's part and the game's part for the mod, on the stand-in in stubs/.
package example;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod once per JVM, as the game does, and runs servers for it: an Overworld with a grass
 * floor around the spawn and an End, one survival player whose client (the integrated client,
 * FMLEnvironment.dist CLIENT) follows it, and a tick loop of server tick, client tick and HUD.
 */
public final class ExampleStart {
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;

    /**
     * Stays null until a boot has run to the end, so it is also the flag that the mod is loaded.
     */
    private static IEventBus modBus;
    /**
     * Only the Combat and Spawn Eggs tabs are ever built, so any other tab reads as empty.
     */
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new HashMap<>();
    /** The server player the client plays, the level the client shows, and how many packets it has read. */
    private static ServerPlayer clientPlayer;
    private static ServerLevel shownLevel;
    private static int packetsRead;

    private ExampleStart() {
    }

    /** Constructs the mod and posts the loading events; a second call returns the first's mod bus. */
    public static synchronized IEventBus boot() {
        // Loading runs once per JVM because posting the registry events a second time would
        // register everything again.
        if (modBus != null) return modBus;
        // The marker type makes this bus take only events that implement IModBusEvent.
        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        // The client is made first because the renderer and particle events below hand its
        // dispatcher and particle engine to the mod.
        Minecraft minecraft = new Minecraft();

        String modId = readModId();
        List<Class<?>> classes = modClasses();
        // Only the class whose @Mod value equals the modId in the toml is constructed. Other @Mod
        // classes on the path are skipped.
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) construct(type, bus);
        }

        // Entity types are registered before the attribute event, which needs the boss's entity
        // type to exist.
        bus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
        bus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        bus.post(new RegisterEvent(BuiltInRegistries.PARTICLE_TYPE));
        bus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        for (ResourceKey<CreativeModeTab> tab : List.of(CreativeModeTabs.COMBAT, CreativeModeTabs.SPAWN_EGGS)) {
            // The entries the mod added are kept in posting order, which tabContents returns.
            TAB_CONTENTS.put(tab, bus.post(new BuildCreativeModeTabContentsEvent(tab)).getParentEntries());
        }
        // Renderers and particle providers are registered only on the client dist.
        if (FMLEnvironment.dist.isClient()) {
            bus.post(new EntityRenderersEvent.RegisterRenderers());
            // This builds the renderers from the providers that were just registered. AddLayers
            // works on those built renderers, so it must come after this call.
            minecraft.getEntityRenderDispatcher().onResourceManagerReload();
            bus.post(new EntityRenderersEvent.AddLayers(minecraft.getEntityRenderDispatcher()));
            bus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        }

        // Game-bus subscribers are registered last, so they hear nothing from loading. A class
        // needs a matching modid and must list the current dist.
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        // This is set only here, so a boot that throws leaves modBus null.
        modBus = bus;
        return bus;
    }

    /** The items the mod put in a creative tab while loading. */
    public static List<ItemStack> tabContents(ResourceKey<CreativeModeTab> tab) {
        // Booting first means that asking before a boot still gives the loaded contents.
        boot();
        return TAB_CONTENTS.getOrDefault(tab, List.of());
    }

    /** A new server: plains everywhere, a grass floor of radius 24 at y 63 around the spawn, and an empty End. */
    public static MinecraftServer newServer() {
        boot();
        MinecraftServer server = new MinecraftServer();
        ServerLevel overworld = server.overworld();
        overworld.setDefaultBiome(Biomes.PLAINS);
        // The bounds run from -24 to 24 inclusive, giving a 49 by 49 floor of 2401 blocks. Flag 3
        // updates neighbours and sends the change to clients.
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                overworld.setBlock(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
            }
        }
        // The spawn is one block above the floor at y 63, so the player stands on grass.
        overworld.setDefaultSpawnPos(new BlockPos(0, 64, 0), 0.0f);
        return server;
    }

    /** A survival player joins at the spawn, and the client connects as that player. */
    public static ServerPlayer join(MinecraftServer server) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level);
        BlockPos spawn = level.getSharedSpawnPos();
        // Adding 0.5 puts the player in the middle of the spawn block, with its feet on the floor.
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0f, 0.0f);
        server.getPlayerList().placeNewPlayer(player);
        clientPlayer = player;
        // Clearing both makes followPlayer build a fresh client level and read this player's
        // packets from the first one.
        shownLevel = null;
        packetsRead = 0;
        followPlayer();
        return player;
    }

    /** One tick: the server, then the client (which first reads what its player was sent), then the HUD frame. */
    public static GuiGraphics tick(MinecraftServer server) {
        server.tickServer();
        Minecraft minecraft = Minecraft.getInstance();
        // This runs before the client tick, so the client ticks with the positions sent during
        // this server tick. It does nothing until someone has joined.
        if (clientPlayer != null) followPlayer();
        minecraft.tick();
        // Each tick gets a new frame, so the returned HUD holds only this tick's drawing.
        GuiGraphics hud = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        return hud;
    }

    /** The client's side of the connection: it enters its player's level and takes the positions it is sent. */
    private static void followPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        // When the player changes dimension, for example to the End, the client level and local
        // player are rebuilt at the server player's position.
        if (shownLevel != clientPlayer.level()) {
            shownLevel = clientPlayer.serverLevel();
            minecraft.setLevel(new ClientLevel(shownLevel));
            minecraft.player = new LocalPlayer(minecraft.level);
            // The shared UUID is what ties the local player to its server player.
            minecraft.player.setUUID(clientPlayer.getUUID());
            minecraft.player.moveTo(clientPlayer.getX(), clientPlayer.getY(), clientPlayer.getZ(),
                    clientPlayer.getYRot(), clientPlayer.getXRot());
        }
        List<Packet<?>> sent = clientPlayer.connection.sentPackets();
        // packetsRead carries over between calls, so each packet is read exactly once. Packets
        // other than position packets are passed over.
        for (; packetsRead < sent.size(); packetsRead++) {
            if (sent.get(packetsRead) instanceof ClientboundPlayerPositionPacket p) {
                minecraft.player.moveTo(p.x(), p.y(), p.z(), p.yRot(), p.xRot());
            }
        }
    }

    /** Runs a server with one player for 400 ticks and prints what the player is sent and where it stands. */
    public static void main(String[] args) {
        MinecraftServer server = newServer();
        ServerPlayer player = join(server);
        int printed = 0;
        BlockPos lastPos = null;
        for (int t = 1; t <= 400; t++) {
            tick(server);
            List<Packet<?>> sent = player.connection.sentPackets();
            // This counter is separate from packetsRead, so printing never affects what the client
            // reads.
            for (; printed < sent.size(); printed++) {
                // The pattern removes § and the one character after it. For example, "§5§lX"
                // prints as "X".
                System.out.println("[tick " + t + "] sent " + sent.get(printed).toString().replaceAll("\u00a7.", ""));
            }
            // lastPos starts as null, so the first tick always prints.
            if (!player.blockPosition().equals(lastPos)) {
                lastPos = player.blockPosition();
                System.out.println("[tick " + t + "] stands at " + player.position() + " in "
                        + player.level().dimension().location());
            }
        }
    }

    private static String readModId() {
        try (InputStream in = ExampleStart.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (in == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
            // The pattern takes the first double-quoted modId in the file.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("neoforge.mods.toml names no modId");
            return m.group(1);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every class beside the mods.toml, in a folder or a jar, as the loader scans a mod file. */
    private static List<Class<?>> modClasses() {
        try {
            // readModId runs first in boot, so a missing toml fails there with a message.
            URI toml = ExampleStart.class.getResource("/META-INF/neoforge.mods.toml").toURI();
            // In a folder, the root is the parent of META-INF. For example,
            // classes/META-INF/neoforge.mods.toml gives classes.
            Path root = toml.getScheme().equals("jar")
                    ? FileSystems.newFileSystem(toml, Map.of()).getPath("/")
                    : Path.of(toml).getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (!name.endsWith(".class")) continue;
                    // Six characters is the length of ".class". For example,
                    // com/example/ExampleMod.class becomes com.example.ExampleMod, with either
                    // path separator.
                    String className = name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.');
                    // Classes are loaded without initialising them, so no static initialiser runs
                    // during the scan.
                    classes.add(Class.forName(className, false, ExampleStart.class.getClassLoader()));
                }
            }
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void construct(Class<?> modClass, IEventBus bus) {
        try {
            // The mod class must have a public constructor that takes the mod bus. Any other shape
            // fails here.
            modClass.getConstructor(IEventBus.class).newInstance(bus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modClass, e);
        }
    }
}
