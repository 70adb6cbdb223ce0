/*
 * Registers the mod's items, boss entity, spawn egg and particle types, and runs a game-wide
 * server tick. Each tick advances grimoire spells and plays a cutscene around any dying Ender
 * Dragon. For each online player it also runs End portal checks, a one-time prologue cinematic
 * and, on a return from the End to the Overworld, an ambush. The ambush builds a grass arena in
 * the plains nearest the world origin and spawns the boss there. Static UUID-keyed maps hold
 * per-player progress between ticks. `onBossDefeated` later sends ambushed players back to the
 * respawn point saved for them.
 */
package com.example;

import com.example.client.ExampleModClient;
import com.example.entity.OmegaBossEntity;
import com.example.item.GrimoireItem;
import com.example.item.GrimoireSpells;
import com.example.item.OmegaCoreItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(ExampleMod.MOD_ID)
public class ExampleMod {
    /**
     * Namespace for every registry entry below, so ids resolve as this value followed by a colon
     * and the path given to each `register` call.
     */
    public static final String MOD_ID = "modid";

    /**
     * Deferred item register; its entries can only be resolved with `get()` after the constructor
     * attaches it to the mod bus and registration has run.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    // ── Items ──────────────────────────────────────────────────────────────

    /**
     * The Omega Core.
     * ID: modid:omega_core
     */
    public static final DeferredItem<Item> OMEGA_CORE = ITEMS.registerItem(
            "omega_core",
            OmegaCoreItem::new,
            new Item.Properties().stacksTo(1)
    );

    /**
     * The Grimoire of the Void — epic rarity, fire resistant.
     * ID: modid:grimoire_of_the_void
     */
    public static final DeferredItem<Item> GRIMOIRE = ITEMS.registerItem(
            "grimoire_of_the_void",
            GrimoireItem::new,
            new Item.Properties()
                    .stacksTo(1)
                    .rarity(net.minecraft.world.item.Rarity.EPIC)
                    .fireResistant() // survives lava
    );

    // ── Entity type ────────────────────────────────────────────────────────

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);

    /**
     * Boss entity type with a 1.4-block-wide, 4.2-block-tall hitbox; its attributes come from
     * `onAttributeCreate`, and the ambush code builds instances of it directly.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<OmegaBossEntity>> OMEGA_BOSS =
            ENTITY_TYPES.register(
                    "omega_boss",
                    () -> EntityType.Builder.of(OmegaBossEntity::new, MobCategory.MONSTER)
                            .sized(1.4f, 4.2f)
                            .build("omega_boss")
            );

    /**
     * Receives the entity holder rather than a resolved type, so the egg can be built before the
     * entity type itself is registered; the two hex ints are the egg's two colors.
     */
    public static final DeferredItem<Item> OMEGA_BOSS_SPAWN_EGG = ITEMS.registerItem(
            "omega_boss_spawn_egg",
            props -> new DeferredSpawnEggItem(OMEGA_BOSS, 0x0A0A28, 0x00E5FF, props)
    );

    // ── Custom particles ───────────────────────────────────────────────────

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, MOD_ID);

    /**
     * Every particle below is a parameterless `SimpleParticleType`, created with the same `true`
     * flag and registered under the namespace with the given path.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOID_RUNE =
            PARTICLES.register("void_rune", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DRAGON_FIRE =
            PARTICLES.register("dragon_fire", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MANA_SPARK =
            PARTICLES.register("mana_spark", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> COSMIC_SHARD =
            PARTICLES.register("cosmic_shard", () -> new SimpleParticleType(true));

    /**
     * Particles from here on are the ones the prologue, ambush and dragon cutscene reference by
     * holder; they are resolved with `get()` at the moment they are emitted.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPELL_CIRCLE =
            PARTICLES.register("spell_circle", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SOUL_FROST =
            PARTICLES.register("soul_frost", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SPAWN_AURA =
            PARTICLES.register("spawn_aura", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VOID_RIFT =
            PARTICLES.register("void_rift", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MANA_SURGE =
            PARTICLES.register("mana_surge", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> METEOR_SIGIL =
            PARTICLES.register("meteor_sigil", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> COSMIC_EMBER =
            PARTICLES.register("cosmic_ember", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ASTRAL_BLAST =
            PARTICLES.register("astral_blast", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GLACIAL_FROST =
            PARTICLES.register("glacial_frost", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ICE_SHARD =
            PARTICLES.register("ice_shard", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ARCANE_LENS =
            PARTICLES.register("arcane_lens", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CHAOS_BEAM =
            PARTICLES.register("chaos_beam", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RIFT_SHADOW =
            PARTICLES.register("rift_shadow", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> WARP_FLASH =
            PARTICLES.register("warp_flash", () -> new SimpleParticleType(true));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> VORTEX_SWIRL =
            PARTICLES.register("vortex_swirl", () -> new SimpleParticleType(true));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLADE_GLINT =
            PARTICLES.register("blade_glint", () -> new SimpleParticleType(true));

    // ── Constructor ────────────────────────────────────────────────────────

    public ExampleMod(IEventBus modEventBus) {
        // Attribute creation is hooked on the mod bus here; without it the boss type would have no
        // attribute set when it is constructed.
        modEventBus.addListener(ExampleMod::onAttributeCreate);
        // Each deferred register must be attached to the mod bus, or its `DeferredItem` and
        // `DeferredHolder` fields would never be filled.
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        PARTICLES.register(modEventBus);
        modEventBus.addListener(this::addCreative);

        // These three listeners go on the game bus rather than the mod bus, because ticks,
        // dimension travel and logouts are game events.
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(EndGatekeeper::onTravelToDimension);
        NeoForge.EVENT_BUS.addListener(ExampleMod::onPlayerLoggedOut);

        // Client-only registrations
        if (FMLEnvironment.dist.isClient()) {
            // Guarded by the distribution check so the client class is only referenced when
            // running on a client.
            modEventBus.addListener(ExampleModClient::registerRenderers);
            modEventBus.addListener(ExampleModClient::registerParticles);
            modEventBus.addListener(ExampleModClient::registerPlayerLayers);
        }
    }

    /**
     * Adds the spawn egg to the spawn-egg tab, and the core and grimoire to the combat tab; any
     * other tab gets nothing.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(OMEGA_BOSS_SPAWN_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(OMEGA_CORE.get());
            event.accept(GRIMOIRE.get());
        }
    }

    // ── Server tick: portal detection + dragon ambush ──────────────────────

    /** Saved respawn point of a player. */
    public record PlayerSpawnLocation(ResourceKey<Level> dimension, BlockPos pos, float angle) {}
    /** Players currently in the End. */
    private static final Set<UUID> playersInEnd = new HashSet<>();
    /** Players to be returned to their saved respawn point once the boss is defeated. */
    private static final Map<UUID, PlayerSpawnLocation> pendingSpawnReturns = new HashMap<>();
    /** Per-player counter for join-wait delay before prologue starts. */
    private static final Map<UUID, Integer> joinWaitTicks = new HashMap<>();
    /** Per-player backstory cinematic state (for first-join prologue). */
    private static final Map<UUID, Integer>      backstoryTicks   = new HashMap<>();
    /** Invisible ArmorStand markers held above backstory players. */
    private static final Map<UUID, net.minecraft.world.entity.decoration.ArmorStand> backstoryMarkers = new HashMap<>();
    /** Persistent tag proving a player has already seen prologue. */
    private static final String BACKSTORY_SEEN_TAG = "dragons_soul_backstory_seen";

    /**
     * Runs once per server tick after the tick's own work. Spell processing runs first and always,
     * even if the Overworld is unavailable. The dragon cutscene and per-player checks follow, in
     * that order.
     */
    private void onServerTick(ServerTickEvent.Post event) {

        // Grimoire spell processing
        GrimoireSpells.tick();

        var server = event.getServer();
        ServerLevel overworld = server.overworld();
        // Without an Overworld there is nowhere to build the arena, so the rest of the tick is
        // skipped.
        if (overworld == null) return;

        // End dragon death cutscene ticking
        ServerLevel endWorld = server.getLevel(Level.END);
        // Only scans for dragons while someone is in the End, since the cutscene's titles and
        // particles are meant for End players.
        if (endWorld != null && !endWorld.players().isEmpty()) {
            // Searches a 500-by-500 box around the End's origin up to height 256, keeping only
            // dragons whose death counter has started; that counter becomes the cutscene clock.
            var dragons = endWorld.getEntitiesOfClass(
                    net.minecraft.world.entity.boss.enderdragon.EnderDragon.class,
                    new net.minecraft.world.phys.AABB(-250, 0, -250, 250, 256, 250),
                    d -> d.dragonDeathTime > 0);
            for (var dragon : dragons) {
                tickEnderDragonDefeatedCutscene(endWorld, dragon, dragon.dragonDeathTime);
            }
        }

        // Order per player: portal check, then prologue, then dimension tracking. The prologue
        // therefore keeps ticking even after the player moves to the End, because only its arming
        // step requires the Overworld.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Portal checks
            EndGatekeeper.checkPlayerPortal(player);

            // First-join prologue (non-destructive dialogue cinematic)
            handleFirstJoinBackstory(player);

            ResourceKey<Level> currentDim = player.level().dimension();

            // Track End-dimension residence
            if (currentDim == Level.END) {
                playersInEnd.add(player.getUUID());
                // The `continue` stops any ambush check while the player is still in the End; the
                // flag set here is what the next branch reacts to.
                continue;
            }

            // Detect return from End to Overworld → dragon ambush
            if (playersInEnd.contains(player.getUUID()) && currentDim == Level.OVERWORLD) {
                // Removing the flag makes the ambush fire once per End trip. A player who leaves
                // the End for another dimension stays flagged until they are next seen in the
                // Overworld.
                playersInEnd.remove(player.getUUID());

                // Save this player's respawn point for the return after the fight
                BlockPos bedPos = player.getRespawnPosition();
                ResourceKey<Level> bedDim = player.getRespawnDimension();
                float bedAngle = player.getRespawnAngle();
                // Respawn position may be null when the player has no set respawn point;
                // `onBossDefeated` falls back to the world spawn in that case. A second ambush
                // before a defeat overwrites the earlier entry.
                pendingSpawnReturns.put(player.getUUID(), new PlayerSpawnLocation(bedDim, bedPos, bedAngle));

                // Find a Plains biome near world origin
                BlockPos origin = new BlockPos(0, 64, 0);
                // Looks for plains or sunflower plains within 6400 blocks of the origin, sampling
                // every 32 blocks horizontally and 64 vertically. Because the search always starts
                // from the same origin, every ambushed player is sent to the same spot.
                var plainsResult = overworld.findClosestBiome3d(
                        entry -> entry.is(Biomes.PLAINS) || entry.is(Biomes.SUNFLOWER_PLAINS),
                        origin, 6400, 32, 64);

                // Falls back to the origin at y 64 when no plains biome is found. Only the x and z
                // of either result are used afterwards.
                BlockPos targetPos = (plainsResult == null || plainsResult.getFirst() == null)
                        ? origin : plainsResult.getFirst();

                // Ensure chunk is loaded
                overworld.getChunk(targetPos.getX() >> 4, targetPos.getZ() >> 4);

                // Adding 0.5 centers the player on the block, so a target of (100, 200) puts them
                // at (100.5, 200.5).
                double playerX = targetPos.getX() + 0.5;
                double playerZ = targetPos.getZ() + 0.5;
                // The heightmap value is the first y above the column's highest motion-blocking,
                // non-leaf block, so fluids count as surface here but tree leaves do not.
                int surfaceY = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        targetPos.getX(), targetPos.getZ());

                // Boss spawns 5 blocks ahead of player along their look direction
                Vec3 rot = player.getLookAngle();
                // Flattens the look vector and normalizes it horizontally. A look of (0.6, -0.5,
                // 0.8) gives a direction of (0.6, 0.8), placing the boss 3 blocks along x and 4
                // along z. Looking almost straight up or down falls back to +z.
                double hLen = Math.sqrt(rot.x * rot.x + rot.z * rot.z);
                double dirX = hLen > 0.001 ? rot.x / hLen : 0;
                double dirZ = hLen > 0.001 ? rot.z / hLen : 1;
                double bossX = playerX + dirX * 5.0;
                double bossZ = playerZ + dirZ * 5.0;
                // `Math.floor` before the cast keeps negative coordinates correct: -0.5 floors to
                // -1, while a plain cast would give 0.
                overworld.getChunk((int) Math.floor(bossX) >> 4, (int) Math.floor(bossZ) >> 4);
                int bossGroundY = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(bossX), (int) Math.floor(bossZ));

                // ── Build shared ARENA: flat grass floor around the boss ───
                // Use the lower ground (so arena never floats); never below 62
                int arenaFloorY = Math.max(62, Math.min(surfaceY, bossGroundY));
                // The arena floor is the lower of the two column heights, but never below 62.
                // Heights of 70 and 68 give 68; heights of 55 and 58 give 62.
                int centerBx = (int) Math.floor(bossX);
                int centerBz = (int) Math.floor(bossZ);
                // The arena is a disc of radius 16 around the boss's column, so the player, 5
                // blocks away, stands well inside it.
                final int clearRadius = 16;

                for (int dx = -clearRadius; dx <= clearRadius; dx++) {
                    for (int dz = -clearRadius; dz <= clearRadius; dz++) {
                        // Skips corners outside the circle: dx = 12, dz = 12 gives 288, which is
                        // more than 256, so it is skipped.
                        if (dx * dx + dz * dz > clearRadius * clearRadius) continue;
                        int bx = centerBx + dx;
                        int bz = centerBz + dz;

                        // Clear trees / leaves / obstructions above floor
                        for (int by = arenaFloorY + 1; by <= arenaFloorY + 18; by++) {
                            BlockPos clearPos = new BlockPos(bx, by, bz);
                            if (!overworld.getBlockState(clearPos).isAir()) {
                                overworld.setBlock(clearPos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
                            }
                        }

                        // Floor: grass block (replace water / air / decorative with solid grass)
                        BlockPos floorPos = new BlockPos(bx, arenaFloorY, bz);
                        BlockState floorSt = overworld.getBlockState(floorPos);
                        // Replaces air and non-solid blocks such as water or plants with grass. A
                        // solid block like stone is kept as it is, so the floor can be mixed.
                        if (floorSt.isAir() || !floorSt.isSolid()) {
                            overworld.setBlock(floorPos, net.minecraft.world.level.block.Blocks.GRASS_BLOCK.defaultBlockState(), 3);
                        }

                        // Fill air directly below the floor with dirt
                        BlockPos subFloorPos = floorPos.below();
                        // Only the single layer directly under the floor is filled, so deeper gaps
                        // below it stay open.
                        if (overworld.getBlockState(subFloorPos).isAir()) {
                            overworld.setBlock(subFloorPos, net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 3);
                        }
                    }
                }

                // Teleport player to the shared arena floor
                player.teleportTo(overworld, playerX, arenaFloorY + 1.0, playerZ,
                        Set.of(), player.getYRot(), player.getXRot());
                // Reset fall distance so the teleport causes no fall damage
                player.fallDistance = 0f;

                // The timing packet goes first so that the title and subtitle after it use 10
                // ticks fade-in, 70 ticks stay and 20 ticks fade-out.
                player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
                player.connection.send(new ClientboundSetTitleTextPacket(
                        Component.literal("§5§l✦ THE DRAGON'S AMBUSH ✦")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(
                        Component.literal("§dIntercepted in the Plains at ["
                                + targetPos.getX() + ", " + targetPos.getZ() + "]!")));

                // Check if a boss is already nearby
                var nearbyBosses = overworld.getEntitiesOfClass(OmegaBossEntity.class,
                        new net.minecraft.world.phys.AABB(playerX - 60, -60, playerZ - 60,
                                playerX + 60, 320, playerZ + 60),
                        e -> e.isAlive());
                // The check covers a 120-by-120 box around the player, spanning -60 to 320 in
                // height, and counts only living bosses. Because all players share one arena, a
                // second player arriving while the boss lives fights that boss instead of getting
                // another.
                if (nearbyBosses.isEmpty()) {
                    OmegaBossEntity boss = new OmegaBossEntity(OMEGA_BOSS.get(), overworld);
                    // Spawn on the same arena floor as the player
                    boss.moveTo(bossX, arenaFloorY + 1, bossZ, (player.getYRot() + 180f) % 360f, 0f);
                    overworld.addFreshEntity(boss);
                }
            }
        }
    }

    /**
     * Runs every tick for every player in three states: already seen, waiting to arm, and playing.
     * The seen tag is added the moment the prologue arms, so an in-progress prologue also passes
     * the first test. The ticking code therefore sits after the if-chain and is reached whenever a
     * tick counter exists.
     */
    private static void handleFirstJoinBackstory(ServerPlayer player) {
        // Returning early for dead or spectating players pauses both the join wait and a running
        // prologue, since no counter advances on those ticks.
        if (player == null || !player.isAlive() || player.isSpectator()) return;

        UUID id = player.getUUID();
        if (player.getTags().contains(BACKSTORY_SEEN_TAG)) {
            // Already seen — nothing to do
        } else if (!backstoryTicks.containsKey(id)) {
            // Only trigger prologue once the player is in the Overworld, after a short delay past login.
            if (player.level().dimension() != Level.OVERWORLD) return;
            // The wait counter only advances on ticks spent in the Overworld, so time in other
            // dimensions pauses it without resetting it.
            int waited = joinWaitTicks.getOrDefault(id, 0) + 1;
            joinWaitTicks.put(id, waited);
            // The wait counts 65 Overworld ticks, so arming happens on the 65th call and the
            // counter is discarded.
            if (waited < 65) return; // wait at least 65 ticks (~3.25 s) after login
            joinWaitTicks.remove(id);

            // Arm prologue NOW — player is confirmed in-world
            player.addTag(BACKSTORY_SEEN_TAG);
            // The counter starts at 0 and falls through to the ticking code in this same call, so
            // the first playing tick is t = 1.
            backstoryTicks.put(id, 0);

            ServerLevel w = player.serverLevel();
            // Invisible marker held 10 blocks above the player for the duration of the prologue
            net.minecraft.world.entity.decoration.ArmorStand marker =
                    new net.minecraft.world.entity.decoration.ArmorStand(w,
                            player.getX(), player.getY() + 10.0, player.getZ());
            // The marker is invisible, invulnerable, floats without gravity and has a hidden name.
            // It is only moved along each tick and discarded when the prologue ends or the player
            // logs out.
            marker.setInvisible(true);
            marker.setInvulnerable(true);
            marker.setNoGravity(true);
            marker.setCustomName(Component.literal("§0__ds_prologue__"));
            marker.setCustomNameVisible(false);
            w.addFreshEntity(marker);
            backstoryMarkers.put(id, marker);
        }

        // A null here means no prologue is running, which covers both the already-seen case and
        // the still-waiting case.
        Integer tObj = backstoryTicks.get(id);
        if (tObj == null) return;

        int t = tObj + 1;
        backstoryTicks.put(id, t);
        ServerLevel w = player.serverLevel();

        // Keep the marker above the player
        net.minecraft.world.entity.decoration.ArmorStand marker = backstoryMarkers.get(id);
        // The marker is only repositioned while it is alive; a dead or missing marker is simply
        // left alone.
        if (marker != null && marker.isAlive()) {
            marker.setPos(player.getX(), player.getY() + 10.0, player.getZ());
        }
        // Keep player protected and slowed while the cinematic plays
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE, 30, 4, false, false));
        // Both effects are refreshed every tick with short durations: resistance amplifier 4 for
        // 30 ticks and slowness amplifier 3 for 20 ticks. They therefore wear off within about 1.5
        // seconds after the prologue ends. The `false` flags hide ambient styling and particles.
        player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 20, 3, false, false));

        // Positions are read once after the effects are applied and are shared by every particle
        // and sound this tick.
        double px = player.getX(), py = player.getY(), pz = player.getZ();

        // Persistent rune ring around player during cinematic
        double ringAng = t * 0.14;
        // Four points 90 degrees apart turn 0.14 radians per tick, about one full turn every 45
        // ticks. Their radius swings between 2.8 and 3.6. Their height climbs 0.08 per tick and
        // restarts every 30 ticks, topping out at 2.32. The mana sparks turn the opposite way at
        // 70% of that radius.
        for (int i = 0; i < 4; i++) {
            double a = ringAng + i * Math.PI * 0.5;
            double r = 3.2 + Math.sin(t * 0.05) * 0.4;
            w.sendParticles(VOID_RUNE.get(), px + Math.cos(a) * r, py + 0.2 + (t % 30) * 0.08,
                    pz + Math.sin(a) * r, 1, 0.0, 0.02, 0.0, 0.0);
            w.sendParticles(MANA_SPARK.get(), px + Math.cos(-a) * (r * 0.7),
                    py + 1.2 + Math.sin(t * 0.1 + i) * 0.5, pz + Math.sin(-a) * (r * 0.7),
                    1, 0.0, 0.01, 0.0, 0.0);
        }

        // Floor runes pulse
        if (t % 10 == 0) {
            // `t % 10 == 0` emits one floor circle every 10 ticks.
            w.sendParticles(SPELL_CIRCLE.get(), px, py + 0.08, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // ── 4 dialogue chapters ──────────────
        if (t == 5) {
            // Chapters fall on t = 5, 70, 135 and 200, 65 ticks apart. A null player argument
            // plays each sound to everyone nearby, including the watching player.
            w.playSound(null, px, py, pz, SoundEvents.PORTAL_TRIGGER,
                    SoundSource.MASTER, 0.9F, 0.6F);
            w.playSound(null, px, py, pz, SoundEvents.BELL_RESONATE,
                    SoundSource.MASTER, 1.5F, 0.6F);
            // A 10 + 50 + 10 timing shows each title for 70 ticks, so it is just fading out when
            // the next chapter replaces it 65 ticks later.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§5§l✦ A WHISPER FROM THE RIFT ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§dThe skies of this world hide an ancient deception...")));
        } else if (t == 70) {
            w.playSound(null, px, py, pz, SoundEvents.ENDER_DRAGON_GROWL,
                    SoundSource.MASTER, 0.8F, 0.55F);
            w.playSound(null, px, py, pz, SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.MASTER, 2.0F, 0.7F);
            w.sendParticles(VOID_RIFT.get(), px, py + 2.2, pz, 18, 1.8, 1.0, 1.8, 0.02);
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§b§l✦ THE HOLLOW VESSEL ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§3The Ender Dragon is merely a puppet of scale and bone.")));
        } else if (t == 135) {
            w.playSound(null, px, py, pz, SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.MASTER, 1.8F, 0.7F);
            w.playSound(null, px, py, pz, SoundEvents.BEACON_ACTIVATE,
                    SoundSource.MASTER, 1.4F, 0.6F);
            w.sendParticles(MANA_SURGE.get(), px, py + 1.5, pz, 24, 1.6, 1.2, 1.6, 0.04);
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§d§l✦ THE PUPPETEER BEYOND ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§5Controlled from beyond the Rift by The Dragons' Soul.")));
        } else if (t == 200) {
            w.playSound(null, px, py, pz, SoundEvents.END_PORTAL_SPAWN,
                    SoundSource.MASTER, 0.9F, 0.7F);
            w.sendParticles(ASTRAL_BLAST.get(), px, py + 1.5, pz, 12, 1.4, 0.8, 1.4, 0.05);
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
            player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§6§l✦ FORGE YOUR DESTINY ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§eDon Netherite. Slay the vessel. Face the true entity.")));
        }

        // At 260 ticks the prologue ends: the counter is dropped and the marker removed, so later
        // ticks hit the null check and do nothing.
        if (t >= 260) {
            backstoryTicks.remove(id);
            discardBackstoryMarker(id);
        }

    }

    /** A prologue cut short by leaving is cleared with its marker, and plays again on the next join. */
    private static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The wait counter is cleared, so a player who logs out before arming restarts the full
        // 65-tick wait on their next join.
        UUID id = event.getEntity().getUUID();
        joinWaitTicks.remove(id);
        // `remove` returns non-null only when a prologue was running; in that case the seen tag is
        // taken off so the prologue arms again later.
        if (backstoryTicks.remove(id) != null) event.getEntity().removeTag(BACKSTORY_SEEN_TAG);
        discardBackstoryMarker(id);
    }

    private static void discardBackstoryMarker(UUID id) {
        // Removing from the map first means a repeated call finds nothing; a marker that is
        // already dead is dropped from the map without a discard call.
        net.minecraft.world.entity.decoration.ArmorStand m = backstoryMarkers.remove(id);
        if (m != null && m.isAlive()) m.discard();
    }

    private static void tickEnderDragonDefeatedCutscene(ServerLevel endWorld,
                                                         net.minecraft.world.entity.boss.enderdragon.EnderDragon dragon,
                                                         int dt) {
        // `dt` is the dragon's death counter. Every effect is placed relative to a point 2.5
        // blocks above the dragon, and each title beat fires only on its exact counter value.
        double dx = dragon.getX(), dy = dragon.getY() + 2.5, dz = dragon.getZ();

        // Constant swirling energy around dragon
        for (int s = 0; s < 6; s++) {
            // Six columns sit 60 degrees apart at radii from 2.0 to 3.75 and rotate 0.04 radians
            // per death tick.
            double ang = s * Math.PI / 3.0 + dt * 0.04;
            double r = 2.0 + s * 0.35;
            double sx = dx + Math.cos(ang) * r;
            double sz = dz + Math.sin(ang) * r;
            // Each column stacks six particles 3.5 blocks apart, reaching 17.5 blocks up. The
            // stack rises 0.3 per tick over a repeating 10-tick cycle, with mana sparks added at
            // heights 0, 2 and 4.
            for (int h = 0; h < 6; h++) {
                double sy = dy + h * 3.5 + (dt % 10) * 0.3;
                endWorld.sendParticles(VOID_RIFT.get(), sx, sy, sz, 1, 0.08, 0.2, 0.08, 0);
                if (h % 2 == 0) endWorld.sendParticles(MANA_SPARK.get(), sx, sy, sz, 1, 0.05, 0.1, 0.05, 0.01);
            }
        }

        // Dragon soul stream arcing toward the centre of the End (0.5, 68, 0.5)
        double prog = Math.min(1.0, dt / 190.0);
        // `prog` is `dt / 190`, capped at 1, and moves the stream in a straight line from the
        // dragon toward (0.5, 68, 0.5). The sine term adds an arch: at dt = 95, prog is 0.5 and
        // the stream sits 8 blocks above the straight-line midpoint.
        double streamX = dx + (0.5 - dx) * prog;
        double streamY = dy + (68.0 - dy) * prog + Math.sin(prog * Math.PI) * 8.0;
        double streamZ = dz + (0.5 - dz) * prog;
        // The stream emits every tick, so its path traces the arc over time; once `prog` reaches
        // 1, it stays at the End's center plus the arch's zero offset.
        endWorld.sendParticles(MANA_SURGE.get(), streamX, streamY, streamZ, 4, 0.4, 0.4, 0.4, 0.02);
        endWorld.sendParticles(COSMIC_EMBER.get(), streamX, streamY, streamZ, 3, 0.3, 0.3, 0.3, 0.03);

        // Narrative title beats with sounds
        if (dt == 10) {
            // Volumes of 4.0 make these sounds carry farther than volume 1. A null player argument
            // means every nearby player hears them.
            endWorld.playSound(null, dx, dy, dz, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(),
                    SoundSource.HOSTILE, 4.0f, 0.6f);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.BEACON_DEACTIVATE,
                    SoundSource.HOSTILE, 4.0f, 0.6f);
            // Titles go to every player currently in the End, not only those near the dragon.
            for (ServerPlayer p : endWorld.players()) {
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§d§l✦ THE VESSEL SHATTERS ✦")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§7The hollow dragon collapses... its unseen strings snapping!")));
            }
        } else if (dt == 75) {
            endWorld.playSound(null, dx, dy, dz, SoundEvents.WARDEN_ROAR,
                    SoundSource.HOSTILE, 4.0f, 0.5f);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.CONDUIT_ACTIVATE,
                    SoundSource.HOSTILE, 4.0f, 0.6f);
            endWorld.sendParticles(ASTRAL_BLAST.get(), dx, dy + 2, dz, 25, 2.5, 2.0, 2.5, 0.08);
            for (ServerPlayer p : endWorld.players()) {
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 10));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§b§l✦ THE STRINGS ARE SEVERED ✦")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§3A greater entity awakens beyond the dimensional rift...")));
            }
        } else if (dt == 140) {
            endWorld.playSound(null, dx, dy, dz, SoundEvents.END_PORTAL_SPAWN,
                    SoundSource.HOSTILE, 4.0f, 0.5f);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.BELL_RESONATE,
                    SoundSource.HOSTILE, 4.0f, 0.5f);
            for (ServerPlayer p : endWorld.players()) {
                p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 15));
                p.connection.send(new ClientboundSetTitleTextPacket(Component.literal("§c§l✦ THE RIFTWALKER AWAKENS ✦")));
                p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal("§eThe Overworld calls... The Dragons' Soul awaits your return!")));
            }
        }

        // Final departure burst
        if (dt == 190) {
            // The final burst fires only at dt = 190, the same tick the stream reaches its end
            // point.
            endWorld.sendParticles(ASTRAL_BLAST.get(), dx, dy + 1, dz, 40, 3.5, 2.5, 3.5, 0.15);
            endWorld.sendParticles(WARP_FLASH.get(), dx, dy + 1, dz, 30, 3.0, 2.0, 3.0, 0.1);
            endWorld.playSound(null, dx, dy, dz, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.HOSTILE, 4.0f, 0.5f);
        }

    }

    // ── Post-defeat return teleportation ──────────────────────────────────

    /**
     * Teleports all waiting players back to their saved respawn point, or the world spawn if none.
     */
    public static void onBossDefeated(ServerLevel overworld) {
        // Returns without clearing the pending map when there is no server to look players up on.
        if (overworld == null || overworld.getServer() == null) return;
        // The loop only reads the map; removal happens in one `clear()` afterwards, so there is no
        // change to the map during iteration.
        for (var entry : pendingSpawnReturns.entrySet()) {
            ServerPlayer player = overworld.getServer().getPlayerList().getPlayer(entry.getKey());
            // Offline or dead players are skipped here but still dropped by the clear below, so
            // they are not returned on a later call.
            if (player == null || !player.isAlive()) continue;

            PlayerSpawnLocation loc = entry.getValue();
            // A missing dimension falls back to the Overworld, and so does a dimension the server
            // cannot find.
            ServerLevel targetWorld = loc.dimension() != null
                    ? overworld.getServer().getLevel(loc.dimension())
                    : overworld;
            if (targetWorld == null) targetWorld = overworld;

            // With a saved position, the player lands 0.1 above it, centered on the block, facing
            // the saved respawn angle with level pitch.
            if (loc.pos() != null) {
                player.teleportTo(targetWorld,
                        loc.pos().getX() + 0.5, loc.pos().getY() + 0.1, loc.pos().getZ() + 0.5,
                        Set.of(), loc.angle(), 0.0f);
            } else {
                // Without a saved position, the target world's shared spawn is used, one block up,
                // with yaw and pitch set to 0.
                BlockPos worldSpawn = targetWorld.getSharedSpawnPos();
                player.teleportTo(targetWorld,
                        worldSpawn.getX() + 0.5, worldSpawn.getY() + 1.0, worldSpawn.getZ() + 0.5,
                        Set.of(), 0f, 0f);
            }
            // Fall distance is reset so the teleport causes no fall damage, as is done for the
            // ambush teleport.
            player.fallDistance = 0f;
            player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.literal("§6§l✦ SAFE AT LAST ✦")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.literal("§aThe dragon's spirit rests. You return to your sanctuary.")));
        }
        // Every entry is dropped after one defeat, including those of skipped players.
        pendingSpawnReturns.clear();
    }

    // ── Attribute registration ─────────────────────────────────────────────

    @SubscribeEvent
    public static void onAttributeCreate(EntityAttributeCreationEvent event) {
        // Supplies the boss type's attribute set when attribute creation runs, using the builder
        // from the entity class.
        event.put(OMEGA_BOSS.get(), OmegaBossEntity.createOmegaBossAttributes().build());
    }
}
