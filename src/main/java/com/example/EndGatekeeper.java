/*
 * Keeps players who fail an armour test out of the End and moves them to a standing spot near the
 * portal they reached. There are two ways in. onTravelToDimension cancels a dimension change aimed
 * at the End. checkPlayerPortal scans the blocks the player touches for End portal blocks, or for
 * lava with a portal up to three blocks above it. Both skip creative and spectator players, ask
 * canEnterEnd, and on failure call teleportSafelyFromPortal. That method finds the portal centre,
 * then tries a spawner, stairs, a floor and finally a ring search. The only shared state is the
 * per-player warning-time map that throttles the message and sound.
 */
package com.example;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

/**
 * Keeps players without enough armour out of the End and moves them
 * to a safe spot away from the portal.
 */
public class EndGatekeeper {

    // Game tick of the last warning per player, so the message isn't spammed
    private static final Map<UUID, Long> lastWarningTicks = new ConcurrentHashMap<>();

    /**
     * Checks whether the player has enough armour points or wears any netherite armour piece.
     */
    public static boolean canEnterEnd(Player player) {
        // Robust check: total armor value (defense points) >= 20
        if (player.getArmorValue() >= 20) {
            // A full diamond set reaches exactly 20 points (3 + 8 + 6 + 3), so it passes here.
            // Full iron gives 15 and falls through to the netherite check.
            return true;
        }

        // Otherwise a single netherite armour piece is enough
        for (ItemStack armor : player.getArmorSlots()) {
            // Slots are read in the order getArmorSlots yields them, and the method returns on the
            // first netherite piece found. Empty stacks are skipped before their item is read.
            if (!armor.isEmpty()) {
                Item item = armor.getItem();
                if (item == Items.NETHERITE_HELMET || item == Items.NETHERITE_CHESTPLATE ||
                        item == Items.NETHERITE_LEGGINGS || item == Items.NETHERITE_BOOTS) {
                    return true;
                }
            }
        }

        // Under 20 points with no netherite, for example full iron at 15, ends here and the player
        // is refused.
        return false;
    }

    /**
     * Cancels travel to the End for players who fail the armour check.
     */
    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        // Only server-side players are checked, so other entities passing through a portal travel
        // normally.
        if (event.getEntity() instanceof ServerPlayer player) {
            ResourceKey<Level> targetDim = event.getDimension();

            // Creative and spectator players are never blocked
            if (targetDim == Level.END && !player.isCreative() && !player.isSpectator()) {
                if (!canEnterEnd(player)) {
                    // Cancelling stops the dimension change, and the teleport then moves the
                    // player off the portal instead of leaving them standing in it.
                    event.setCanceled(true);
                    teleportSafelyFromPortal(player);
                }
            }
        }
    }

    /**
     * Moves the player away when touching an End portal block,
     * including lava lying up to three blocks below a portal.
     */
    public static void checkPlayerPortal(ServerPlayer player) {
        // These are the same exemptions as onTravelToDimension. The armour check runs before any
        // block scan, so a player who passes costs nothing further.
        if (player.isCreative() || player.isSpectator()) return;
        if (canEnterEnd(player)) return;

        ServerLevel level = player.serverLevel();
        // Portals inside the End are ignored, so a player already there is never pushed away by
        // this scan.
        if (level.dimension() == Level.END) return;

        // Scan the blocks around the player's slightly enlarged bounding box
        AABB box = player.getBoundingBox().inflate(0.1, 0.5, 0.1);

        // BlockPos.containing floors each coordinate, and betweenClosed includes both corners. For
        // example, feet at y 64.0 inflated by 0.5 give minY 63.5, which floors to 63, so the block
        // under the feet is scanned too.
        BlockPos minPos = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos maxPos = BlockPos.containing(box.maxX, box.maxY, box.maxZ);

        boolean touchingPortal = false;
        for (BlockPos p : BlockPos.betweenClosed(minPos, maxPos)) {
            BlockState state = level.getBlockState(p);

            if (state.is(Blocks.END_PORTAL)) {
                touchingPortal = true;
                break;
            }

            // Lava counts as touching when an End portal block sits one to three blocks straight
            // above it. For example, lava at y 40 under a portal at y 43 still triggers.
            if (state.is(Blocks.LAVA)) {
                for (int up = 1; up <= 3; up++) {
                    if (level.getBlockState(p.above(up)).is(Blocks.END_PORTAL)) {
                        touchingPortal = true;
                        // This break only leaves the upward loop; the check after the if is what
                        // ends the outer scan.
                        break;
                    }
                }
            }
            if (touchingPortal) break;
        }

        if (touchingPortal) {
            teleportSafelyFromPortal(player);
        }
    }

    // ==========================================
    // LOGIQUE DU TELEPORTER (WARP SYSTEM)
    // ==========================================

    public static void teleportSafelyFromPortal(ServerPlayer player) {
        ServerLevel level = player.serverLevel();

        // Find the centre of the nearby portal
        BlockPos playerPos = player.blockPosition();
        // The centre is searched in a box around the player's block. If no portal or frame lies
        // within six blocks horizontally and four vertically, the player's own block becomes the
        // centre.
        BlockPos portalCenter = findPortalCenter(level, playerPos);

        // Prefer a spot near the spawner, the stairs or the floor
        BlockPos safePos = findSafePositionNearSpawner(level, portalCenter);

        // Otherwise take any safe spot around the portal
        if (safePos == null) {
            // findFallbackSafeSpot never returns null; it ends with two blocks above the centre,
            // so safePos is always set before its coordinates are read.
            safePos = findFallbackSafeSpot(level, portalCenter);
        }

        // Adding 0.5 puts the player in the middle of the chosen column. Y stays at the block base
        // because every safe spot is the feet cell just above ground.
        double tx = safePos.getX() + 0.5;
        double ty = safePos.getY();
        double tz = safePos.getZ() + 0.5;

        // Yaw is kept and pitch is reset to level.
        player.teleportTo(level, tx, ty, tz, player.getYRot(), 0.0f);

        // Reset motion, fall distance and fire
        player.setDeltaMovement(Vec3.ZERO);
        // Fall distance is cleared so a spot lower than the player's old position causes no fall
        // damage. Fire is cleared because the player may have touched lava under a portal.
        player.fallDistance = 0.0F;
        player.clearFire();

        // Prevent immediate re-entry
        player.setPortalCooldown(40);

        // Throttle the warning message
        long gameTime = level.getGameTime();
        // A first warning (null) or a gap over 40 ticks sends the message. For example, after a
        // warning at tick 1000, a teleport at 1030 stays silent and one at 1041 warns again.
        Long lastTime = lastWarningTicks.get(player.getUUID());
        if (lastTime == null || (gameTime - lastTime) > 40) {
            // The time is stored only when a warning is actually sent, so repeated teleports
            // inside the window do not keep pushing it back.
            lastWarningTicks.put(player.getUUID(), gameTime);

            Component msg = Component.literal(
                    "The end,s dangerous you need netherite armour or 10 armour points");

            // 1. Chat message
            player.sendSystemMessage(Component.literal("\u00a7c" + msg.getString()));

            // 2. Action bar message
            player.displayClientMessage(Component.literal("\u00a7c\u00a7l" + msg.getString()), true);

            // 3. Sound
            level.playSound(null, tx, ty, tz, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.7f);
        }
    }

    /**
     * Averages the positions of End portal blocks in a 13 by 9 by 13 box around startPos and
     * rounds each axis. For a 3 by 3 portal this lands on its middle block. With no portal blocks
     * it averages End portal frames instead, which centres on an unlit ring. With neither it
     * returns startPos.
     */
    private static BlockPos findPortalCenter(ServerLevel level, BlockPos startPos) {
        double sumX = 0, sumY = 0, sumZ = 0;
        int count = 0;

        // Average the positions of nearby End portal blocks
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    BlockPos p = startPos.offset(dx, dy, dz);
                    if (level.getBlockState(p).is(Blocks.END_PORTAL)) {
                        sumX += p.getX();
                        sumY += p.getY();
                        sumZ += p.getZ();
                        count++;
                    }
                }
            }
        }

        if (count > 0) {
            // Example: portal blocks at x 100, 101 and 102 average to 101.0, which rounds to 101.
            return new BlockPos((int)Math.round(sumX / count), (int)Math.round(sumY / count), (int)Math.round(sumZ / count));
        }

        // Fallback: average the nearby portal frames
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -6; dz <= 6; dz++) {
                    BlockPos p = startPos.offset(dx, dy, dz);
                    if (level.getBlockState(p).is(Blocks.END_PORTAL_FRAME)) {
                        sumX += p.getX();
                        sumY += p.getY();
                        sumZ += p.getZ();
                        count++;
                    }
                }
            }
        }
        if (count > 0) {
            return new BlockPos((int)Math.round(sumX / count), (int)Math.round(sumY / count), (int)Math.round(sumZ / count));
        }

        return startPos;
    }

    /**
     * Tries three sources in order and returns the first spot found, or null. First is the spawner
     * nearest the centre within 10 blocks horizontally. Next come stone brick stairs 2 to 7 blocks
     * from the centre. Last is a stone brick floor 3 to 8 blocks away horizontally.
     */
    private static BlockPos findSafePositionNearSpawner(ServerLevel level, BlockPos center) {
        // Find the closest spawner
        BlockPos spawnerPos = null;
        double closestDist = Double.MAX_VALUE;

        for (int dx = -10; dx <= 10; dx++) {
            for (int dy = -4; dy <= 6; dy++) {
                for (int dz = -10; dz <= 10; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    if (level.getBlockState(p).is(Blocks.SPAWNER)) {
                        double dist = p.distSqr(center);
                        // Strict less-than keeps the first-scanned spawner when two are equally
                        // close.
                        if (dist < closestDist) {
                            closestDist = dist;
                            spawnerPos = p;
                        }
                    }
                }
            }
        }

        // Try on top of the spawner, then beside it
        if (spawnerPos != null) {
            // The top of the spawner is tried first; isSafeStandingSpot accepts a spawner as
            // ground.
            if (isSafeStandingSpot(level, spawnerPos.above())) {
                return spawnerPos.above();
            }
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos side = spawnerPos.relative(dir);
                if (isSafeStandingSpot(level, side)) return side;
                // For each horizontal neighbour, the same level, one lower and one higher are
                // tried, so a step up or down beside the spawner is still accepted.
                if (isSafeStandingSpot(level, side.below())) return side.below();
                if (isSafeStandingSpot(level, side.above())) return side.above();
            }
        }

        // Otherwise try the stronghold stairs
        BlockPos bestStairsSpot = null;
        double bestStairsScore = -Double.MAX_VALUE;

        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -3; dy <= 5; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    BlockPos p = center.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(p);
                    if (state.is(Blocks.STONE_BRICK_STAIRS)) {
                        BlockPos standSpot = p.above(); // on top of the stairs

                        if (isSafeStandingSpot(level, standSpot)) {
                            double dist = Math.sqrt(p.distSqr(center));

                            // Distance is measured from the stair block, so stairs closer than 2
                            // blocks to the centre are rejected and the player is not put back by
                            // the portal.
                            if (dist >= 2.0 && dist <= 7.0) {
                                // Scoring: prefer higher stairs, close to 3.5 blocks away
                                double score = (p.getY() * 10.0) - Math.abs(dist - 3.5);
                                // Height is weighted by 10, so one block higher always outweighs
                                // the distance penalty, which is at most 3.5 in this range. A
                                // stair at y 41 that is 7 blocks away scores 406.5 and beats one
                                // at y 40 exactly 3.5 away, which scores 400.
                                if (score > bestStairsScore) {
                                    bestStairsScore = score;
                                    bestStairsSpot = standSpot;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (bestStairsSpot != null) {
            return bestStairsSpot;
        }

        // Finally, try a stone brick floor
        BlockPos bestFloorSpot = null;
        double minFloorDist = Double.MAX_VALUE;

        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -2; dy <= 5; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    BlockPos floor = center.offset(dx, dy, dz);
                    // 3 to 8 blocks horizontally from the portal centre
                    double horizDist = Math.sqrt(dx * dx + dz * dz);
                    // horizDist uses only dx and dz, so height does not affect the ring test. The
                    // floor block must be one of the four stone brick variants, and the cell above
                    // it must be a safe spot.
                    if (horizDist >= 3.0 && horizDist <= 8.0) {
                        BlockPos standSpot = floor.above();
                        if (isSafeStandingSpot(level, standSpot)) {
                            BlockState floorState = level.getBlockState(floor);
                            // Only stone brick variants count as floor
                            if (floorState.is(Blocks.STONE_BRICKS) || floorState.is(Blocks.INFESTED_STONE_BRICKS) ||
                                    floorState.is(Blocks.CRACKED_STONE_BRICKS) || floorState.is(Blocks.MOSSY_STONE_BRICKS)) {
                                // The nearest horizontal distance wins, and ties keep the earliest
                                // cell in scan order.
                                if (horizDist < minFloorDist) {
                                    minFloorDist = horizDist;
                                    bestFloorSpot = standSpot;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Null means none of the three searches matched, and the caller then uses
        // findFallbackSafeSpot.
        return bestFloorSpot;
    }

    /**
     * Walks square rings of radius 3 to 8 around the centre, visiting only each ring's border
     * cells. For each cell it tries heights 0 to 4 above the centre and returns the first safe
     * standing spot, so a nearer ring always wins over a farther one. If nothing is safe it
     * returns two blocks above the centre.
     */
    private static BlockPos findFallbackSafeSpot(ServerLevel level, BlockPos center) {
        // Search square rings 3 to 8 blocks out from the centre
        for (int r = 3; r <= 8; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only edge cells pass. For r = 3 that is the 7 by 7 square minus its inner 5
                    // by 5, which leaves 24 cells.
                    if (Math.abs(dx) == r || Math.abs(dz) == r) {
                        // Search vertically
                        for (int dy = 0; dy <= 4; dy++) {
                            BlockPos p = center.offset(dx, dy, dz);
                            if (isSafeStandingSpot(level, p)) return p;
                        }
                    }
                }
            }
        }
        return center.above(2);
    }

    /**
     * pos is the feet cell. It and the head cell above must be passable and free of hazards. The
     * block below must be ground with no fluid that is solid, a spawner or stone brick stairs.
     */
    private static boolean isSafeStandingSpot(ServerLevel level, BlockPos pos) {
        BlockState feetState = level.getBlockState(pos);
        BlockState headState = level.getBlockState(pos.above());

        // Fire and End portal blocks are non-solid and hold no fluid, so they pass isPassable and
        // have to be ruled out by name below.
        if (!isPassable(feetState) || !isPassable(headState)) return false;

        // No hazards at feet or head level
        if (feetState.is(Blocks.LAVA) || feetState.is(Blocks.FIRE) || feetState.is(Blocks.SOUL_FIRE) ||
                feetState.is(Blocks.END_PORTAL) || headState.is(Blocks.LAVA) || headState.is(Blocks.FIRE)) return false;

        BlockPos groundPos = pos.below();
        BlockState groundState = level.getBlockState(groundPos);

        // Air, lava, a portal, fire or any block carrying fluid underfoot rejects the spot before
        // the solidity test.
        if (groundState.isAir() || groundState.is(Blocks.LAVA) || groundState.is(Blocks.END_PORTAL) ||
                groundState.is(Blocks.FIRE) || !groundState.getFluidState().isEmpty()) {
            return false;
        }

        // Spawners and stairs are accepted whatever isSolid reports for them, since the spawner
        // and stairs searches stand players on exactly those blocks.
        return groundState.isSolid() || groundState.is(Blocks.SPAWNER) || groundState.is(Blocks.STONE_BRICK_STAIRS);
    }

    /**
     * Air, the listed thin blocks and any other non-solid block without fluid leave room for the
     * body, so a block holding water or lava is never passable.
     */
    private static boolean isPassable(BlockState state) {
        if (state.isAir()) return true;
        if (state.is(Blocks.TRIPWIRE) || state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH) ||
                state.is(Blocks.REDSTONE_WIRE) || state.is(Blocks.REDSTONE_TORCH)) {
            return true;
        }
        return !state.isSolid() && state.getFluidState().isEmpty();
    }
}
