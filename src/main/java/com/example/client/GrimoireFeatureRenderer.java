/*
 * Draws a floating spellbook beside a player holding the grimoire item in either hand, and spawns
 * particles around it. render picks the holding arm and turns the ticks since the book's stored
 * cast time into an open amount. It then places the model in body space, and renderBook draws
 * spine, covers, pages and gem twice: once lit normally and once with the glow texture. openAmount
 * gives the 0-to-1 opening curve, and openIntegral gives its running sum, used as extra gem spin.
 * particleTicks limits particle spawning to once per client tick.
 */
package com.example.client;

import com.example.ExampleMod;
import com.example.item.GrimoireItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class GrimoireFeatureRenderer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit.png");
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit_glow.png");

    private final ModelPart spine;
    private final ModelPart coverLeft;
    private final ModelPart coverRight;
    private final ModelPart pagesLeft;
    private final ModelPart pagesRight;
    private final ModelPart gem;
    /** The tick each player last spawned book particles on, so a tick spawns them once however many frames it has. */
    private final Map<AbstractClientPlayer, Integer> particleTicks = new WeakHashMap<>();

    /**
     * Builds six cuboids in one 128 by 128 mesh, all at PartPose.ZERO, so every placement and
     * hinge rotation is applied at render time. The children are fetched by the same names given
     * to addOrReplaceChild, so the two must change together.
     */
    public GrimoireFeatureRenderer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> context) {
        super(context);
        MeshDefinition data = new MeshDefinition();
        PartDefinition root = data.getRoot();
        root.addOrReplaceChild("spine", CubeListBuilder.create().texOffs(0, 48).addBox(-0.5F, -3.75F, -0.9F, 1.0F, 7.5F, 1.8F), PartPose.ZERO);
        // The left cover and pages extend toward +x and the right ones toward -x from the origin,
        // so a Y rotation in renderBook swings each about the spine like a hinge.
        root.addOrReplaceChild("cover_left", CubeListBuilder.create().texOffs(8, 48).addBox(0.0F, -3.75F, -0.8F, 5.5F, 7.5F, 0.5F), PartPose.ZERO);
        root.addOrReplaceChild("cover_right", CubeListBuilder.create().texOffs(24, 48).addBox(-5.5F, -3.75F, -0.8F, 5.5F, 7.5F, 0.5F), PartPose.ZERO);
        root.addOrReplaceChild("pages_left", CubeListBuilder.create().texOffs(40, 48).addBox(0.2F, -3.4F, -0.6F, 4.8F, 6.8F, 1.2F), PartPose.ZERO);
        root.addOrReplaceChild("pages_right", CubeListBuilder.create().texOffs(40, 48).addBox(-5.0F, -3.4F, -0.6F, 4.8F, 6.8F, 1.2F), PartPose.ZERO);
        root.addOrReplaceChild("gem", CubeListBuilder.create().texOffs(54, 48).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F), PartPose.ZERO);
        ModelPart baked = LayerDefinition.create(data, 128, 128).bakeRoot();
        this.spine = baked.getChild("spine");
        this.coverLeft = baked.getChild("cover_left");
        this.coverRight = baked.getChild("cover_right");
        this.pagesLeft = baked.getChild("pages_left");
        this.pagesRight = baked.getChild("pages_right");
        this.gem = baked.getChild("gem");
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // The early return means an invisible player gets neither the book nor particles.
        if (player.isInvisible()) return;
        ItemStack book;
        HumanoidArm arm;
        // The main hand wins if both hands hold a grimoire. A book in the off hand is drawn on the
        // arm opposite the main arm.
        if (player.getMainHandItem().is(ExampleMod.GRIMOIRE.get())) {
            book = player.getMainHandItem();
            arm = player.getMainArm();
        } else if (player.getOffhandItem().is(ExampleMod.GRIMOIRE.get())) {
            book = player.getOffhandItem();
            arm = player.getMainArm() == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        } else return;

        float time = player.tickCount + partialTick;
        // This is the tick count since the cast stored on the stack, plus partialTick so opening
        // moves smoothly between ticks. A negative value counts as closed in openAmount.
        float elapsed = player.level().getGameTime() - GrimoireItem.getCastTime(book) + partialTick;
        float open = openAmount(elapsed);
        // side is -1 for the right arm and 1 for the left, and it mirrors every sideways offset
        // and rotation below.
        float side = arm == HumanoidArm.RIGHT ? -1.0F : 1.0F;

        poseStack.pushPose();
        // Working in the body part's space makes the book follow the body's rotation.
        getParentModel().body.translateAndRotate(poseStack);

        float bobY = (float) Math.sin(time * 0.09F) * 0.055F + (float) Math.cos(time * 0.18F) * 0.015F;
        float swayX = (float) Math.sin(time * 0.045F) * 0.035F;
        float swayZ = (float) Math.cos(time * 0.06F) * 0.025F;
        // Each coordinate lerps from an idle hover to the open pose. For the right arm, x goes
        // from -0.64 plus sway when closed to -0.34 when fully open, and the idle bob and sway
        // fade as open rises.
        float x = lerp(side * 0.64F + swayX, side * 0.34F, open);
        float y = lerp(0.30F + bobY, 0.04F + (float) Math.sin(time * 0.24F) * 0.035F, open);
        float z = lerp(-0.14F + swayZ, -0.66F, open);
        poseStack.translate(x, y, z);

        // Head pitch steers the book only while it is open. The book takes 35% of the pitch,
        // clamped to plus or minus 18 degrees and multiplied by open, so a closed book ignores
        // where the player looks.
        float pitchLook = Mth.clamp(headPitch * 0.35F, -18.0F, 18.0F) * open;
        poseStack.mulPose(Axis.XP.rotationDegrees(lerp(16.0F, 30.0F, open) + pitchLook + (float) Math.sin(time * 0.07F) * 3.5F));
        poseStack.mulPose(Axis.YP.rotationDegrees(-side * lerp(24.0F, 36.0F, open) + (float) Math.cos(time * 0.05F) * 3.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(side * lerp(6.0F, -14.0F, open) + (float) Math.cos(time * 0.055F) * 3.5F));
        // Scale grows by 8% plus a pulse of up to 4.5% when fully open. For example, 0.64 closed
        // becomes about 0.69 open between pulses.
        float scale = 0.64F * (1.0F + open * (0.08F + (float) Math.sin(time * 0.45F) * 0.045F));
        poseStack.scale(scale, scale, scale);
        float spin = openIntegral(elapsed);
        renderBook(poseStack, buffer.getBuffer(RenderType.entityTranslucent(TEXTURE)), packedLight, time, open, spin);
        // The second pass draws the same geometry with the glow texture through the eyes render
        // type, using a fixed light value instead of the sampled packedLight.
        renderBook(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)), 15728880, time, open, spin);
        // Popping here keeps the body transform and book placement from leaking into later layers.
        poseStack.popPose();

        Minecraft client = Minecraft.getInstance();
        // Particles are skipped while paused, since render keeps being called every frame even
        // when ticks stop.
        // Render runs once per frame, so only the first frame of each tick goes on to spawn.
        if (!client.isPaused() && player.level().isClientSide()
                && !Integer.valueOf(player.tickCount).equals(particleTicks.put(player, player.tickCount))) {
            boolean shouldSpawnIdle = player.tickCount % 7 == 0 && player.getRandom().nextFloat() < 0.45F;
            // particleTicks.put returns the tick previously stored for this player, so only the
            // first frame of a tick gets past the check above. At tickCount 100 the first frame
            // gets 99 back and continues, while later frames get 100 and stop. Idle sparks come
            // every 7th tick with a 45% chance; a book open past 0.25 adds sparks every other
            // tick.
            boolean shouldSpawnCast = open > 0.25F && player.tickCount % 2 == 0;
            if (shouldSpawnIdle || shouldSpawnCast) {
                double yawRad = Math.toRadians(player.yBodyRot);
                // right and fwd are horizontal unit vectors from the body yaw, and the -side
                // factor flips the sideways one to the arm holding the book.
                double rightX = -Math.cos(yawRad) * -side;
                double rightZ = -Math.sin(yawRad) * -side;
                double fwdX = -Math.sin(yawRad);
                double fwdZ = Math.cos(yawRad);
                // As open rises, the spawn point moves inward from 0.55 to 0.32 blocks and forward
                // from 0.15 to 0.62, tracking the book's move into its open pose.
                double distSide = lerp(0.55F, 0.32F, open);
                double distFwd = lerp(0.15F, 0.62F, open);
                double px = player.getX() + rightX * distSide + fwdX * distFwd + (player.getRandom().nextDouble() - 0.5) * 0.25;
                // bobY reuses the model's bob so particles rise and fall with the book. Random
                // jitter adds up to 0.125 horizontally and 0.1 vertically in either direction.
                double py = player.getY() + 1.15 + bobY + (player.getRandom().nextDouble() - 0.5) * 0.20;
                double pz = player.getZ() + rightZ * distSide + fwdZ * distFwd + (player.getRandom().nextDouble() - 0.5) * 0.25;
                player.level().addParticle(ExampleMod.MANA_SPARK.get(), px, py, pz, 0.0, 0.02 + open * 0.03, 0.0);
                // Only a well-open book adds enchant glyphs, plus a void rune on every fourth
                // tick.
                if (open > 0.35F) {
                    player.level().addParticle(ParticleTypes.ENCHANT, px, py + 0.15, pz,
                            (player.getRandom().nextDouble() - 0.5) * 0.2, 0.05, (player.getRandom().nextDouble() - 0.5) * 0.2);
                    if (player.tickCount % 4 == 0) {
                        player.level().addParticle(ExampleMod.VOID_RUNE.get(), px, py + 0.1, pz, 0.0, 0.03, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Each part is drawn with the current pose plus its own rotation, inside push and pop so no
     * rotation carries into the next part. Covers go from about 16 degrees (plus or minus 3
     * breathing) to 74, and pages from 8 to 48. Page flutter and the gem's lift, drift and growth
     * all scale with open and vanish when closed.
     */
    private void renderBook(PoseStack m, VertexConsumer v, int light, float time, float open, float spin) {
        int overlay = OverlayTexture.NO_OVERLAY;
        // Breathing has an amplitude of 3 degrees times (1 - open), so it stops once the book is
        // fully open.
        float idleBreathe = (float) Math.sin(time * 0.08F) * 3.0F * (1.0F - open);
        float cover = 16.0F + idleBreathe + 58.0F * open;
        float pages = 8.0F + idleBreathe * 0.5F + 40.0F * open;
        float flutterL = ((float) Math.sin(time * 1.85F) * 18.0F + (float) Math.cos(time * 2.90F) * 6.0F) * open;
        float flutterR = ((float) Math.cos(time * 1.65F) * 18.0F + (float) Math.sin(time * 2.70F) * 6.0F) * open;

        spine.render(m, v, light, overlay);
        // Left parts turn by negative angles and right parts by positive ones, so both halves open
        // away from the spine symmetrically.
        m.pushPose(); m.mulPose(Axis.YP.rotationDegrees(-cover)); coverLeft.render(m, v, light, overlay); m.popPose();
        m.pushPose(); m.mulPose(Axis.YP.rotationDegrees(cover)); coverRight.render(m, v, light, overlay); m.popPose();
        m.pushPose(); m.mulPose(Axis.YP.rotationDegrees(-pages + flutterL)); pagesLeft.render(m, v, light, overlay); m.popPose();
        m.pushPose(); m.mulPose(Axis.YP.rotationDegrees(pages + flutterR)); pagesRight.render(m, v, light, overlay); m.popPose();
        m.pushPose();
        // The gem sits 0.16 down when closed and 0.25 when open. It bobs by up to 0.045, with a
        // phase shifted by spin, and moves 0.06 along -z when open.
        m.translate(0.0F, -0.16F - 0.09F * open + (float) Math.sin(time * 0.12F + 0.22F * spin) * (0.020F + 0.025F * open), -0.06F * open);
        // The extra speed of an open book is added through spin, the open amount summed over the
        // ticks since the cast, so the gem speeds up and slows down without jumping.
        m.mulPose(Axis.YP.rotationDegrees(time * 3.5F + 11.5F * spin));
        m.mulPose(Axis.XP.rotationDegrees(time * 1.8F + 7.0F * spin));
        // The fixed Z tilt of 25 degrees grows to 45 when open.
        m.mulPose(Axis.ZP.rotationDegrees(25.0F + 20.0F * open));
        // Gem scale goes from 0.72 closed to 0.94 open, pulsing by 0.05 only while open.
        float gs = 0.72F + 0.22F * open + (float) Math.sin(time * 0.4F) * 0.05F * open;
        m.scale(gs, gs, gs);
        gem.render(m, v, light, overlay);
        m.popPose();
    }

    /**
     * Returns 0 before the cast and eases out to 1 over 4 ticks. It holds 1 until tick 23, then
     * eases in to 0 over 7 ticks and stays 0 from tick 30. Example: at 2 ticks, t = 0.5 gives
     * 0.75; at 26.5 ticks, closeT = 0.5 gives 0.25.
     */
    static float openAmount(float elapsed) {
        if (elapsed < 0.0F) return 0.0F;
        if (elapsed < 4.0F) {
            float t = elapsed / 4.0F;
            return 1.0F - (1.0F - t) * (1.0F - t);
        }
        float hold = 23.0F;
        if (elapsed < hold) return 1.0F;
        float closeT = Math.max(0.0F, 1.0F - (elapsed - hold) / 7.0F);
        return closeT * closeT;
    }

    /** The integral of openAmount from 0 to elapsed: 8/3 by tick 4, then one per tick, and 24 from tick 30 on. */
    static float openIntegral(float elapsed) {
        // Clamping to 0 through 30 freezes the sum at 24 once the book shuts, so spin stops
        // changing after closing. Each branch is the antiderivative of the matching openAmount
        // branch; for example, at 2 ticks it gives 2 - 4/3 × 0.875 ≈ 0.83.
        float e = Mth.clamp(elapsed, 0.0F, 30.0F);
        if (e < 4.0F) return e - 4.0F / 3.0F * (1.0F - (float) Math.pow(1.0F - e / 4.0F, 3));
        if (e < 23.0F) return e - 4.0F / 3.0F;
        return 65.0F / 3.0F + 7.0F / 3.0F * (1.0F - (float) Math.pow(1.0F - (e - 23.0F) / 7.0F, 3));
    }

    /**
     * t is not clamped; render and renderBook pass open, which openAmount keeps within 0 to 1.
     */
    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }
}
