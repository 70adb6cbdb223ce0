/*
 * Runs three grimoire spells (meteor, blink, singularity), a lingering decoy and a cast flourish
 * on the server side. Each cast method picks a point from the caster's view and plays opening
 * particles and sounds. Meteor and singularity then push an Active record into the shared static
 * ACTIVE list, while blink teleports at once and pushes a DECOY record at its starting point.
 * Those records do nothing until tick() is called: each call ages every record, dispatches it by
 * kind, and drops it once its age reaches its duration, so impact damage, pulls and the mob lure
 * all happen there. isHostileTarget decides which entities any damage or pull may touch, and
 * distToSegment backs blink's path hit test.
 */
package com.example.item;

import com.example.ExampleMod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The grimoire spells plus the decoy left behind by blink.
 *
 *   meteor       — a rift meteor streaks down with heavy blast damage + knockback.
 *   blink        — a real line-of-sight teleport with a helix of particles along
 *                  the path and shockwave damage to foes you cut through.
 *   singularity  — a swirling void vortex that pulls foes in, shreds them with
 *                  tearing damage, then implodes in a detonation.
 *   decoy        — drops a particle-built doppelganger that lures enemies and
 *                  dissolves in a blast of shards after a few seconds.
 */
public final class GrimoireSpells {
    /**
     * Holds only static members, so the private constructor keeps instances from being created.
     */
    private GrimoireSpells() {}

    // ---------------------------------------------------------------------
    // Multi-tick spell engine (meteor / singularity / decoy)
    // ---------------------------------------------------------------------

    private enum Kind { METEOR, SINGULARITY, DECOY }

    /**
     * One in-flight spell. It is mutable only through age, which tick() advances; every other
     * field is fixed when the cast method creates it.
     */
    private static final class Active {
        /**
         * Keeps the level the spell was cast in, so later ticks spawn particles and hit entities
         * there whatever happens to the caster.
         */
        final ServerLevel world;
        final Kind kind;
        final Vec3 pos;       // impact point / vortex center / decoy spot
        final Vec3 start;     // meteor start (sky); unused by others
        /**
         * Only the UUID is stored, and it is resolved with level.getEntity on each tick. When it
         * resolves to null, damage falls back to plain magic, the decoy lure stops, and only
         * Monster instances count as targets.
         */
        final UUID owner;
        /**
         * The tick count at which tick() removes the record. Each tick method also treats age
         * reaching this value as its final frame, for impact, collapse or dissolve.
         */
        final int duration;
        int age = 0;
        Active(ServerLevel world, Kind kind, Vec3 pos, Vec3 start, UUID owner, int duration) {
            this.world = world; this.kind = kind; this.pos = pos; this.start = start;
            this.owner = owner; this.duration = duration;
        }
    }

    /**
     * Static list shared by all levels and casters. Cast methods append to it and tick() iterates
     * and removes from it, so those calls must not overlap.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();

    /**
     * The meteor takes this many ticks to fall. Impact runs on the tick where age reaches it, and
     * the record is dropped straight afterwards.
     */
    private static final int METEOR_FALL_TICKS = 20;
    /**
     * The vortex length. Shred damage lands at ages 10 through 60, and the collapse lands at age
     * 70.
     */
    private static final int SINGULARITY_TICKS = 70;
    /**
     * The decoy lures mobs every tick up to this age, then dissolves on that last tick.
     */
    private static final int DECOY_TICKS = 60;

    // ---------------------------------------------------------------------
    // Casting
    // ---------------------------------------------------------------------

    /**
     * Meteor: call a rift meteor down at where you look. With no target, it
     * strikes the ground 40 blocks ahead. The fall and impact play out over ~1s (see tick).
     */
    public static boolean castMeteor(ServerLevel level, Player player) {
        // Ray of 64 blocks from the eye that ignores fluids. A MISS means nothing solid was hit
        // within range.
        HitResult hit = player.pick(64, 1.0f, false);
        Vec3 target;
        if (hit.getType() == HitResult.Type.MISS) {
            Vec3 far = player.getEyePosition().add(player.getLookAngle().scale(40));
            // Snaps the fallback point 40 blocks ahead onto the top motion-blocking surface of
            // that column, so the meteor lands on the ground rather than in mid-air.
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(far.x), (int) Math.floor(far.z));
            target = new Vec3(far.x, top, far.z);
        } else {
            target = hit.getLocation();
        }
        // Start high in the sky, offset back toward the caster along the look direction.
        Vec3 look = player.getLookAngle();
        // Horizontal length of the look vector. The 0.001 floor keeps the division finite when the
        // caster looks almost straight up or down.
        double hLen = Math.max(0.001, Math.sqrt(look.x * look.x + look.z * look.z));
        // Normalising the horizontal look puts the start exactly 14 blocks back toward the caster
        // and 34 up. For example, looking due +x gives a start 14 blocks at -x from the target.
        Vec3 start = target.add(-look.x / hLen * 14.0, 34.0, -look.z / hLen * 14.0);

        // Only the record is queued here. The fall, impact and damage are all driven from
        // tickMeteor.
        ACTIVE.add(new Active(level, Kind.METEOR, target, start, player.getUUID(), METEOR_FALL_TICKS));

        // Rift ring where the meteor starts
        for (int i = 0; i < 24; i++) {
            // 24 evenly spaced angles, 15 degrees apart, make two concentric rings at the start
            // point: rift particles at radius 3.5 and sparks at radius 2.
            double a = i * Math.PI * 2.0 / 24;
            level.sendParticles(ExampleMod.VOID_RIFT.get(),
                    start.x + Math.cos(a) * 3.5, start.y, start.z + Math.sin(a) * 3.5,
                    1, 0, 0, 0, 0);
            level.sendParticles(ExampleMod.MANA_SPARK.get(),
                    start.x + Math.cos(a) * 2.0, start.y, start.z + Math.sin(a) * 2.0,
                    1, 0, 0, 0, 0.02);
        }
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.6f, 0.7f);
        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 2.5f, 0.6f);
        // The true flag shows the text on the action bar instead of in chat.
        player.displayClientMessage(
                Component.literal("§6§l☄ §eA rift meteor tears through the sky!"), true);
        // Always reports success, because a target point exists whether or not the ray hit
        // anything.
        return true;
    }

    /**
     * Blink: a real line-of-sight teleport. Scans along the look ray for
     * the farthest clear spot (up to 12 blocks); an unobstructed straight line
     * means you can never phase through a wall. Foes you cut through take a
     * shockwave, a helix of particles spirals along the path, and a decoy echo
     * of you is left where you stood.
     */
    public static boolean castBlink(ServerLevel level, ServerPlayer player) {
        Vec3 origin = player.position();
        Vec3 look = player.getLookAngle();

        // Farthest clear destination: step inward from 12 blocks until a spot has
        // room for the player and an unblocked line of sight.
        Vec3 dest = null;
        // Tries distances from 12 down to 1.5 in 0.5 steps, which is 22 candidates. At each
        // distance it tries level, one block up and one block down. The first candidate that
        // passes both checks wins, so the destination is the farthest valid one.
        outer:
        for (double d = 12.0; d >= 1.5; d -= 0.5) {
            Vec3 cand = origin.add(look.scale(d));
            for (double dy : new double[]{0, 1, -1}) {
                Vec3 c = cand.add(0, dy, 0);
                // Shifts the player's current box by the candidate offset. This tests whether the
                // whole body would fit there, not just the feet.
                var bb = player.getBoundingBox().move(c.subtract(origin));
                if (!level.noCollision(player, bb)) continue;
                // The sight check runs from the current eye to where the eye would be at the
                // candidate, so both ends are at eye height.
                Vec3 eyeFrom = player.getEyePosition();
                Vec3 eyeTo = c.add(0, player.getEyeHeight(), 0);
                // Only block colliders stop the ray, and fluids are ignored. A MISS means no solid
                // block lies between the two eye points.
                if (level.clip(new net.minecraft.world.level.ClipContext(eyeFrom, eyeTo,
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, player))
                        .getType() == HitResult.Type.MISS) {
                    dest = c;
                    break outer;
                }
            }
        }
        // Every candidate failed, so nothing moves, no decoy is left and no particles are sent.
        // The false return tells the caller the blink did not happen.
        if (dest == null) {
            player.displayClientMessage(
                    Component.literal("§c✖ The rift is blocked — no space to warp."), true);
            return false;
        }

        // dir is the full travel vector. Its horizontal perpendicular orients the launch ring, the
        // helix and the arrival ring so they face along the path.
        Vec3 dir = dest.subtract(origin);
        // (-z, 0, x) is dir turned 90 degrees about the vertical axis. For dir = (10, 0, 0) this
        // gives (0, 0, 10), which normalises to (0, 0, 1).
        Vec3 horizPerp = new Vec3(-dir.z, 0, dir.x);
        // A straight vertical warp has no horizontal part, so the perpendicular would be zero. The
        // fixed +x axis keeps normalize from being called on a zero vector.
        horizPerp = horizPerp.lengthSqr() < 1e-4
                ? new Vec3(1, 0, 0) : horizPerp.normalize();

        // Launch ring at the origin
        for (int r = 0; r < 16; r++) {
            // These points lie in the vertical plane through horizPerp, so the ring stands upright
            // across the travel direction and is centred one block above the feet.
            double ang = r * Math.PI * 2.0 / 16;
            double rx = origin.x + horizPerp.x * Math.cos(ang) * 0.9;
            double ry = origin.y + 1.0 + Math.sin(ang) * 1.1;
            double rz = origin.z + horizPerp.z * Math.cos(ang) * 0.9;
            level.sendParticles(ExampleMod.VOID_RIFT.get(), rx, ry, rz, 1, 0, 0, 0, 0);
        }

        // Helix trail + echo motes along the full path
        for (int i = 0; i <= 32; i++) {
            // 33 samples from origin to dest, raised 1 block. frac runs from 0 to 1, and spin
            // covers 6π, which is three full turns over the path.
            double frac = i / 32.0;
            Vec3 pt = origin.lerp(dest, frac).add(0, 1.0, 0);
            double spin = frac * Math.PI * 6.0;
            double radius = 0.55;
            // Two strands sit half a turn apart: h2 negates both offsets of h1, forming a double
            // helix of radius 0.55 around the path.
            Vec3 h1 = pt.add(horizPerp.scale(Math.cos(spin) * radius))
                    .add(0, Math.sin(spin) * radius, 0);
            Vec3 h2 = pt.add(horizPerp.scale(-Math.cos(spin) * radius))
                    .add(0, -Math.sin(spin) * radius, 0);
            level.sendParticles(ExampleMod.MANA_SPARK.get(), h1.x, h1.y, h1.z, 1, 0, 0, 0, 0);
            level.sendParticles(ExampleMod.VOID_RUNE.get(), h2.x, h2.y, h2.z, 1, 0, 0, 0, 0);
            // The heavier flash, shadow and portal bursts go only on even samples, which is 17 of
            // the 33 points.
            if (i % 2 == 0) {
                level.sendParticles(ExampleMod.WARP_FLASH.get(), pt.x, pt.y, pt.z,
                        1, 0.12, 0.3, 0.12, 0.0);
                level.sendParticles(ExampleMod.RIFT_SHADOW.get(), pt.x, pt.y, pt.z,
                        2, 0.2, 0.4, 0.2, 0.01);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        pt.x, pt.y, pt.z, 2, 0.15, 0.4, 0.15, 0.04);
            }
        }

        // Cutting through foes damages them
        DamageSource src = level.damageSources().indirectMagic(player, player);
        // A coarse box around the path, padded by 2 blocks, limits the entity query. The exact
        // cut-through test is the segment distance below.
        AABB sweep = new AABB(origin, dest).inflate(2.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, sweep,
                e -> isHostileTarget(e, player))) {
            Vec3 center = e.position().add(0, e.getBbHeight() * 0.5, 0);
            // Measures from each foe's mid-body to the segment raised 1 block. For example, a foe
            // centred 2 blocks beside the path is hit, while one at 3 blocks is not.
            if (distToSegment(center, origin.add(0, 1, 0), dest.add(0, 1, 0)) <= 2.2) {
                // 14 magic damage plus Slowness III, which is amplifier 2, for 60 ticks. The
                // damage is credited to the caster through indirectMagic.
                e.hurt(src, 14.0f);
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2));
                level.sendParticles(ExampleMod.COSMIC_SHARD.get(),
                        center.x, center.y, center.z, 14, 0.35, 0.45, 0.35, 0.18);
                level.sendParticles(ExampleMod.ASTRAL_BLAST.get(),
                        center.x, center.y, center.z, 2, 0.1, 0.1, 0.1, 0.0);
            }
        }

        // The decoy you left behind — mobs will lose interest and home in on it.
        ACTIVE.add(new Active(level, Kind.DECOY, origin, origin, player.getUUID(), DECOY_TICKS));

        // origin was captured before the teleport below, so the decoy queued above and these
        // departure sounds stay where the caster started.
        level.playSound(null, origin.x, origin.y, origin.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.4f, 0.6f);
        level.playSound(null, origin.x, origin.y, origin.z,
                SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.2f, 1.2f);

        // Arrive
        player.teleportTo(level, dest.x, dest.y, dest.z, java.util.Set.of(),
                player.getYRot(), player.getXRot());
        // Clears any fall built up before the warp, so the caster doesn't take fall damage carried
        // over from the old position.
        player.fallDistance = 0;
        // The arrival ring uses the same upright, path-facing plane as the launch ring, but it is
        // slightly larger with 18 points.
        for (int r = 0; r < 18; r++) {
            double ang = r * Math.PI * 2.0 / 18;
            double rx = dest.x + horizPerp.x * Math.cos(ang) * 1.0;
            double ry = dest.y + 1.0 + Math.sin(ang) * 1.2;
            double rz = dest.z + horizPerp.z * Math.cos(ang) * 1.0;
            level.sendParticles(ExampleMod.MANA_SURGE.get(), rx, ry, rz, 1, 0, 0, 0, 0.01);
        }
        level.sendParticles(ExampleMod.WARP_FLASH.get(), dest.x, dest.y + 1, dest.z,
                14, 0.4, 0.8, 0.4, 0.05);
        level.sendParticles(ParticleTypes.PORTAL, dest.x, dest.y + 1, dest.z,
                45, 0.5, 0.8, 0.5, 0.6);
        level.playSound(null, dest.x, dest.y, dest.z,
                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.4f, 1.3f);
        return true;
    }

    /**
     * Singularity: open a void vortex at the look target. Foes within it are
     * dragged inward and shredded every half-second for ~3.5s, then the
     * singularity collapses in a detonation that flings whoever's left.
     */
    public static boolean castSingularity(ServerLevel level, Player player) {
        // Shorter 28-block ray. A hit places the vortex 1.5 blocks above the hit point, and a miss
        // places it 16 blocks ahead at eye height, possibly in mid-air.
        HitResult hit = player.pick(28, 1.0f, false);
        Vec3 center = hit.getType() == HitResult.Type.MISS
                ? player.getEyePosition().add(player.getLookAngle().scale(16))
                : hit.getLocation().add(0, 1.5, 0);

        // start equals center here because only the meteor reads start.
        ACTIVE.add(new Active(level, Kind.SINGULARITY, center, center, player.getUUID(), SINGULARITY_TICKS));

        // Opening burst
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI * 2.0 / 24;
            level.sendParticles(ExampleMod.VOID_RIFT.get(),
                    center.x + Math.cos(a) * 4, center.y, center.z + Math.sin(a) * 4,
                    1, 0, 0, 0, 0);
        }
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 2.5f, 0.5f);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.8f, 1.6f);
        // Like the meteor, this always returns true. All pulling and damage wait for
        // tickSingularity.
        player.displayClientMessage(
                Component.literal("§9§l◉ §bA singularity collapses into being!"), true);
        return true;
    }

    /**
     * Cast effect: an arcane burst at the casting hand plus a ground sigil
     * under the caster.
     */
    public static void bookCastFx(ServerLevel level,
                                  Player p,
                                  net.minecraft.world.InteractionHand hand) {
        // Hand position approximated from body rotation.
        net.minecraft.world.entity.HumanoidArm arm = hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? p.getMainArm()
                : (p.getMainArm() == net.minecraft.world.entity.HumanoidArm.RIGHT
                        ? net.minecraft.world.entity.HumanoidArm.LEFT
                        : net.minecraft.world.entity.HumanoidArm.RIGHT);
        // The offhand arm is the opposite of the main arm. side is +1 for the right arm and -1 for
        // the left, and it flips the lateral offset.
        double side = arm == net.minecraft.world.entity.HumanoidArm.RIGHT ? 1.0 : -1.0;
        // Uses body yaw rather than head yaw, so the burst follows the torso. This is the source
        // of the approximation noted above.
        double yaw = Math.toRadians(p.yBodyRot);
        double cosY = Math.cos(yaw);
        double sinY = Math.sin(yaw);
        // With the game's yaw convention, forward is (-sin, cos), and the right-hand side is that
        // vector turned, scaled by side.
        double rx = -cosY * side;
        double rz = -sinY * side;
        double fx = -sinY;
        double fz = cosY;
        double fwd = 0.55, lat = 0.45, upY = 1.3;
        // Worked example: at yaw 0, facing +z, with the right arm, the burst sits 0.45 toward -x,
        // 0.55 toward +z and 1.3 above the feet.
        double x = p.getX() + rx * lat + fx * fwd;
        double y = p.getY() + upY;
        double z = p.getZ() + rz * lat + fz * fwd;

        level.sendParticles(ParticleTypes.ENCHANT,
                x, y, z, 45, 0.3, 0.3, 0.3, 0.8);
        level.sendParticles(ExampleMod.MANA_SPARK.get(),
                x, y, z, 18, 0.25, 0.25, 0.25, 0.08);
        level.sendParticles(ExampleMod.VOID_RUNE.get(),
                x, y, z, 6, 0.22, 0.22, 0.22, 0.02);

        // The ground sigil goes just above the feet, so it renders on the surface rather than
        // inside the block.
        level.sendParticles(ExampleMod.SPELL_CIRCLE.get(),
                p.getX(), p.getY() + 0.05, p.getZ(), 1, 0, 0, 0, 0);
        // 16 points on a 1.25-block circle outline the sigil at floor level.
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI * 2.0 / 16;
            level.sendParticles(ExampleMod.MANA_SPARK.get(),
                    p.getX() + Math.cos(a) * 1.25, p.getY() + 0.08,
                    p.getZ() + Math.sin(a) * 1.25, 1, 0.0, 0.03, 0.0, 0.01);
        }
        level.playSound(null, x, y, z, SoundEvents.BOOK_PAGE_TURN,
                SoundSource.PLAYERS, 1.5f, 0.6f);
        level.playSound(null, x, y, z, SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 1.2f, 0.8f);
    }

    // ---------------------------------------------------------------------
    // Tick — advances all in-flight spells
    // ---------------------------------------------------------------------

    public static void tick() {
        // Skips creating an iterator on the common case where no spell is active.
        if (ACTIVE.isEmpty()) return;
        // An explicit iterator lets finished records be removed during the pass without a
        // ConcurrentModificationException.
        var it = ACTIVE.iterator();
        while (it.hasNext()) {
            Active a = it.next();
            // age is raised before dispatch, so tick methods first see age 1 and see age ==
            // duration on their last frame.
            a.age++;
            // The catch below sets age to duration, so a spell that throws is removed in this same
            // pass and the rest still run.
            try {
                switch (a.kind) {
                    case METEOR -> tickMeteor(a);
                    case SINGULARITY -> tickSingularity(a);
                    case DECOY -> tickDecoy(a);
                }
            } catch (Exception ignored) {
                // A failing spell is ended instead of aborting the others this tick.
                a.age = a.duration;
            }
            // Removal is checked after the spell's own tick. This lets that tick play its
            // final-frame effect first.
            if (a.age >= a.duration) it.remove();
        }
    }

    /**
     * Called once per tick for each meteor. It draws the comet and the landing marker on every
     * call, then applies the impact only when age reaches METEOR_FALL_TICKS.
     */
    private static void tickMeteor(Active a) {
        ServerLevel level = a.world;
        Vec3 target = a.pos;
        // prog runs from 0.05 to 1 over ages 1 to 20. Squaring it makes the comet cover 0.25
        // percent of the path at age 1 and 25 percent by age 10, then land at age 20.
        double prog = Math.min(1.0, a.age / (double) METEOR_FALL_TICKS);
        // Quadratic ease — the meteor accelerates as it falls.
        Vec3 cur = a.start.lerp(target, prog * prog);

        // Falling core — rift-fire blazing comet with ember wake.
        level.sendParticles(ExampleMod.COSMIC_EMBER.get(),
                cur.x, cur.y, cur.z, 12, 0.45, 0.45, 0.45, 0.05);
        level.sendParticles(ExampleMod.DRAGON_FIRE.get(),
                cur.x, cur.y, cur.z, 8, 0.35, 0.35, 0.35, 0.02);
        level.sendParticles(ParticleTypes.FLAME, cur.x, cur.y, cur.z,
                8, 0.5, 0.5, 0.5, 0.02);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, cur.x, cur.y, cur.z,
                4, 0.4, 0.4, 0.4, 0.01);
        // Twin rotating spiral of mana motes around the comet body.
        for (int s = 0; s < 2; s++) {
            // Advances 0.9 radians per tick. The two motes sit π apart, so they stay on opposite
            // sides of a 1.2-block orbit.
            double ang = a.age * 0.9 + s * Math.PI;
            double dx = Math.cos(ang) * 1.2;
            double dz = Math.sin(ang) * 1.2;
            level.sendParticles(ExampleMod.MANA_SURGE.get(),
                    cur.x + dx, cur.y + 0.4, cur.z + dz, 2, 0.1, 0.1, 0.1, 0.01);
            level.sendParticles(ParticleTypes.END_ROD,
                    cur.x + dx, cur.y + 0.4, cur.z + dz, 1, 0.05, 0.05, 0.05, 0.01);
        }

        // Impact marker — rotating ring plus an inner ring that tightens toward the landing point.
        if (a.age % 2 == 1) {
            // Sigil at the impact point every fourth tick.
            if (a.age % 4 == 1) {
                level.sendParticles(ExampleMod.METEOR_SIGIL.get(),
                        target.x, target.y + 0.1, target.z, 1, 0, 0, 0, 0);
            }
            // The outer ring stays at 5.5 while the inner ring tracks the fall. For example, at
            // age 11 prog is 0.55, giving a radius of 2.475. The 0.5 floor keeps it from
            // collapsing to a point at impact.
            double baseR = 5.5, shrinkR = Math.max(0.5, baseR * (1.0 - prog));
            for (int i = 0; i < 24; i++) {
                // The outer ring rotates 0.08 radians per tick. The inner ring uses -ang, so it
                // turns the opposite way.
                double ang = i * Math.PI * 2.0 / 24 + a.age * 0.08;
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        target.x + Math.cos(ang) * baseR, target.y + 0.15,
                        target.z + Math.sin(ang) * baseR, 1, 0, 0, 0, 0);
                if (i % 2 == 0) {
                    level.sendParticles(ExampleMod.MANA_SPARK.get(),
                            target.x + Math.cos(-ang) * shrinkR, target.y + 0.18,
                            target.z + Math.sin(-ang) * shrinkR, 1, 0, 0, 0, 0);
                }
            }
        }

        // Whoosh partway through the fall.
        if (a.age == METEOR_FALL_TICKS - 12) {
            // Fires once, at age 8, using the comet's current position rather than the target.
            level.playSound(null, cur.x, cur.y, cur.z,
                    SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 3.0f, 0.5f);
        }

        // Every tick before the last stops here, so the impact block below runs exactly once.
        if (a.age < METEOR_FALL_TICKS) return;

        // ---- Impact ----
        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 4.0f, 0.6f);
        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.0f, 1.4f);
        level.playSound(null, target.x, target.y, target.z,
                SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 2.5f, 0.8f);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                target.x, target.y + 0.5, target.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLASH,
                target.x, target.y + 1, target.z, 2, 0, 0, 0, 0);
        level.sendParticles(ExampleMod.ASTRAL_BLAST.get(),
                target.x, target.y + 0.5, target.z, 36, 2.0, 0.9, 2.0, 0.12);
        level.sendParticles(ExampleMod.COSMIC_EMBER.get(),
                target.x, target.y + 0.5, target.z, 90, 2.6, 1.3, 2.6, 0.35);

        // 16-block impact column — rift essence rising in dense bursts.
        for (double py = 0.5; py <= 16.0; py += 1.0) {
            level.sendParticles(ExampleMod.MANA_SURGE.get(),
                    target.x, target.y + py, target.z, 3, 0.25, 0.2, 0.25, 0.02);
            level.sendParticles(ParticleTypes.END_ROD,
                    target.x, target.y + py, target.z, 2, 0.15, 0.2, 0.15, 0.02);
        }
        // Shockwave ring expanding outward.
        for (int i = 0; i < 48; i++) {
            double ang = i * Math.PI * 2.0 / 48;
            double cosA = Math.cos(ang), sinA = Math.sin(ang);
            // With a count of 0, the client treats the three offsets as a direction scaled by the
            // speed. Each flame therefore shoots outward along its ring angle instead of spawning
            // scattered.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.x, target.y + 0.3, target.z,
                    0, cosA, 0.05, sinA, 0.65);
            level.sendParticles(ParticleTypes.END_ROD, target.x + cosA * 3.0, target.y + 0.4,
                    target.z + sinA * 3.0, 1, cosA * 0.2, 0.08, sinA * 0.2, 0.15);
            if (i % 2 == 0) {
                level.sendParticles(ExampleMod.VOID_RIFT.get(), target.x + cosA * 5.2, target.y + 0.5,
                        target.z + sinA * 5.2, 1, 0, 0.05, 0, 0.02);
            }
        }

        // Area damage + launch
        Entity caster = level.getEntity(a.owner);
        // Falls back to caster-less magic damage when the owner can no longer be found, for
        // example after they log out.
        DamageSource src = caster != null
                ? level.damageSources().indirectMagic(caster, caster)
                : level.damageSources().magic();
        // Uses the box to narrow the search. The distance check that follows trims it to a sphere
        // of radius 6.5.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(target.x, target.y, target.z, target.x, target.y, target.z).inflate(6.5),
                e -> isHostileTarget(e, caster))) {
            double dist = e.position().distanceTo(target);
            if (dist > 6.5) continue;
            // Falloff is measured against 7.5, but the floor is 10. This gives 30 at the centre
            // and 18 at 3 blocks, and from about 5 blocks out to the 6.5 edge it stays at 10.
            float dmg = (float) Math.max(10.0, 30.0 * (1.0 - dist / 7.5));
            e.hurt(src, dmg);
            Vec3 push = e.position().subtract(target);
            // Pushes 1.6 horizontally away from the impact. An entity standing exactly on the
            // target gets no sideways push, which avoids normalising a zero vector.
            push = push.lengthSqr() < 1e-4 ? Vec3.ZERO : push.normalize().scale(1.6);
            e.setDeltaMovement(e.getDeltaMovement().add(push.x, 0.7, push.z));
            // Marks the velocity change so the game sends it to clients instead of letting it be
            // lost.
            e.hasImpulse = true;
        }
    }

    /**
     * Each tick draws the swirl and pulls foes in. Every 10th tick also shreds, and the final tick
     * detonates instead of pulling.
     */
    private static void tickSingularity(Active a) {
        ServerLevel level = a.world;
        Vec3 center = a.pos;
        // Tilt angle in radians. It lifts each orbiting mote by dx times sin(0.45), which tips the
        // disc about the z axis.
        double hTilt = 0.45;

        // Swirling disc — 6 motes orbiting on a tilted plane.
        for (int k = 0; k < 6; k++) {
            // The six motes are spaced π/3 apart and rotate 0.48 radians per tick together.
            double ang = a.age * 0.48 + k * Math.PI / 3;
            // The radius counts down over a 24-tick cycle, offset by 3 ticks per mote. Each mote
            // spirals from 4.3 in to about 0.66, then jumps back out, so the disc looks like it is
            // draining inward.
            double r = 0.5 + 3.8 * (1.0 - ((a.age + k * 3) % 24) / 24.0);
            double dx = Math.cos(ang) * r;
            double dz = Math.sin(ang) * r;
            double dy = dx * Math.sin(hTilt);
            level.sendParticles(ExampleMod.VORTEX_SWIRL.get(),
                    center.x + dx, center.y + dy, center.z + dz, 1, 0, 0, 0, 0);
            // A second, slightly smaller mote sits mirrored through the centre. Its tilt is taken
            // from -dz, so it traces its own tilted plane.
            level.sendParticles(ExampleMod.MANA_SPARK.get(),
                    center.x - dx * 0.85, center.y + (-dz) * Math.sin(hTilt),
                    center.z - dz * 0.85, 1, 0, 0, 0, 0);
        }
        // Core — reverse-portal motes, ink and void rift.
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z,
                8, 1.5, 1.5, 1.5, 0.03);
        level.sendParticles(ParticleTypes.SQUID_INK, center.x, center.y, center.z,
                3, 0.18, 0.18, 0.18, 0.0);
        level.sendParticles(ExampleMod.VOID_RIFT.get(), center.x, center.y, center.z,
                2, 0.25, 0.25, 0.25, 0.0);

        // Plays at ages 1, 21, 41 and 61, so the drones repeat about once a second.
        if (a.age % 20 == 1) {
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, 1.5f, 0.5f);
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.6f);
        }

        // Pull + shred. Tearing damage every 10 ticks while inside the well.
        Entity caster = level.getEntity(a.owner);
        DamageSource src = caster != null
                ? level.damageSources().indirectMagic(caster, caster)
                : level.damageSources().magic();
        // True at ages 10 through 60. At age 70 collapse skips the shred, so a foe held in the
        // whole time takes six hits of 4.
        boolean shredTick = a.age % 10 == 0;
        // Only the last tick collapses, because the record is removed right after age reaches
        // SINGULARITY_TICKS.
        boolean collapse = a.age >= SINGULARITY_TICKS;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center.x, center.y, center.z, center.x, center.y, center.z).inflate(11.0),
                e -> isHostileTarget(e, caster))) {
            // Distance and pull are measured from mid-body, so tall and short mobs are drawn to
            // the same centre height.
            Vec3 ec = e.position().add(0, e.getBbHeight() * 0.5, 0);
            Vec3 dir = center.subtract(ec); // primary pull direction
            double dist = dir.length();
            if (dist > 11) continue;
            // On the collapse tick foes get no pull and no shred. Only those within 5.5 blocks
            // take 16 damage and are thrown outward with 0.5 upward motion.
            if (collapse) {
                // Implosion detonation — hurl everything in the blast radius.
                if (dist <= 5.5) {
                    e.hurt(src, 16.0f);
                    // dir points toward the centre, so scaling it by -0.9 pushes away. A foe at
                    // the exact centre gets only the vertical push.
                    Vec3 out = dist < 0.01 ? Vec3.ZERO : dir.normalize().scale(-0.9);
                    e.setDeltaMovement(e.getDeltaMovement().add(out.x, 0.5, out.z));
                    e.hasImpulse = true;
                }
                continue;
            }
            // Inside 0.7 blocks there is no pull, which stops foes jittering around the centre and
            // avoids normalising a tiny vector.
            if (dist > 0.7) {
                // The pull grows with distance: 0.32 at 5 blocks, reaching the 0.55 cap at 10.75
                // blocks. Far foes are dragged hardest.
                double strength = Math.min(0.55, 0.12 + dist * 0.04);
                // Halving the current velocity before adding the pull damps any motion of the
                // foe's own, so the pull dominates each tick.
                e.setDeltaMovement(e.getDeltaMovement().scale(0.5)
                        .add(dir.normalize().scale(strength)));
                e.hasImpulse = true;
                // Clears fall distance while foes are dragged, so the pull itself doesn't cause
                // fall damage.
                e.fallDistance = 0;
            }
            if (shredTick) {
                e.hurt(src, 4.0f);
                level.sendParticles(ExampleMod.COSMIC_SHARD.get(),
                        ec.x, ec.y, ec.z, 8, 0.3, 0.3, 0.3, 0.12);
            }
        }

        // The collapse visuals and sounds play once, on the final tick, whether or not any foe was
        // in range.
        if (collapse) {
            level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 2, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 1, 0, 0, 0, 0);
            level.sendParticles(ExampleMod.MANA_SURGE.get(), center.x, center.y, center.z,
                    50, 1.8, 1.8, 1.8, 0.35);
            level.sendParticles(ExampleMod.ASTRAL_BLAST.get(), center.x, center.y, center.z,
                    20, 1.4, 1.4, 1.4, 0.15);
            for (int i = 0; i < 32; i++) {
                double ang = i * Math.PI * 2.0 / 32;
                level.sendParticles(ParticleTypes.END_ROD,
                        center.x + Math.cos(ang) * 3.2, center.y, center.z + Math.sin(ang) * 3.2,
                        1, Math.cos(ang) * 0.25, 0.05, Math.sin(ang) * 0.25, 0.15);
            }
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.0f, 1.2f);
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.5f, 0.7f);
        }
    }

    /**
     * Each tick draws the decoy at its fixed spot and redirects nearby mobs that target the owner.
     * The last tick adds the dissolve burst.
     */
    private static void tickDecoy(Active a) {
        ServerLevel level = a.world;
        Vec3 base = a.pos;
        // Shadow-soul form — a tall ghostly silhouette made of rift shadow.
        for (double y = 0.2; y <= 1.75; y += 0.32) {
            // Steps of 0.32 from 0.2 stop at 1.48, stacking five shadow puffs into a figure about
            // as tall as a player.
            level.sendParticles(ExampleMod.RIFT_SHADOW.get(),
                    base.x, base.y + y, base.z, 1, 0.14, 0.08, 0.14, 0);
        }
        // Two-tone hovering motes — void rune + mana spark circling at chest height.
        double orbAng = a.age * 0.35;
        // The two motes orbit opposite each other at radius 0.75, and each bobs ±0.4 at half the
        // orbit rate.
        level.sendParticles(ExampleMod.VOID_RUNE.get(),
                base.x + Math.cos(orbAng) * 0.75, base.y + 1.0 + Math.sin(orbAng * 0.5) * 0.4,
                base.z + Math.sin(orbAng) * 0.75, 1, 0, 0, 0, 0);
        level.sendParticles(ExampleMod.MANA_SPARK.get(),
                base.x - Math.cos(orbAng) * 0.75, base.y + 1.0 - Math.sin(orbAng * 0.5) * 0.4,
                base.z - Math.sin(orbAng) * 0.75, 1, 0, 0, 0, 0);
        // The soul and end-rod accents go only every third tick to keep particle volume down.
        if (a.age % 3 == 0) {
            level.sendParticles(ParticleTypes.SOUL, base.x, base.y + 1.0, base.z,
                    1, 0.25, 0.5, 0.25, 0.01);
            level.sendParticles(ParticleTypes.END_ROD, base.x, base.y + 1.62, base.z,
                    1, 0.12, 0.04, 0.12, 0);
        }
        // The ground ring redraws at ages 1, 16, 31 and 46.
        if (a.age % 15 == 1) {
            for (int i = 0; i < 16; i++) {
                double ang = i * Math.PI * 2.0 / 16;
                level.sendParticles(ExampleMod.SPELL_CIRCLE.get(),
                        base.x + Math.cos(ang) * 1.4, base.y + 0.1, base.z + Math.sin(ang) * 1.4,
                        1, 0, 0, 0, 0);
            }
        }

        // Lure — mobs targeting the caster drop their target and walk to the decoy.
        Entity caster = level.getEntity(a.owner);
        // Without a resolvable owner there is nothing to compare targets against, so no mob is
        // lured.
        if (caster != null) {
            for (Mob mob : level.getEntitiesOfClass(Mob.class,
                    new AABB(base.x, base.y, base.z, base.x, base.y, base.z).inflate(16),
                    m -> m.getTarget() == caster)) {
                // Only mobs within a 16-block box whose current target is the owner are affected.
                // Clearing the target makes them stop attacking before they are sent walking.
                mob.setTarget(null);
                // Walks each mob toward the decoy at 1.1 times its base speed. It is re-issued
                // every tick while the decoy lasts.
                mob.getNavigation().moveTo(base.x, base.y, base.z, 1.1);
            }
        }

        // Runs on the final tick only, just before tick() removes the record.
        if (a.age >= DECOY_TICKS) {
            // Dissolve — a shard blast when it unravels.
            level.sendParticles(ExampleMod.WARP_FLASH.get(),
                    base.x, base.y + 1.0, base.z, 14, 0.35, 0.65, 0.35, 0.06);
            level.sendParticles(ExampleMod.COSMIC_SHARD.get(),
                    base.x, base.y + 1.0, base.z, 24, 0.4, 0.6, 0.4, 0.18);
            level.playSound(null, base.x, base.y, base.z,
                    SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.2f, 0.7f);
            level.playSound(null, base.x, base.y, base.z,
                    SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    // ---------------------------------------------------------------------
    // Target filtering — never the caster, players or tame animals
    // ---------------------------------------------------------------------

    private static boolean isHostileTarget(LivingEntity e, Entity caster) {
        // Dead entities, the caster and every player are never targets.
        if (!e.isAlive() || e == caster || e instanceof Player) return false;
        // Tamed animals are spared even if they would otherwise match the rule below.
        if (e instanceof TamableAnimal t && t.isTame()) return false;
        // Any Monster counts, whatever it is targeting, and even when the caster could not be
        // resolved.
        if (e instanceof Monster) return true;
        // Other mobs count only while they are actively targeting the caster. With a null caster
        // this is always false.
        return caster != null && e instanceof Mob m && m.getTarget() == caster;
    }

    /**
     * Shortest distance from p to the segment a–b, used by blink's cut-through test.
     */
    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.subtract(a);
        double len2 = ab.lengthSqr();
        // When the segment has almost no length, as with a zero-length blink path, it collapses to
        // distance from point a.
        if (len2 < 1e-6) return p.distanceTo(a);
        // t is the projection of p onto the segment as a fraction, clamped to 0..1. For a =
        // (0,0,0), b = (10,0,0) and p = (5,3,0), t is 0.5. For p = (-2,0,0), t clamps to 0.
        double t = Math.max(0, Math.min(1, p.subtract(a).dot(ab) / len2));
        // Measures to the clamped closest point. Those two examples give 3 and 2.
        return p.distanceTo(a.add(ab.scale(t)));
    }
}
