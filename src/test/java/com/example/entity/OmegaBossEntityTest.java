/*
 * Drives an OmegaBossEntity tick by tick on a fresh server. The first case spawns it from an egg,
 * checks that it takes no damage during its opening cutscene, and waits for its first spell to hit
 * a distant fighter. It then checks the switch to phase 2 at half health and a death cutscene that
 * ends in removal, with a waiting creative player sent to the respawn point with a title.
 * Returning from the End also brings a boss, but never a second one while one exists. The other
 * case checks that the death cutscene ignores damage and sends players home only once.
 */
package com.example.entity;

import static com.example.TestSupport.returnFromEnd;
import static com.example.TestSupport.tick;
import static com.example.TestSupport.titles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.ExampleMod;
import example.ExampleStart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class OmegaBossEntityTest {
    /**
     * Every boss inside a 200 by 200 area around the origin, from y -64 to 320, which covers the
     * spawn block and the respawn point.
     */
    private static List<OmegaBossEntity> bosses(ServerLevel level) {
        return level.getEntitiesOfClass(OmegaBossEntity.class, new AABB(-100, -64, -100, 100, 320, 100), e -> true);
    }

    /** A creative player, whom the boss ignores, waiting to go home to a respawn point at (-10, 64, -10). */
    private static ServerPlayer waitingPlayer(MinecraftServer server) {
        ServerPlayer player = ExampleStart.join(server);
        player.setGameMode(GameType.CREATIVE);
        // Forced respawn at angle 0 with no chat message; the player is expected there after the
        // boss dies.
        player.setRespawnPosition(Level.OVERWORLD, new BlockPos(-10, 64, -10), 0, true, false);
        return player;
    }

    @Test
    void bossFight() {
        MinecraftServer server = ExampleStart.newServer();
        ServerLevel level = server.overworld();
        // The fighter stands far enough away that the boss is still walking when it first casts.
        ServerPlayer fighter = ExampleStart.join(server);
        // At x 45.5 with yaw 90 the fighter faces -X, toward the spawn block 45 blocks away.
        fighter.moveTo(45.5, 64, 0.5, 90, 0);
        ItemStack egg = new ItemStack(ExampleMod.OMEGA_BOSS_SPAWN_EGG.get());
        fighter.setItemInHand(InteractionHand.MAIN_HAND, egg);
        // Using the egg on the top face of block (0, 63, 0) places the boss centred on it at y 64,
        // as the next assertion checks.
        egg.useOn(new UseOnContext(fighter, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 64, 0.5), Direction.UP, new BlockPos(0, 63, 0), false)));
        OmegaBossEntity boss = bosses(level).get(0);
        assertEquals(new Vec3(0.5, 64, 0.5), boss.position());
        ServerPlayer waiting = waitingPlayer(server);
        // A return from the End while this boss exists must not add another; the second case shows
        // the return alone brings one.
        returnFromEnd(server, waiting);
        assertEquals(1, bosses(level).size());

        DamageSource magic = level.damageSources().magic();
        assertTrue(boss.isCutsceneActive());
        // During the opening cutscene hurt returns false and health stays at its maximum.
        assertFalse(boss.hurt(magic, 50));
        assertEquals(boss.getMaxHealth(), boss.getHealth());
        while (boss.isCutsceneActive()) tick(server, 1);
        // The opening cutscene ran for more than 125 ticks.
        assertTrue(boss.getCutsceneTicks() > 125);

        boolean wasCasting = false;
        while (fighter.getHealth() == fighter.getMaxHealth()) {
            // Holds the casting flag from the tick before the fighter first loses health, so the
            // first hit must come while a spell was being cast.
            wasCasting = boss.isSpellCasting();
            tick(server, 1);
        }
        assertTrue(wasCasting);
        // The fighter was hurt by the indirect magic source and survived.
        assertEquals("indirectMagic", fighter.getLastDamageSource().getMsgId());
        assertTrue(fighter.isAlive());

        // Leaves health one point above half, for example 151 of 300, which must not yet be phase
        // 2; the next point reaches exactly half and must switch it.
        boss.hurt(magic, boss.getMaxHealth() / 2 - 1);
        assertFalse(boss.isPhase2());
        boss.hurt(magic, 1);
        assertTrue(boss.isPhase2());

        boss.hurt(magic, boss.getHealth());
        // The death cutscene starts one tick after lethal damage, and the boss stays in the level
        // meanwhile.
        tick(server, 1);
        assertTrue(boss.isDeathCutsceneActive());
        assertTrue(bosses(level).contains(boss));
        int deathTicks = 1;
        // The death counter must equal 1 on the first check and rise by one each tick, so after
        // removal deathTicks is one past the last value seen.
        while (!boss.isRemoved()) {
            assertEquals(deathTicks, boss.getDeathCutsceneTicks());
            tick(server, 1);
            deathTicks++;
        }
        assertTrue(deathTicks > 155);
        assertTrue(bosses(level).isEmpty());
        // Block (-10, 64, -10) centred in x and z gives -9.5; 64.1 is the exact height expected.
        assertEquals(new Vec3(-9.5, 64.1, -9.5), waiting.position());
        assertTrue(titles(waiting).contains("§6§l✦ SAFE AT LAST ✦"));
    }

    @Test
    void theDeathCutsceneIsUntouchableAndSendsPlayersHomeOnce() {
        MinecraftServer server = ExampleStart.newServer();
        ServerPlayer waiting = waitingPlayer(server);
        returnFromEnd(server, waiting);
        OmegaBossEntity boss = bosses(server.overworld()).get(0);
        while (boss.isCutsceneActive()) tick(server, 1);
        DamageSource magic = server.overworld().damageSources().magic();
        // Lethal damage then one tick puts the boss in its death cutscene, where hurt must return
        // false.
        boss.hurt(magic, boss.getMaxHealth());
        tick(server, 1);
        assertFalse(boss.hurt(magic, 1));

        while (!boss.isRemoved()) tick(server, 1);
        // Once the boss is gone, moving the player away and running 50 more ticks must bring
        // neither a second title nor another teleport.
        waiting.moveTo(30, 64, 30, 0, 0);
        tick(server, 50);
        assertEquals(1, titles(waiting).stream().filter(t -> t.contains("SAFE AT LAST")).count());
        assertEquals(new Vec3(30, 64, 30), waiting.position());
    }
}
