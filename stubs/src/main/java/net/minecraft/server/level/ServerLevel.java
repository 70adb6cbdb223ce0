// Stand-in for Minecraft 1.21.1's ServerLevel: the clock, the entity tick, biomes and sent particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public class ServerLevel extends Level {
    private static final Map<ResourceKey<Biome>, Holder<Biome>> BIOME_HOLDERS = new HashMap<>();

    private final MinecraftServer server;
    private long gameTime;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    private ResourceKey<Biome> defaultBiome = Biomes.THE_VOID;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    /** Ticks every entity present at the start of the tick, drops removed ones, and advances the clock. */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && entity.level() == this) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        gameTime++;
    }

    public void removePlayerImmediately(ServerPlayer player) {
        entities.remove(player);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(id) && !entity.isRemoved()) return entity;
        }
        return null;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    /**
     * The angle is dropped in this stub, unlike Minecraft, which keeps it as the spawn angle.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos;
    }

    /**
     * The offsets and speed are not used and count is returned as given, while Minecraft returns
     * how many players it sent the particles to.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        emitted(type, x, y, z, count);
        return count;
    }

    /** Biomes are kept per column; columns never set have the level's default biome. */
    public void setBiome(int x, int z, ResourceKey<Biome> biome) {
        biomes.put(column(x, z), biome);
    }

    public void setDefaultBiome(ResourceKey<Biome> biome) {
        this.defaultBiome = biome;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> key = biomes.getOrDefault(column(pos.getX(), pos.getZ()), defaultBiome);
        return BIOME_HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>(k, new Biome()));
    }

    /**
     * Samples square rings around the origin, horizontalStep apart out to the radius, and returns the first
     * matching sample of the nearest ring, or null. Biomes are per column, so the vertical step is not used.
     */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> predicate, BlockPos origin,
                                                           int radius, int horizontalStep, int verticalStep) {
        for (int r = 0; r <= radius; r += horizontalStep) {
            for (int dx = -r; dx <= r; dx += horizontalStep) {
                for (int dz = -r; dz <= r; dz += horizontalStep) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    BlockPos pos = origin.offset(dx, 0, dz);
                    Holder<Biome> biome = getBiome(pos);
                    if (predicate.test(biome)) return Pair.of(pos, biome);
                }
            }
        }
        return null;
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
