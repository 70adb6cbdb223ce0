/*
 * Casts the Grimoire's spells on a fresh server for one caster who holds it. A plain use casts the
 * selected spell, and a sneaking use cycles the selection through Blink, Singularity and Meteor,
 * announced in chat. Meteor must hit a monster at the looked-at spot after 20 ticks and spare a
 * tamed animal and the caster. Blink must warp 12 blocks along the look, hurt a monster on the
 * path and make a hunter drop its target, and a walled Blink must fail without recording a cast.
 * Singularity must pull a monster in, hurt it in steps and fling it outward.
 */
package com.example.item;

import static com.example.TestSupport.ANIMAL;
import static com.example.TestSupport.MONSTER;
import static com.example.TestSupport.messages;
import static com.example.TestSupport.spawn;
import static com.example.TestSupport.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.ExampleMod;
import com.example.TestSupport.TestAnimal;
import com.example.TestSupport.TestMonster;
import example.ExampleStart;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GrimoireItemTest {
    /**
     * Rebuilt before each case, so no world, chat or selected spell carries over between cases.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer caster;
    private ItemStack book;

    @BeforeEach
    void casterHoldingTheGrimoire() {
        server = ExampleStart.newServer();
        level = server.overworld();
        caster = ExampleStart.join(server);
        book = new ItemStack(ExampleMod.GRIMOIRE.get());
        caster.setItemInHand(InteractionHand.MAIN_HAND, book);
    }

    private InteractionResult use() {
        // Only the result of a main-hand use is returned; effects on the stack and world are read
        // separately.
        return book.use(level, caster, InteractionHand.MAIN_HAND).getResult();
    }

    private void select(int sneakUses) {
        // Each sneaking use moves to the next spell instead of casting; shift is released so later
        // use calls cast.
        caster.setShiftKeyDown(true);
        for (int i = 0; i < sneakUses; i++) use();
        caster.setShiftKeyDown(false);
    }

    private String lastMessage() {
        var messages = messages(caster);
        // Text of the newest chat message the caster received.
        return messages.get(messages.size() - 1).content().getString();
    }

    /** Looks along +Z down at the floor top (y 64) the given distance ahead. */
    private void lookAtFloor(double distance) {
        // Yaw 0 faces +Z; the pitch atan2(eyeHeight, distance) in degrees aims from the eyes down
        // to floor level, for example about 9.2 degrees for an eye height of 1.62 and a distance
        // of 10.
        caster.moveTo(0.5, 64, 0.5, 0, (float) Math.toDegrees(Math.atan2(caster.getEyeHeight(), distance)));
    }

    @Test
    void meteorStrikesFoesAtTheTargetAfter20Ticks() {
        lookAtFloor(10);
        // The aim point is (0.5, 64, 10.5); the monster stands two blocks beyond it and the tamed
        // animal two blocks to the side.
        TestMonster monster = spawn(MONSTER, level, 0.5, 64, 12.5);
        TestAnimal pet = spawn(ANIMAL, level, 2.5, 64, 10.5);
        pet.setTame(true, false);
        long castAt = level.getGameTime();
        assertEquals(InteractionResult.SUCCESS, use());
        // The cast time stored on the stack is the game time at casting.
        assertEquals(castAt, GrimoireItem.getCastTime(book));

        // Nothing lands before tick 20; the hit comes exactly on the 20th tick.
        tick(server, 19);
        assertEquals(monster.getMaxHealth(), monster.getHealth());
        tick(server, 1);
        assertTrue(monster.getHealth() < monster.getMaxHealth());
        // The struck monster is thrown up with a vertical speed of exactly 0.7.
        assertEquals(0.7, monster.getDeltaMovement().y, 1e-9);
        // Neither the tamed animal nor the caster takes damage.
        assertEquals(pet.getMaxHealth(), pet.getHealth());
        assertEquals(caster.getMaxHealth(), caster.getHealth());
    }

    @Test
    void blinkWarpsAlongTheLookHurtsFoesOnThePathAndLeavesADecoy() {
        // Yaw -90 faces +X, so the path runs along x from the caster.
        caster.moveTo(0.5, 64, 0.5, -90, 0);
        TestMonster onPath = spawn(MONSTER, level, 6.5, 64, 0.5);
        TestAnimal hunter = spawn(ANIMAL, level, 3.5, 64, 8.5);
        // The animal hunts the caster, so its target can be checked after the warp.
        hunter.setTarget(caster);
        select(1);
        assertEquals("§5§l✦ §dSpell: Blink", lastMessage());
        assertEquals(InteractionResult.SUCCESS, use());

        // The caster ends exactly 12 blocks along +X.
        assertEquals(0, caster.position().distanceTo(new Vec3(12.5, 64, 0.5)), 1e-9);
        // The monster six blocks along the path loses exactly 14 health.
        assertEquals(onPath.getMaxHealth() - 14, onPath.getHealth());
        tick(server, 20);
        assertNull(hunter.getTarget());
        // Twenty ticks later the hunter has no target and is within a block of the spot the caster
        // left.
        assertTrue(hunter.position().distanceTo(new Vec3(0.5, 64, 0.5)) < 1);
    }

    @Test
    void blinkIntoAWallIsBlockedAndLeavesTheBookUncast() {
        caster.moveTo(0.5, 64, 0.5, -90, 0);
        // A stone brick wall one block ahead, z -2 to 2 and y 64 to 68; flag 3 updates neighbours
        // and sends the change to clients.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(1, 64, -2), new BlockPos(1, 68, 2))) {
            level.setBlock(p, Blocks.STONE_BRICKS.defaultBlockState(), 3);
        }
        select(1);
        // The warp fails, the caster stays put, and the cast time still equals that of a fresh
        // book, so no cast was recorded.
        assertEquals(InteractionResult.FAIL, use());
        assertEquals("§c✖ The rift is blocked — no space to warp.", lastMessage());
        assertEquals(new Vec3(0.5, 64, 0.5), caster.position());
        assertEquals(GrimoireItem.getCastTime(new ItemStack(ExampleMod.GRIMOIRE.get())), GrimoireItem.getCastTime(book));
    }

    @Test
    void singularityPullsFoesInShredsThemAndThrowsThemOut() {
        lookAtFloor(8);
        // The aim point is eight blocks ahead at floor level; the expected centre lies 1.5 above
        // it.
        Vec3 center = new Vec3(0.5, 65.5, 8.5);
        TestMonster monster = spawn(MONSTER, level, 4.5, 64, 8.5);
        double startDistance = monster.position().distanceTo(center);
        // Two sneaking uses select Singularity.
        select(2);
        use();

        // After 9 ticks the monster is closer but unhurt; the first 4 damage comes on tick 10.
        tick(server, 9);
        assertTrue(monster.position().distanceTo(center) < startDistance);
        assertEquals(monster.getMaxHealth(), monster.getHealth());
        tick(server, 1);
        assertEquals(monster.getMaxHealth() - 4, monster.getHealth());
        tick(server, 60);
        // After 60 more ticks the total loss is 40, counted as six hits of 4 and a final 16.
        assertEquals(monster.getMaxHealth() - 6 * 4 - 16, monster.getHealth());
        Vec3 out = monster.getDeltaMovement();
        Vec3 away = monster.position().add(0, monster.getBbHeight() * 0.5, 0).subtract(center);
        // A positive horizontal dot product of velocity and the offset from the centre to the
        // monster's mid-height means it is thrown outward.
        assertTrue(out.x * away.x + out.z * away.z > 0);
    }

    @Test
    void sneakUseCyclesTheSpells() {
        // Three sneaking uses run the full cycle and end back on Meteor.
        select(3);
        List<String> selected = messages(caster).stream().map(m -> m.content().getString()).toList();
        assertEquals(List.of("§5§l✦ §dSpell: Blink", "§5§l✦ §dSpell: Singularity", "§5§l✦ §dSpell: Meteor"), selected);
        lookAtFloor(10);
        use();
        assertEquals("§6§l☄ §eA rift meteor tears through the sky!", lastMessage());
    }
}
