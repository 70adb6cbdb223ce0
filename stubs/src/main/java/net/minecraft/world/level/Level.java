// Stand-in for Minecraft 1.21.1's Level: blocks in a map, entities in a list, rays, sounds and particles recorded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> END =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    /**
     * Overworld limits in every dimension; the game reads them from the dimension type.
     */
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 320;

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks;
    protected final List<Entity> entities;
    private final DamageSources damageSources = new DamageSources();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    private final List<Level.EmittedParticle> emittedParticles = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = new HashMap<>();
        this.entities = new ArrayList<>();
    }

    /** A level that sees the blocks and entities of another, as a client level sees its integrated server's. */
    protected Level(Level source, boolean isClientSide) {
        this.dimension = source.dimension;
        this.isClientSide = isClientSide;
        this.blocks = source.blocks;
        this.entities = source.entities;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public abstract long getGameTime();

    public DamageSources damageSources() {
        return damageSources;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Flags are ignored and it returns true even when nothing changed, unlike the game.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        return true;
    }

    /** One above the highest block that blocks motion (solid or fluid); the stand-in has no leaves, so both types agree. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (state.isSolid() || !state.getFluidState().isEmpty()) return y + 1;
        }
        return MIN_Y;
    }

    /**
     * A new empty chunk each call; the game returns the loaded one.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk();
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Entities of the class whose box meets the area; dying entities stay listed until they are removed. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)
                    && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** True when no solid block overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(box)) {
            if (getBlockState(pos).isSolid()) return false;
        }
        return true;
    }

    /** Walks the ray block by block and stops at the first block the context stops at. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo(), dir = to.subtract(from);
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(dir.x), stepY = (int) Math.signum(dir.y), stepZ = (int) Math.signum(dir.z);
        double tMaxX = boundary(from.x, dir.x, x), tMaxY = boundary(from.y, dir.y, y), tMaxZ = boundary(from.z, dir.z, z);
        double tDeltaX = dir.x == 0 ? Double.MAX_VALUE : Math.abs(1 / dir.x);
        double tDeltaY = dir.y == 0 ? Double.MAX_VALUE : Math.abs(1 / dir.y);
        double tDeltaZ = dir.z == 0 ? Double.MAX_VALUE : Math.abs(1 / dir.z);
        double t = 0;
        Direction face = Direction.UP;
        while (t <= 1) {
            BlockPos pos = new BlockPos(x, y, z);
            // A ray starting in a stopping block hits with face UP, not marked inside as the game
            // marks it.
            if (context.stopsAt(getBlockState(pos))) return new BlockHitResult(from.add(dir.scale(t)), face, pos, false);
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, face, BlockPos.containing(to.x, to.y, to.z));
    }

    /** The ray parameter at which it first crosses a block boundary along one axis. */
    private static double boundary(double start, double delta, int cell) {
        if (delta == 0) return Double.MAX_VALUE;
        return ((delta > 0 ? cell + 1 : cell) - start) / delta;
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    /**
     * Recorded on a server level too, where the game's base level shows nothing.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        emitted(particle, x, y, z, 1);
    }

    protected void emitted(ParticleOptions particle, double x, double y, double z, int count) {
        emittedParticles.add(new Level.EmittedParticle(particle, new Vec3(x, y, z), count));
    }

    /** The sounds played here, in order: the stand-in has no sound output, so a run reads them here. */
    public List<SoundEvent> playedSounds() {
        return playedSounds;
    }

    /** The particles emitted here, in order, so a run can read what was shown. */
    public List<Level.EmittedParticle> emittedParticles() {
        return emittedParticles;
    }

    public record EmittedParticle(ParticleOptions type, Vec3 pos, int count) {
    }
}
