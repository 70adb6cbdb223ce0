package com.example.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import com.example.ExampleMod;
import com.example.entity.OmegaBossEntity;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import example.ExampleStart;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class ClientJobsTest {
    private static final RenderType SPIRIT = RenderType.entityTranslucent(
            ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit.png"));
    private static final RenderType GLOW = RenderType.eyes(
            ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit_glow.png"));

    private MinecraftServer server;
    private ServerPlayer player;
    private Minecraft minecraft;

    /** A new server and player, and one tick to end whatever cutscene an earlier world left on the client. */
    private void connect(boolean prologue) {
        server = ExampleStart.newServer();
        player = ExampleStart.join(server);
        minecraft = Minecraft.getInstance();
        if (!prologue) player.addTag("dragons_soul_backstory_seen");
        ExampleStart.tick(server);
        minecraft.player.moveTo(player.getX(), player.getY(), player.getZ(), 0, 0);
    }

    private GuiGraphics tick() {
        return ExampleStart.tick(server);
    }

    private OmegaBossEntity spawnBoss(double x, double z) {
        OmegaBossEntity boss = new OmegaBossEntity(ExampleMod.OMEGA_BOSS.get(), server.overworld());
        boss.moveTo(x, 64, z, 0, 0);
        server.overworld().addFreshEntity(boss);
        return boss;
    }

    private <T extends Entity> Map<RenderType, BufferBuilder> render(T entity) {
        var buffers = new MultiBufferSource.BufferSource();
        minecraft.getEntityRenderDispatcher().getRenderer(entity).render(entity, 0, 0, new PoseStack(), buffers, 0xF000F0);
        return buffers.buffers();
    }

    private static Vec3 centroid(List<BufferBuilder.Vertex> vertices, int from, int to) {
        Vec3 sum = Vec3.ZERO;
        for (int i = from; i < to; i++) sum = sum.add(vertices.get(i).x(), vertices.get(i).y(), vertices.get(i).z());
        return sum.scale(1.0 / (to - from));
    }

    /** How far apart the two covers of a book are; the book is the last six cubes drawn: spine, covers, pages, gem. */
    private static double coverGap(BufferBuilder buffer) {
        List<BufferBuilder.Vertex> v = buffer.vertices();
        int book = v.size() - 6 * 24;
        return centroid(v, book + 24, book + 48).distanceTo(centroid(v, book + 48, book + 72));
    }

    private long sparks() {
        return minecraft.level.emittedParticles().stream().filter(p -> p.type() == ExampleMod.MANA_SPARK.get()).count();
    }

    private static double horizontalDistance(Entity a, Entity b) {
        return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ());
    }

    @Test
    void bossRendererDrawsOnlyTheAccessoriesInBothPassesWithTheBookOpenWhileCasting() {
        connect(false);
        // The target stands far off, so the boss is still walking when it first casts.
        player.moveTo(45.5, 64, 0.5, 0, 0);
        OmegaBossEntity boss = spawnBoss(0.5, 0.5);
        Map<RenderType, BufferBuilder> idle = render(boss);
        // Crown, jaw, torso, wings, pauldrons, claws, six tail segments, four flames and the book: 78 cubes.
        assertEquals(78 * 24, idle.get(SPIRIT).vertexCount());
        assertEquals(78 * 24, idle.get(GLOW).vertexCount());
        var model = ((OmegaBossRenderer) minecraft.getEntityRenderDispatcher().getRenderer(boss)).getModel();
        assertFalse(model.head.visible || model.hat.visible || model.body.visible || model.leftArm.visible
                || model.rightArm.visible || model.leftLeg.visible || model.rightLeg.visible);

        while (!boss.isSpellCasting()) tick();
        Map<RenderType, BufferBuilder> casting = render(boss);
        // Cast, the covers stand at 74 degrees instead of about 18, which brings their middles half as close.
        assertTrue(coverGap(casting.get(SPIRIT)) < coverGap(idle.get(SPIRIT)) * 0.6);
        assertTrue(coverGap(casting.get(GLOW)) < coverGap(idle.get(GLOW)) * 0.6);
    }

    @Test
    void heldGrimoireFloatsOnItsHandsSideAndOpensForAboutThirtyTicksAfterACast() {
        connect(false);
        var me = minecraft.player;
        ItemStack book = new ItemStack(ExampleMod.GRIMOIRE.get());
        me.setItemInHand(InteractionHand.MAIN_HAND, book);
        BufferBuilder mainHand = render(me).get(GLOW);
        me.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        me.setItemInHand(InteractionHand.OFF_HAND, book);
        BufferBuilder offHand = render(me).get(GLOW);
        assertEquals(6 * 24, mainHand.vertexCount());
        assertTrue(centroid(mainHand.vertices(), 0, 144).x * centroid(offHand.vertices(), 0, 144).x < 0);

        // The server casts with the stack the client holds.
        player.setItemInHand(InteractionHand.OFF_HAND, book);
        book.use(server.overworld(), player, InteractionHand.OFF_HAND);
        double closed = coverGap(offHand);
        for (int t = 1; t <= 5; t++) {
            tick();
            if (t >= 4) assertTrue(coverGap(render(me).get(GLOW)) < closed * 0.6, "elapsed " + t);
        }
        // However many frames a tick draws, the open book sends up one spark in it.
        tick();
        if (me.tickCount % 2 != 0) tick();
        long sparks = sparks();
        for (int frame = 0; frame < 3; frame++) render(me);
        assertEquals(sparks + 1, sparks());
        for (int t = 6; t <= 30; t++) tick();
        assertEquals(closed, coverGap(render(me).get(GLOW)), closed / 5);
    }

    @Test
    void hudDrawsTheEngagingCutsceneTitleInALetterboxAndNothingWithoutAWorld() {
        connect(false);
        spawnBoss(0.5, 10.5);
        GuiGraphics hud = tick();
        assertEquals(new GuiGraphics.Fill(0, 0, 427, 26, 0xE605020A), hud.fills().get(0));
        assertEquals(4, hud.fills().size());
        assertEquals("§b§l✦   §d§lD  R  A  G  O  N  S  '   S  O  U  L   §b§l✦", hud.texts().get(1).text());

        ClientLevel level = minecraft.level;
        minecraft.level = null;
        GuiGraphics empty = new GuiGraphics(427, 240);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(empty));
        minecraft.level = level;
        assertTrue(empty.fills().isEmpty() && empty.texts().isEmpty());
    }

    @Test
    void engagingCutsceneCameraOrbitsFliesOutAndPutsThePlayerBack() {
        connect(false);
        var me = minecraft.player;
        Vec3 start = me.position();
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        OmegaBossEntity boss = spawnBoss(0.5, 10.5);
        for (int t = 1; t < 140; t++) {
            tick();
            assertEquals(t, boss.getCutsceneTicks());
            assertEquals(CameraType.FIRST_PERSON, minecraft.options.getCameraType());
            if (t <= 70) {
                assertEquals(10.5 - t / 70.0 * 2.5, horizontalDistance(me, boss), 1e-6);
                assertTrue(me.noPhysics);
            } else if (t == 125) {
                assertTrue(horizontalDistance(me, boss) > 20 && me.getY() > start.y + 16);
            } else if (t > 125) {
                assertEquals(start, me.position());
                assertEquals(0, me.getYRot(), 1e-3);
                assertTrue(me.getXRot() < 0);
            }
        }
        tick();
        assertFalse(boss.isCutsceneActive());
        assertFalse(me.noPhysics);
        assertEquals(start, me.position());
    }

    @Test
    void aLaterCutsceneFirstSeenInFlightFliesOnFromWhereThePlayerStood() {
        connect(false);
        var me = minecraft.player;
        OmegaBossEntity first = spawnBoss(0.5, 10.5);
        while (first.isCutsceneActive()) tick();
        first.discard();
        OmegaBossEntity boss = spawnBoss(0.5, 200.5);
        while (boss.getCutsceneTicks() < 80) tick();
        me.moveTo(0.5, 64, 150.5, 0, 0);
        tick();
        tick();
        assertEquals(0.5 + 12 / 55.0 * 26, me.getX(), 1e-6);
    }

    @Test
    void deathCutscenePansAroundTheBossThroughTheStanzasThenPutsThePlayerBack() {
        connect(false);
        var me = minecraft.player;
        OmegaBossEntity boss = spawnBoss(0.5, 10.5);
        while (boss.isCutsceneActive()) tick();
        Vec3 start = me.position();
        boss.hurt(server.overworld().damageSources().magic(), boss.getMaxHealth());
        Map<Integer, String> stanzas = new HashMap<>();
        while (true) {
            GuiGraphics hud = tick();
            if (boss.isRemoved()) break;
            double distance = horizontalDistance(me, boss);
            assertTrue(distance > 10 - 1e-9 && distance < 18 + 1e-9);
            stanzas.put(boss.getDeathCutsceneTicks(), hud.texts().get(1).text());
        }
        assertTrue(stanzas.get(64).contains("L A M E N T") && stanzas.get(65).contains("S T O L E N"));
        assertTrue(stanzas.get(109).contains("S T O L E N") && stanzas.get(110).contains("V E N G E F U L"));
        assertTrue(stanzas.get(154).contains("V E N G E F U L") && stanzas.get(155).contains("S O U L   R E S T S"));
        assertFalse(me.noPhysics);
        assertEquals(start, me.position());
    }

    @Test
    void prologueNarratesItsChaptersAndSwaysTheViewWhileItsMarkerIsNear() {
        connect(true);
        var me = minecraft.player;
        Map<Integer, String> acts = new HashMap<>();
        int frames = 0;
        for (int i = 0; i < 400; i++) {
            GuiGraphics hud = tick();
            if (hud.texts().isEmpty()) continue;
            acts.put(++frames, hud.texts().get(1).text());
            if (frames == 40) assertTrue(me.getXRot() < -2 && me.getYRot() > 5);
        }
        // The marker stands for prologue ticks 1 to 259.
        assertEquals(259, frames);
        assertTrue(acts.get(69).contains("P R O L O G U E") && acts.get(70).contains("P U P P E T"));
        assertTrue(acts.get(134).contains("P U P P E T") && acts.get(135).contains("M A S T E R"));
        assertTrue(acts.get(199).contains("M A S T E R") && acts.get(200).contains("D E S T I N Y"));
    }

    @Test
    void dyingDragonShowsItsBoxDrawsTheViewAndShakesItAt15_70_130And185() {
        connect(false);
        ServerLevel end = server.getLevel(Level.END);
        player.teleportTo(end, 0.5, 64, 20.5, Set.of(), 0, 0);
        tick();
        var me = minecraft.player;
        EnderDragon dragon = new EnderDragon(EntityType.ENDER_DRAGON, end);
        dragon.moveTo(0.5, 70, 0.5, 0, 0);
        end.addFreshEntity(dragon);
        dragon.setHealth(0);
        float targetPitch = (float) -Math.toDegrees(Math.atan2(dragon.getY() + 3.0 - me.getEyeY(), 20));
        Set<Integer> shaken = new HashSet<>();
        Map<Integer, String> boxes = new HashMap<>();
        for (int t = 1; t < 200; t++) {
            float expected = Mth.lerp(0.1f, me.getXRot(), targetPitch);
            GuiGraphics hud = tick();
            assertEquals(t, dragon.dragonDeathTime);
            if (me.getXRot() != expected) shaken.add(t);
            boxes.put(t, hud.texts().get(1).text());
            if (t == 184) {
                // Drawn from facing away (+Z) to the dragon behind.
                assertEquals(targetPitch, me.getXRot(), 0.1);
                assertEquals(0, Mth.wrapDegrees(me.getYRot() - 180), 0.1);
            }
        }
        Set<Integer> shakeTicks = new HashSet<>();
        for (int start : new int[] {15, 70, 130, 185}) IntStream.range(start, start + 12).forEach(shakeTicks::add);
        assertEquals(shakeTicks, shaken);
        assertTrue(boxes.get(64).contains("S H A T T E R S") && boxes.get(65).contains("S E V E R E D"));
        assertTrue(boxes.get(129).contains("S E V E R E D") && boxes.get(130).contains("A W A K E N S"));
    }

    @Test
    void aWalkingBossShakesTheView() {
        connect(false);
        OmegaBossEntity boss = spawnBoss(0.5, 10.5);
        while (boss.isCutsceneActive()) tick();
        float pitch = minecraft.player.getXRot();
        for (int t = 0; t < 10; t++) tick();
        assertTrue(boss.walkAnimation.isMoving());
        assertNotEquals(pitch, minecraft.player.getXRot());
    }

    @Test
    void theDragonDeathSoundIsStoppedAsItStarts() {
        connect(false);
        var sounds = minecraft.getSoundManager();
        var death = SimpleSoundInstance.forUI(SoundEvents.ENDER_DRAGON_DEATH, 1.0f);
        var bell = SimpleSoundInstance.forUI(SoundEvents.BELL_RESONATE, 1.0f);
        sounds.play(death);
        sounds.play(bell);
        assertFalse(sounds.isActive(death));
        assertTrue(sounds.isActive(bell));
    }

    @Test
    void theBookOpensOverFourTicksHoldsAndClosesByThirty() {
        assertEquals(0, GrimoireFeatureRenderer.openAmount(-1));
        assertEquals(0, GrimoireFeatureRenderer.openAmount(0));
        assertEquals(0.75f, GrimoireFeatureRenderer.openAmount(2));
        assertEquals(1, GrimoireFeatureRenderer.openAmount(4));
        assertEquals(1, GrimoireFeatureRenderer.openAmount(22.9f));
        assertEquals(0.25f, GrimoireFeatureRenderer.openAmount(26.5f));
        assertEquals(0, GrimoireFeatureRenderer.openAmount(30));
        assertEquals(0, GrimoireFeatureRenderer.openAmount(1e19f));
    }
}
