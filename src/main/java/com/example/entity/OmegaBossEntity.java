package com.example.entity;

import com.example.ExampleMod;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The Omega Boss. It plays an engaging cutscene from its first tick in the world, then hunts the
 * nearest survival player: it walks up and strikes in melee, and in turn winds up a frost spell
 * or a chaos beam. From half health (phase 2) it casts twice as often. When its health reaches 0
 * a death cutscene replaces the usual death, and at its end the waiting players are sent home.
 * The cutscene and fight state is synched entity data, which the client camera, HUD and renderer
 * read.
 */
public class OmegaBossEntity extends Monster {
    /**
     * The client camera, HUD and renderer read these fields, so any change here must be matched on
     * that side.
     */
    private static final EntityDataAccessor<Boolean> CUTSCENE_ACTIVE =
            SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CUTSCENE_TICKS =
            SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DEATH_CUTSCENE_ACTIVE =
            SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DEATH_CUTSCENE_TICKS =
            SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SPELL_CASTING =
            SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> PHASE_2 =
            SynchedEntityData.defineId(OmegaBossEntity.class, EntityDataSerializers.BOOLEAN);

    /** The client camera flies out until tick 125 and then snaps back, so the cutscene runs a little longer. */
    private static final int CUTSCENE_LENGTH = 140;
    /** The client's last death stanza starts at tick 155. */
    private static final int DEATH_CUTSCENE_LENGTH = 200;
    /**
     * Motes show for 19 ticks and the spell lands on the 20th tick after the cast begins.
     */
    private static final int SPELL_WIND_UP = 20;
    /** Ticks between spells; phase 2 halves it. */
    private static final int SPELL_INTERVAL = 100;
    /**
     * A melee interval of 20 ticks allows at most one strike a second.
     */
    private static final int MELEE_INTERVAL = 20;
    private static final double MELEE_RANGE = 3.5;

    /**
     * The cooldown counts down only on ticks with a target, so the first spell comes 100 targeted
     * ticks after the cutscene.
     */
    private int spellCooldown = SPELL_INTERVAL;
    private int windUpTicks;
    /**
     * Frost goes first, and the two spells then alternate.
     */
    private boolean frostNext = true;
    private int meleeCooldown;

    public OmegaBossEntity(EntityType<? extends OmegaBossEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createOmegaBossAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The engaging cutscene is on from the start, so a client sees it before the boss first ticks.
        builder.define(CUTSCENE_ACTIVE, true)
                .define(CUTSCENE_TICKS, 0)
                .define(DEATH_CUTSCENE_ACTIVE, false)
                .define(DEATH_CUTSCENE_TICKS, 0)
                .define(SPELL_CASTING, false)
                .define(PHASE_2, false);
    }

    public boolean isCutsceneActive() {
        return entityData.get(CUTSCENE_ACTIVE);
    }

    public int getCutsceneTicks() {
        return entityData.get(CUTSCENE_TICKS);
    }

    public boolean isDeathCutsceneActive() {
        return entityData.get(DEATH_CUTSCENE_ACTIVE);
    }

    public int getDeathCutsceneTicks() {
        return entityData.get(DEATH_CUTSCENE_TICKS);
    }

    public boolean isSpellCasting() {
        return entityData.get(SPELL_CASTING);
    }

    public boolean isPhase2() {
        return entityData.get(PHASE_2);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Both cutscenes are untouchable.
        if (isCutsceneActive() || isDeathCutsceneActive()) return false;
        boolean hurt = super.hurt(source, amount);
        // Phase 2 starts at 300 of 600 health. It is checked only on a hit that lands, and nothing
        // turns it off.
        if (hurt && getHealth() <= getMaxHealth() / 2) entityData.set(PHASE_2, true);
        return hurt;
    }

    @Override
    protected void customServerAiStep() {
        ServerLevel level = (ServerLevel) level();
        if (isCutsceneActive()) {
            tickCutscene(level);
            return;
        }

        // The target is chosen again every tick. With no target, both cooldowns pause.
        ServerPlayer target = nearestSurvivalPlayer(level);
        setTarget(target);
        if (target == null) {
            getNavigation().stop();
            return;
        }
        faceTarget(target);

        // While winding up, the boss neither walks nor strikes.
        if (windUpTicks > 0) {
            tickSpell(level, target);
            return;
        }
        // The pre-decrement means that with an interval of 100 the cast starts on the 100th tick.
        if (--spellCooldown <= 0) {
            // The boss stands still while it winds up.
            windUpTicks = SPELL_WIND_UP;
            // The client reads this flag during the wind-up.
            entityData.set(SPELL_CASTING, true);
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 2.0f, 0.6f);
            return;
        }

        if (meleeCooldown > 0) meleeCooldown--;
        if (distanceTo(target) > MELEE_RANGE) {
            getNavigation().moveTo(target.getX(), target.getY(), target.getZ(), 1.0);
        } else {
            getNavigation().stop();
            // A strike that fails leaves the cooldown at 0, so the boss tries again next tick.
            if (meleeCooldown == 0 && doHurtTarget(target)) {
                meleeCooldown = MELEE_INTERVAL;
                level.sendParticles(ExampleMod.BLADE_GLINT.get(), target.getX(), target.getY() + 1.0, target.getZ(),
                        6, 0.3, 0.4, 0.3, 0.05);
            }
        }
    }

    private void tickCutscene(ServerLevel level) {
        // Ticks count from 1. At 140 the flag turns off and the count stays at 140. The aura's
        // height cycles every 40 ticks: at t 25 it is 2.7 blocks up.
        int t = getCutsceneTicks() + 1;
        entityData.set(CUTSCENE_TICKS, t);
        // Zero motion holds the boss in place while the camera circles it.
        setDeltaMovement(Vec3.ZERO);
        // A rising aura around the boss while the camera circles it.
        level.sendParticles(ExampleMod.SPAWN_AURA.get(), getX(), getY() + 0.2 + (t % 40) * 0.1, getZ(),
                3, 1.2, 0.4, 1.2, 0.02);
        if (t >= CUTSCENE_LENGTH) entityData.set(CUTSCENE_ACTIVE, false);
    }

    private void tickSpell(ServerLevel level, LivingEntity target) {
        // The spell starts at 60% of the boss's height.
        Vec3 hands = position().add(0, getBbHeight() * 0.6, 0);
        if (--windUpTicks > 0) {
            level.sendParticles(frostNext ? ExampleMod.SOUL_FROST.get() : ExampleMod.ARCANE_LENS.get(),
                    hands.x, hands.y, hands.z, 2, 0.6, 0.6, 0.6, 0.02);
            return;
        }
        DamageSource magic = damageSources().indirectMagic(this, this);
        Vec3 at = target.position().add(0, target.getBbHeight() * 0.5, 0);
        if (frostNext) {
            level.sendParticles(ExampleMod.GLACIAL_FROST.get(), at.x, at.y, at.z, 20, 1.2, 0.8, 1.2, 0.03);
            level.sendParticles(ExampleMod.ICE_SHARD.get(), at.x, at.y, at.z, 12, 0.8, 0.8, 0.8, 0.15);
            level.sendParticles(ExampleMod.SOUL_FROST.get(), at.x, at.y, at.z, 8, 0.6, 0.6, 0.6, 0.02);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 2.0f, 0.5f);
            target.hurt(magic, 10.0f);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2));
        } else {
            level.sendParticles(ExampleMod.ARCANE_LENS.get(), hands.x, hands.y, hands.z, 1, 0, 0, 0, 0);
            // Beam motes every half block from the boss's hands to the target.
            int steps = (int) Math.ceil(hands.distanceTo(at) * 2);
            // For example, 5.2 blocks gives ceil(10.4) = 11 steps, so 12 motes are drawn counting
            // both ends.
            for (int i = 0; i <= steps; i++) {
                Vec3 p = hands.lerp(at, i / (double) steps);
                level.sendParticles(ExampleMod.CHAOS_BEAM.get(), p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
            level.playSound(null, at.x, at.y, at.z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 2.0f, 1.0f);
            target.hurt(magic, 12.0f);
        }
        // The alternation happens after either spell.
        frostNext = !frostNext;
        entityData.set(SPELL_CASTING, false);
        // In phase 2 the next spell comes after 50 ticks.
        spellCooldown = isPhase2() ? SPELL_INTERVAL / 2 : SPELL_INTERVAL;
    }

    /** Replaces the usual 20-tick death: the death cutscene plays, then the boss goes and the players return. */
    @Override
    protected void tickDeath() {
        // The client does nothing here, so only the server drives the cutscene.
        if (!(level() instanceof ServerLevel level)) return;
        // This block runs only on the first death tick.
        if (!isDeathCutsceneActive()) {
            entityData.set(DEATH_CUTSCENE_ACTIVE, true);
            entityData.set(SPELL_CASTING, false);
            getNavigation().stop();
        }
        int t = getDeathCutsceneTicks();
        // At 200 ticks the boss goes away and the players are sent back through the overworld.
        if (t >= DEATH_CUTSCENE_LENGTH) {
            discard();
            ExampleMod.onBossDefeated(level.getServer().overworld());
            return;
        }
        // The frost rises from 1.0 to 4.92 blocks and restarts every 50 ticks.
        level.sendParticles(ExampleMod.SOUL_FROST.get(), getX(), getY() + 1.0 + (t % 50) * 0.08, getZ(),
                2, 0.8, 0.6, 0.8, 0.02);
        entityData.set(DEATH_CUTSCENE_TICKS, t + 1);
    }

    private ServerPlayer nearestSurvivalPlayer(ServerLevel level) {
        double range = getAttributeValue(Attributes.FOLLOW_RANGE);
        ServerPlayer nearest = null;
        for (ServerPlayer player : level.players()) {
            // Dead, creative and spectator players are skipped, as is anyone beyond the follow
            // range of 64.
            if (!player.isAlive() || player.isCreative() || player.isSpectator() || distanceTo(player) > range) continue;
            // On equal distance, the player found first is kept.
            if (nearest == null || distanceTo(player) < distanceTo(nearest)) nearest = player;
        }
        return nearest;
    }

    private void faceTarget(LivingEntity target) {
        // atan2 measures from +x, while yaw 0 faces +z. A target due +z gives 90 - 90 = 0.
        float yaw = (float) Math.toDegrees(Math.atan2(target.getZ() - getZ(), target.getX() - getX())) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
    }
}
