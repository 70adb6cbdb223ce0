/*
 * Draws extra geometry on top of a humanoid boss model: a crown and jaw, chest plates, wings, a
 * six-part tail, shoulder plates, claws, four orbiting flames and a floating book. The constructor
 * builds every part once at a zero pose and bakes them against a 128 by 128 texture, so no part is
 * positioned there. Each frame, render sends the same geometry through renderAccessories twice:
 * first a lit translucent pass, then a full-bright glow pass. renderAccessories places every part
 * by pushing transforms on the pose stack and borrowing the parent model's head and body
 * transforms. All motion comes from the tick count plus partial tick and from the entity's
 * casting, cutscene and phase flags.
 */
package com.example.client;

import com.example.entity.OmegaBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the accessories of the Omega Boss —
 * head crown, jaw, torso armor plates, wings,
 * tail segments, shoulder pauldrons, clawed gauntlets,
 * orbiting soul flames and a floating book that the
 * boss reads and casts from.
 */
class OmegaBossAccessoriesFeatureRenderer
        extends RenderLayer<OmegaBossEntity, HumanoidModel<OmegaBossEntity>> {

    // Accessories reuse the spirit texture atlas
    private static final ResourceLocation ACCESSORIES_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("modid",
                    "textures/entity/omega_boss_spirit.png");
    /**
     * Second texture drawn over the same boxes in the glow pass, so it is read with the same
     * texture offsets as the base atlas.
     */
    private static final ResourceLocation ACCESSORIES_GLOW_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("modid",
                    "textures/entity/omega_boss_spirit_glow.png");

    // ============================================================
    // PART DECLARATIONS
    // ============================================================
    private final ModelPart headAccessories;
    /**
     * Kept apart from the crown so it can be hinged open by its own rotation after the head
     * transform is applied.
     */
    private final ModelPart headJaw;
    /**
     * Spine ridge, paired rib plates and a chest core, all scaled together by the breathing pulse.
     */
    private final ModelPart torsoAccessories;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    /**
     * Drawn as a chain in which each segment is placed relative to the previous one rather than to
     * the body.
     */
    private final ModelPart tailSeg1, tailSeg2, tailSeg3, tailSeg4, tailSeg5, tailSeg6;
    private final ModelPart leftPauldron;
    private final ModelPart rightPauldron;
    private final ModelPart leftClaws;
    private final ModelPart rightClaws;
    /**
     * A single flame mesh that is drawn four times per pass at different orbit positions.
     */
    private final ModelPart soulFlame;

    // Book parts
    private final ModelPart bookSpine;
    private final ModelPart bookCoverLeft;
    private final ModelPart bookCoverRight;
    private final ModelPart bookPagesLeft;
    private final ModelPart bookPagesRight;
    private final ModelPart bookGem;

    /**
     * Every part is added under one mesh root with PartPose.ZERO, so all offsets and rotations the
     * parts show come from the pose stack in renderAccessories and not from the model definition.
     */
    public OmegaBossAccessoriesFeatureRenderer(
            RenderLayerParent<OmegaBossEntity, HumanoidModel<OmegaBossEntity>> context) {
        // The parent passed here is what getParentModel returns later, which supplies the head and
        // body parts that accessories follow.
        super(context);

        MeshDefinition meshData = new MeshDefinition();
        PartDefinition root = meshData.getRoot();

        // ---- HEAD CROWN & JAW ----
        root.addOrReplaceChild("head_acc",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3.5F, -6.5F, -2.5F, 7.0F, 6.5F, 5.5F)
                        .texOffs(14, 0).addBox(-2.5F, -3.5F, -7.5F, 5.0F, 3.5F, 5.0F)
                        .texOffs(24, 0).addBox(-2.0F, -3.0F, -9.0F, 4.0F, 2.5F, 1.5F)
                        .texOffs(10, 16).addBox(-3.8F, -6.8F, -4.0F, 7.6F, 1.8F, 2.5F)
                        .texOffs(96, 0).addBox(-1.2F, -11.5F, -1.0F, 2.4F, 5.0F, 2.0F)
                        .texOffs(104, 0).addBox(1.0F, -10.0F, -0.8F, 1.6F, 3.8F, 1.6F)
                        .texOffs(104, 0).addBox(-2.6F, -10.0F, -0.8F, 1.6F, 3.8F, 1.6F)
                        .texOffs(64, 0).addBox(3.0F, -7.5F, -0.5F, 2.2F, 3.2F, 2.4F)
                        .texOffs(72, 0).addBox(4.6F, -11.0F, 0.6F, 2.6F, 4.5F, 2.6F)
                        .texOffs(80, 0).addBox(6.8F, -15.5F, 1.8F, 2.0F, 5.0F, 2.2F)
                        .texOffs(64, 0).addBox(-5.2F, -7.5F, -0.5F, 2.2F, 3.2F, 2.4F)
                        .texOffs(72, 0).addBox(-7.2F, -11.0F, 0.6F, 2.6F, 4.5F, 2.6F)
                        .texOffs(80, 0).addBox(-8.8F, -15.5F, 1.8F, 2.0F, 5.0F, 2.2F)
                        .texOffs(0, 32).addBox(-2.0F, 0.0F, -1.5F, 4.0F, 3.0F, 3.5F),
                PartPose.ZERO);
        // The jaw box sits forward, from z -8 to -2.5, below the crown's snout; as its own root
        // child its hinge rotation never moves the crown.
        root.addOrReplaceChild("head_jaw",
                CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-2.0F, -1.0F, -8.0F, 4.0F, 1.6F, 5.5F),
                PartPose.ZERO);

        // Rib plates come in left and right pairs with mirrored x ranges; the last two boxes form
        // the chest core.
        root.addOrReplaceChild("torso_acc",
                CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-1.5F, 0.0F, 0.5F, 3.0F, 12.0F, 2.5F)
                        .texOffs(8, 32).addBox(-4.0F, 1.0F, -2.0F, 8.0F, 3.0F, 4.0F)
                        .texOffs(20, 32).addBox(1.6F, 1.5F, -2.5F, 2.9F, 1.5F, 4.5F)
                        .texOffs(20, 32).addBox(-4.5F, 1.5F, -2.5F, 2.9F, 1.5F, 4.5F)
                        .texOffs(20, 32).addBox(1.5F, 4.0F, -2.8F, 3.3F, 1.5F, 5.0F)
                        .texOffs(20, 32).addBox(-4.8F, 4.0F, -2.8F, 3.3F, 1.5F, 5.0F)
                        .texOffs(20, 32).addBox(1.4F, 6.5F, -2.5F, 3.1F, 1.5F, 4.5F)
                        .texOffs(20, 32).addBox(-4.5F, 6.5F, -2.5F, 3.1F, 1.5F, 4.5F)
                        .texOffs(20, 32).addBox(1.2F, 9.0F, -2.0F, 2.8F, 1.5F, 3.8F)
                        .texOffs(20, 32).addBox(-4.0F, 9.0F, -2.0F, 2.8F, 1.5F, 3.8F)
                        .texOffs(32, 32).addBox(-2.0F, 3.5F, -1.5F, 4.0F, 4.0F, 3.0F)
                        .texOffs(40, 32).addBox(-1.2F, 4.3F, -1.0F, 2.4F, 2.4F, 2.0F),
                PartPose.ZERO);

        // Boxes start at x 0 and reach outward to +22, so the part origin acts as the shoulder
        // hinge for the rotations applied at render time; the three 0.3-deep boxes are thin flat
        // panels.
        root.addOrReplaceChild("left_wing",
                CubeListBuilder.create()
                        .texOffs(64, 64).addBox(0.0F, -10.0F, 0.0F, 7.0F, 10.0F, 4.0F)
                        .texOffs(74, 64).addBox(6.5F, -11.0F, 3.5F, 3.5F, 3.0F, 2.0F)
                        .texOffs(80, 64).addBox(9.0F, -16.5F, 3.5F, 2.0F, 5.5F, 2.0F)
                        .texOffs(86, 64).addBox(9.0F, -10.5F, 4.0F, 13.0F, 3.5F, 5.0F)
                        .texOffs(86, 64).addBox(8.5F, -1.5F, 3.5F, 10.0F, 8.0F, 4.0F)
                        .texOffs(86, 64).addBox(7.5F, 7.5F, 3.0F, 7.0F, 9.0F, 2.5F)
                        .texOffs(64, 76).addBox(2.0F, -1.0F, 2.0F, 18.0F, 11.0F, 0.3F)
                        .texOffs(64, 94).addBox(3.0F, 9.0F, 2.5F, 14.0F, 12.0F, 0.3F)
                        .texOffs(96, 94).addBox(4.0F, 20.0F, 2.5F, 10.0F, 8.5F, 0.3F),
                PartPose.ZERO);
        // Mirror of the left wing: each box's x range is negated, so a box at x with width w
        // starts at -(x+w). For example, 9.0 with width 13 becomes -22.0. The texture offsets are
        // shared.
        root.addOrReplaceChild("right_wing",
                CubeListBuilder.create()
                        .texOffs(64, 64).addBox(-7.0F, -10.0F, 0.0F, 7.0F, 10.0F, 4.0F)
                        .texOffs(74, 64).addBox(-10.0F, -11.0F, 3.5F, 3.5F, 3.0F, 2.0F)
                        .texOffs(80, 64).addBox(-11.0F, -16.5F, 3.5F, 2.0F, 5.5F, 2.0F)
                        .texOffs(86, 64).addBox(-22.0F, -10.5F, 4.0F, 13.0F, 3.5F, 5.0F)
                        .texOffs(86, 64).addBox(-18.5F, -1.5F, 3.5F, 10.0F, 8.0F, 4.0F)
                        .texOffs(86, 64).addBox(-14.5F, 7.5F, 3.0F, 7.0F, 9.0F, 2.5F)
                        .texOffs(64, 76).addBox(-20.0F, -1.0F, 2.0F, 18.0F, 11.0F, 0.3F)
                        .texOffs(64, 94).addBox(-17.0F, 9.0F, 2.5F, 14.0F, 12.0F, 0.3F)
                        .texOffs(96, 94).addBox(-14.0F, 20.0F, 2.5F, 10.0F, 8.5F, 0.3F),
                PartPose.ZERO);

        // Each segment box starts at y 0 and hangs downward, so its origin is the joint with the
        // segment above. Widths shrink from 5.6 to 2.2 toward the tip, and segment one also
        // carries a thin upright fin.
        root.addOrReplaceChild("tail_seg1",
                CubeListBuilder.create().texOffs(0, 64).addBox(-2.8F, 0.0F, -1.5F, 5.6F, 4.0F, 3.0F)
                        .texOffs(48, 64).addBox(-0.4F, -2.0F, 1.5F, 0.8F, 6.5F, 3.5F),
                PartPose.ZERO);
        root.addOrReplaceChild("tail_seg2",
                CubeListBuilder.create().texOffs(8, 64).addBox(-2.4F, 0.0F, -2.0F, 4.8F, 4.5F, 4.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("tail_seg3",
                CubeListBuilder.create().texOffs(16, 64).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 4.5F, 4.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("tail_seg4",
                CubeListBuilder.create().texOffs(24, 64).addBox(-1.7F, 0.0F, -1.7F, 3.4F, 4.5F, 3.5F),
                PartPose.ZERO);
        root.addOrReplaceChild("tail_seg5",
                CubeListBuilder.create().texOffs(32, 64).addBox(-1.4F, 0.0F, -2.0F, 2.8F, 4.0F, 4.0F),
                PartPose.ZERO);
        root.addOrReplaceChild("tail_seg6",
                CubeListBuilder.create().texOffs(40, 64).addBox(-1.1F, 0.0F, -1.7F, 2.2F, 3.5F, 3.5F),
                PartPose.ZERO);

        // The pauldrons mirror each other in x, each with a small upright spike above the main
        // block.
        root.addOrReplaceChild("left_pauldron",
                CubeListBuilder.create().texOffs(64, 32).addBox(-2.0F, -2.0F, -2.5F, 4.5F, 4.0F, 5.0F)
                        .texOffs(74, 32).addBox(-0.2F, -6.0F, -1.2F, 2.4F, 4.5F, 2.4F),
                PartPose.ZERO);
        root.addOrReplaceChild("right_pauldron",
                CubeListBuilder.create().texOffs(64, 32).addBox(-2.5F, -2.0F, -2.5F, 4.5F, 4.0F, 5.0F)
                        .texOffs(74, 32).addBox(-2.2F, -6.0F, -1.2F, 2.4F, 4.5F, 2.4F),
                PartPose.ZERO);

        // The gauntlet spans y 0 to 10.5 and the four finger boxes start at y 10 or lower, so the
        // fingers extend below it.
        root.addOrReplaceChild("left_claws",
                CubeListBuilder.create().texOffs(88, 32).addBox(-1.4F, 0.0F, -1.5F, 2.8F, 6.5F, 3.0F)
                        .texOffs(96, 32).addBox(-1.5F, 6.0F, -1.8F, 3.0F, 4.5F, 3.6F)
                        .texOffs(108, 32).addBox(-1.9F, 10.0F, -1.8F, 1.4F, 4.3F, 1.0F)
                        .texOffs(108, 32).addBox(-0.7F, 10.5F, -1.0F, 1.2F, 5.3F, 1.0F)
                        .texOffs(108, 32).addBox(0.3F, 11.0F, 0.0F, 1.2F, 5.8F, 1.0F)
                        .texOffs(108, 32).addBox(1.1F, 10.0F, 1.0F, 1.2F, 4.8F, 0.8F),
                PartPose.ZERO);
        root.addOrReplaceChild("right_claws",
                CubeListBuilder.create().texOffs(88, 32).addBox(-1.4F, 0.0F, -1.5F, 2.8F, 6.5F, 3.0F)
                        .texOffs(96, 32).addBox(-1.5F, 6.0F, -1.8F, 3.0F, 4.5F, 3.6F)
                        .texOffs(108, 32).addBox(0.5F, 10.0F, -1.8F, 1.4F, 4.3F, 1.0F)
                        .texOffs(108, 32).addBox(-0.5F, 10.5F, -1.0F, 1.2F, 5.3F, 1.0F)
                        .texOffs(108, 32).addBox(-1.5F, 11.0F, 0.0F, 1.2F, 5.8F, 1.0F)
                        .texOffs(108, 32).addBox(-2.3F, 10.0F, 1.0F, 1.2F, 4.8F, 0.8F),
                PartPose.ZERO);

        // The flame cube is centred on its origin, so the per-flame spin and scale act about its
        // middle.
        root.addOrReplaceChild("soul_flame",
                CubeListBuilder.create().texOffs(112, 0).addBox(-1.5F, -2.0F, -1.5F, 3.0F, 4.0F, 3.0F),
                PartPose.ZERO);

        // ---- BOOK (the one the boss reads from) ----
        root.addOrReplaceChild("book_spine",
                CubeListBuilder.create().texOffs(0, 48).addBox(-0.5F, -3.75F, -0.9F, 1.0F, 7.5F, 1.8F),
                PartPose.ZERO);
        // The covers start at the spine's x = 0 edge and extend 5.5 outward on either side, so a Y
        // rotation at the origin swings them like hinges.
        root.addOrReplaceChild("book_cover_left",
                CubeListBuilder.create().texOffs(8, 48).addBox(0.0F, -3.75F, -0.8F, 5.5F, 7.5F, 0.5F),
                PartPose.ZERO);
        root.addOrReplaceChild("book_cover_right",
                CubeListBuilder.create().texOffs(24, 48).addBox(-5.5F, -3.75F, -0.8F, 5.5F, 7.5F, 0.5F),
                PartPose.ZERO);
        // Pages are inset 0.2 from the hinge and are slightly smaller than the covers in every
        // direction.
        root.addOrReplaceChild("book_pages_left",
                CubeListBuilder.create().texOffs(40, 48).addBox(0.2F, -3.4F, -0.6F, 4.8F, 6.8F, 1.2F),
                PartPose.ZERO);
        root.addOrReplaceChild("book_pages_right",
                CubeListBuilder.create().texOffs(40, 48).addBox(-5.0F, -3.4F, -0.6F, 4.8F, 6.8F, 1.2F),
                PartPose.ZERO);
        // The gem is centred on its origin so its tumbling rotations don't swing it around.
        root.addOrReplaceChild("book_gem",
                CubeListBuilder.create().texOffs(54, 48).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.ZERO);

        // 128 by 128 is the texture space in which every texOffs value above is measured; changing
        // it rescales all UVs.
        ModelPart rootPart = LayerDefinition.create(meshData, 128, 128).bakeRoot();
        // Each lookup uses the exact string given to addOrReplaceChild above, so renaming only one
        // side makes construction fail.
        this.headAccessories = rootPart.getChild("head_acc");
        this.headJaw = rootPart.getChild("head_jaw");
        this.torsoAccessories = rootPart.getChild("torso_acc");
        this.leftWing = rootPart.getChild("left_wing");
        this.rightWing = rootPart.getChild("right_wing");
        this.tailSeg1 = rootPart.getChild("tail_seg1");
        this.tailSeg2 = rootPart.getChild("tail_seg2");
        this.tailSeg3 = rootPart.getChild("tail_seg3");
        this.tailSeg4 = rootPart.getChild("tail_seg4");
        this.tailSeg5 = rootPart.getChild("tail_seg5");
        this.tailSeg6 = rootPart.getChild("tail_seg6");
        this.leftPauldron = rootPart.getChild("left_pauldron");
        this.rightPauldron = rootPart.getChild("right_pauldron");
        this.leftClaws = rootPart.getChild("left_claws");
        this.rightClaws = rootPart.getChild("right_claws");
        this.soulFlame = rootPart.getChild("soul_flame");
        this.bookSpine = rootPart.getChild("book_spine");
        this.bookCoverLeft = rootPart.getChild("book_cover_left");
        this.bookCoverRight = rootPart.getChild("book_cover_right");
        this.bookPagesLeft = rootPart.getChild("book_pages_left");
        this.bookPagesRight = rootPart.getChild("book_pages_right");
        this.bookGem = rootPart.getChild("book_gem");
    }

    /**
     * Head and body placement do not use the angle arguments; they are read from the parent
     * model's parts inside renderAccessories.
     */
    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight, OmegaBossEntity entity,
                       float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {

        // An invisible boss skips both passes, so no accessory or glow is drawn.
        if (entity.isInvisible()) return;

        // The first pass uses a translucent render type with the world light passed in, so the
        // accessories are shaded by their surroundings.
        VertexConsumer baseConsumer = buffer.getBuffer(
                RenderType.entityTranslucent(ACCESSORIES_TEXTURE));
        renderAccessories(poseStack, baseConsumer, packedLight,
                OverlayTexture.NO_OVERLAY, entity, partialTick);

        // The second pass redraws identical geometry with the eyes render type. It relies on
        // renderAccessories returning the pose stack to the depth it had on entry, so both passes
        // line up.
        VertexConsumer glowConsumer = buffer.getBuffer(
                RenderType.eyes(ACCESSORIES_GLOW_TEXTURE));
        // Packed light 0xF000F0 sets block and sky light both to their maximum, so the glow
        // texture shows at full brightness in the dark.
        renderAccessories(poseStack, glowConsumer, 0xF000F0,
                OverlayTexture.NO_OVERLAY, entity, partialTick);
    }

    /**
     * Draws every accessory into the given consumer. Each section pushes, transforms, draws and
     * pops, so the sections don't affect one another. The only state shared outside the stack is
     * the parent's head rotation, which the head section changes and then restores.
     */
    private void renderAccessories(PoseStack poseStack, VertexConsumer vertices,
                                   int light, int overlay,
                                   OmegaBossEntity entity, float partialTick) {

        // Adding partialTick gives a continuous time between ticks, so every sine-driven motion
        // below moves smoothly instead of stepping once per tick.
        float fullTime = entity.tickCount + partialTick;
        boolean isCasting = entity.isSpellCasting();
        // Either cutscene counts the same here; it widens the jaw and fixes the claw pitch unless
        // the boss is casting.
        boolean inSpawnOrDeath = entity.isCutsceneActive() || entity.isDeathCutsceneActive();

        // ---- HEAD ACCESSORIES ----
        poseStack.pushPose();
        // The parent's live head angles are saved so they can be put back after clamping, and any
        // later reader of the head part sees the unclamped values.
        float originalHeadYaw = this.getParentModel().head.yRot;
        float originalHeadPitch = this.getParentModel().head.xRot;
        // Clamped to about ±45° yaw and ±34° pitch (0.78 and 0.6 radians). A 1.2 rad head turn is
        // drawn at 0.78, so the crown stops at that limit.
        this.getParentModel().head.yRot = Mth.clamp(originalHeadYaw, -0.78F, 0.78F);
        this.getParentModel().head.xRot = Mth.clamp(originalHeadPitch, -0.6F, 0.6F);
        this.getParentModel().head.translateAndRotate(poseStack);
        headAccessories.render(poseStack, vertices, light, overlay);

        // A nested push keeps the jaw's hinge offset and rotation out of the head pose that is
        // popped below.
        poseStack.pushPose();
        // The idle jaw swings between 1° and 7° (4 ± 3). While casting or in either cutscene it
        // opens to between 14° and 30° (22 ± 8) at the faster 0.45 rate.
        float jawOpen = 4.0f + (float) Math.sin(fullTime * 0.1F) * 3.0f;
        if (isCasting || inSpawnOrDeath) {
            jawOpen = 22.0f + (float) Math.sin(fullTime * 0.45F) * 8.0f;
        }
        // The hinge point is moved before rotating so the jaw pivots there and not at the head
        // origin; pose stack units are blocks, each 16 model units.
        poseStack.translate(0, -0.05f, -0.15f);
        poseStack.mulPose(Axis.XP.rotationDegrees(jawOpen));
        headJaw.render(poseStack, vertices, light, overlay);
        poseStack.popPose();
        // The restore happens here because the head part's fields are not on the pose stack, and
        // popPose does not undo them.
        this.getParentModel().head.yRot = originalHeadYaw;
        this.getParentModel().head.xRot = originalHeadPitch;
        poseStack.popPose();

        // ---- TORSO ACCESSORIES ----
        poseStack.pushPose();
        // The torso pieces follow the body part's current offset and rotation.
        this.getParentModel().body.translateAndRotate(poseStack);
        float timePulse = fullTime * 0.08F;
        // Idle pulse is 1 ± 0.05 at 0.12 rad per tick, a period of about 52 ticks. Casting gives 1
        // ± 0.08 at 0.224 rad per tick, about 28 ticks. Scaling happens about the body origin, so
        // plates also shift slightly as they grow.
        float corePulse = 1.0f + (float) Math.sin(timePulse * (isCasting ? 2.8F : 1.5F)) * (isCasting ? 0.08f : 0.05f);
        poseStack.scale(corePulse, corePulse, corePulse);
        torsoAccessories.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        // ---- WINGS ----
        float wingSpeed = (entity.isPhase2() || isCasting) ? 0.18F : 0.10F;
        // Speed is 0.18 in phase two or while casting, otherwise 0.10. Flap amplitude rises only
        // in phase two, so casting alone makes the wings flap faster but not wider.
        float time = fullTime * wingSpeed;
        float flap = (float) Math.sin(time) * (entity.isPhase2() ? 0.42F : 0.26F);
        // Cosine puts the sweep a quarter cycle behind the flap, so the wings tilt most while the
        // flap passes its middle.
        float sweep = (float) Math.cos(time) * 0.16F;

        poseStack.pushPose();
        this.getParentModel().body.translateAndRotate(poseStack);
        // This offset up and back is shared by both wings and is undone by the outer pop after the
        // right wing.
        poseStack.translate(0, -0.18f, 0.26f);

        poseStack.pushPose();
        poseStack.translate(0.22f, -0.06f, 0);
        // Left wing yaw runs from -32 - 0.42 × 32 = -45.4° to -18.6° at phase-two amplitude. The
        // right wing uses the same terms with their signs flipped, so both open and close
        // together. The pitch term is not mirrored, so both wings tilt the same way.
        poseStack.mulPose(Axis.YP.rotationDegrees(-32.0f - flap * 32.0f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-16.0f - flap * 16.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(10.0f + sweep * 18.0f));
        // The scale comes after the rotations, so each wing grows about its hinge instead of being
        // pushed away from it.
        poseStack.scale(1.42f, 1.42f, 1.42f);
        leftWing.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(-0.22f, -0.06f, 0);
        poseStack.mulPose(Axis.YP.rotationDegrees(32.0f + flap * 32.0f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(16.0f + flap * 16.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(10.0f + sweep * 18.0f));
        poseStack.scale(1.42f, 1.42f, 1.42f);
        rightWing.render(poseStack, vertices, light, overlay);
        poseStack.popPose();
        poseStack.popPose();

        // ---- SHOULDERS & CLAWS ----
        poseStack.pushPose();
        this.getParentModel().body.translateAndRotate(poseStack);
        float armFloatTime = fullTime * 0.08F;
        // The drift is ±0.035 blocks; it is added on the left and subtracted on the right, so the
        // shoulders bob in opposite phase.
        float armDrift = (float) Math.sin(armFloatTime) * 0.035F;

        poseStack.pushPose();
        poseStack.translate(0.44, 0.02 + armDrift, 0.0);
        // Casting rolls each pauldron 8° further outward; the right side uses the negated angle.
        poseStack.mulPose(Axis.ZP.rotationDegrees(-14.0f - (isCasting ? 8.0f : 0.0f)));
        leftPauldron.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(-0.44, 0.02 - armDrift, 0.0);
        poseStack.mulPose(Axis.ZP.rotationDegrees(14.0f + (isCasting ? 8.0f : 0.0f)));
        rightPauldron.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        // Casting takes priority over cutscenes. Casting gives -54° to -30°, a cutscene alone
        // holds -65°, and otherwise the claws sway between 11° and 25°.
        float clawPitchOffset = isCasting
                ? (-42.0f + (float) Math.sin(fullTime * 0.35F) * 12.0f)
                : (inSpawnOrDeath ? -65.0f : 18.0f + (float) Math.cos(armFloatTime) * 7.0f);
        // This yaw is negated for the right claw, so both claws turn toward the middle.
        float clawYawInward = isCasting ? -28.0f : -12.0f;

        poseStack.pushPose();
        // Casting lifts the claws by 0.10 and pulls them forward from z -0.05 to -0.22.
        poseStack.translate(0.68, 0.18 + armDrift - (isCasting ? 0.10 : 0.0), isCasting ? -0.22 : -0.05);
        // The rotations apply as roll, then pitch, then yaw, each in the already-rotated frame;
        // changing the order changes where the claw points.
        poseStack.mulPose(Axis.ZP.rotationDegrees(-24.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(clawPitchOffset));
        poseStack.mulPose(Axis.YP.rotationDegrees(clawYawInward));
        leftClaws.render(poseStack, vertices, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(-0.68, 0.18 - armDrift - (isCasting ? 0.10 : 0.0), isCasting ? -0.22 : -0.05);
        poseStack.mulPose(Axis.ZP.rotationDegrees(24.0f));
        poseStack.mulPose(Axis.XP.rotationDegrees(clawPitchOffset));
        poseStack.mulPose(Axis.YP.rotationDegrees(-clawYawInward));
        rightClaws.render(poseStack, vertices, light, overlay);
        poseStack.popPose();
        poseStack.popPose();

        // ---- TAIL ----
        poseStack.pushPose();
        this.getParentModel().body.translateAndRotate(poseStack);
        // Moves the tail root down the body to where segment one hangs.
        poseStack.translate(0, 0.68f, 0.02f);
        // Casting speeds the wave from 0.12 to 0.18 radians per tick.
        float tailWave = fullTime * (isCasting ? 0.18F : 0.12F);

        // There is no push between segments, so each translate and rotation below builds on the
        // one before and the chain bends progressively. Base pitches 12, 16, 14, -24, -32 and -22
        // add up to 12, 28, 42, 18, -14 and -36 degrees, curling the tail out and then back.
        poseStack.mulPose(Axis.XP.rotationDegrees(12.0f + (float) Math.sin(tailWave) * 5.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(tailWave * 0.7f) * 4.0f));
        tailSeg1.render(poseStack, vertices, light, overlay);

        // 0.24 blocks is 3.84 model units, close to segment one's 4-unit height, so segment two
        // starts near the end of segment one.
        poseStack.translate(0, 0.24f, 0.02f);
        // Each later segment lags the wave by a further 0.3 radians and swings wider (pitch
        // amplitude rises from 5 to 15, yaw from 4 to 10), so the motion travels toward the tip
        // and grows there.
        poseStack.mulPose(Axis.XP.rotationDegrees(16.0f + (float) Math.sin(tailWave - 0.3f) * 7.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(tailWave * 0.7f - 0.3f) * 5.0f));
        tailSeg2.render(poseStack, vertices, light, overlay);

        poseStack.translate(0, 0.26f, 0.05f);
        poseStack.mulPose(Axis.XP.rotationDegrees(14.0f + (float) Math.sin(tailWave - 0.6f) * 9.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(tailWave * 0.7f - 0.6f) * 6.0f));
        tailSeg3.render(poseStack, vertices, light, overlay);

        poseStack.translate(0, 0.26f, 0.06f);
        poseStack.mulPose(Axis.XP.rotationDegrees(-24.0f + (float) Math.sin(tailWave - 0.9f) * 11.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(tailWave * 0.7f - 0.9f) * 8.0f));
        tailSeg4.render(poseStack, vertices, light, overlay);

        poseStack.translate(0, 0.24f, -0.06f);
        poseStack.mulPose(Axis.XP.rotationDegrees(-32.0f + (float) Math.sin(tailWave - 1.2f) * 13.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(tailWave * 0.7f - 1.2f) * 9.0f));
        tailSeg5.render(poseStack, vertices, light, overlay);

        poseStack.translate(0, 0.22f, -0.08f);
        poseStack.mulPose(Axis.XP.rotationDegrees(-22.0f + (float) Math.sin(tailWave - 1.5f) * 15.0f));
        poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.cos(tailWave * 0.7f - 1.5f) * 10.0f));
        tailSeg6.render(poseStack, vertices, light, overlay);
        // A single pop undoes the whole segment chain at once.
        poseStack.popPose();

        // ---- ORBITING FLAMES ----
        for (int i = 0; i < 4; i++) {
            // The flames skip the body transform, so they orbit the layer's incoming pose and
            // ignore body rotation. Spacing of i × π/2 places the four flames 90° apart.
            double orbSpeed = isCasting ? 0.085 : 0.048;
            double orbAngle = fullTime * orbSpeed + i * Math.PI * 0.5;
            // The orbit radius varies from 1.47 to 1.83 blocks, and the height from -0.37 to 0.27.
            double orbDist = 1.65 + Math.sin(fullTime * 0.07 + i) * 0.18;
            double orbY = Math.sin(fullTime * 0.1 + i * 1.57) * 0.32 - 0.05;
            poseStack.pushPose();
            // Example: for i = 2 at fullTime 0, the angle is π and the radius is 1.65 + sin(2) ×
            // 0.18 ≈ 1.81, giving x ≈ -1.81 and z ≈ 0.
            poseStack.translate(Math.cos(orbAngle) * orbDist, orbY, Math.sin(orbAngle) * orbDist);
            // Each flame spins 6° per tick, starting 90° apart from its neighbours.
            poseStack.mulPose(Axis.YP.rotationDegrees((float)(fullTime * 6.0 + i * 90)));
            poseStack.mulPose(Axis.XP.rotationDegrees(22.0f));
            // The pulse ranges from 0.75 to 1.05. The y scale of 1.2 against 0.85 in x and z
            // stretches each cube upright.
            float flamePulse = 0.9f + (float) Math.sin(fullTime * 0.25f + i) * 0.15f;
            poseStack.scale(0.85f * flamePulse, 1.2f * flamePulse, 0.85f * flamePulse);
            soulFlame.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
        }

        // ---- FLOATING BOOK ----
        poseStack.pushPose();
        // Both book poses start from the body transform, so the book follows the torso.
        this.getParentModel().body.translateAndRotate(poseStack);

        if (isCasting) {
            // Cast pose
            float castBob = (float) Math.sin(fullTime * 0.20f) * 0.06f;
            float castSway = (float) Math.cos(fullTime * 0.10f) * 0.04f;
            // While casting, the book moves forward (z -0.68 instead of -0.36 when idle) and
            // closer in (x 0.38 instead of 0.52).
            poseStack.translate(0.38 + castSway, 0.06 + castBob, -0.68);
            poseStack.mulPose(Axis.XP.rotationDegrees(30.0f + (float) Math.sin(fullTime * 0.18F) * 5.0f));
            poseStack.mulPose(Axis.YP.rotationDegrees(-35.0f + (float) Math.cos(fullTime * 0.12F) * 4.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-12.0f));

            float pulse = 1.08f + (float) Math.sin(fullTime * 0.4F) * 0.07f;
            // The scale, from 1.01 to 1.15, is applied before the spine is drawn, so the covers,
            // pages and gem all grow with it.
            poseStack.scale(pulse, pulse, pulse);

            bookSpine.render(poseStack, vertices, light, overlay);

            // Left cover
            poseStack.pushPose();
            // The covers are held at ±74°; this works as a hinge because the cover boxes start at
            // x 0.
            poseStack.mulPose(Axis.YP.rotationDegrees(-74.0f));
            bookCoverLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            // Right cover
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(74.0f));
            bookCoverRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            // Fluttering pages
            float pageFlutterL = (float) Math.sin(fullTime * 1.85f) * 18.0f + (float) Math.cos(fullTime * 2.9f) * 6.0f;
            // Each page's flutter adds waves of 18° and 6°, so it reaches at most ±24° around the
            // 46° open angle. The two sides use different frequencies so they do not move in step.
            float pageFlutterR = (float) Math.cos(fullTime * 1.65f) * 18.0f + (float) Math.sin(fullTime * 2.7f) * 6.0f;
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-46.0f + pageFlutterL));
            bookPagesLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(46.0f + pageFlutterR));
            bookPagesRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            // Spinning gem
            poseStack.pushPose();
            // The gem sits 0.24 blocks up from the book centre and bobs ±0.05 around that point.
            poseStack.translate(0.0, -0.24 + Math.sin(fullTime * 0.35f) * 0.05, -0.06);
            // The angles grow without bound with time, so the gem tumbles continuously, 14° per
            // tick in yaw and 9° in pitch.
            poseStack.mulPose(Axis.YP.rotationDegrees(fullTime * 14.0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(fullTime * 9.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(35.0f));
            poseStack.scale(0.92f, 0.92f, 0.92f);
            bookGem.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

        } else {
            // Idle breathing pose
            float idleBob = (float) Math.sin(fullTime * 0.09f) * 0.055f;
            // The idle sway runs at half the bob's frequency, so the book drifts sideways more
            // slowly than it rises and falls.
            float idleSway = (float) Math.sin(fullTime * 0.045f) * 0.035f;
            poseStack.translate(0.52 + idleSway, 0.18 + idleBob, -0.36);
            poseStack.mulPose(Axis.XP.rotationDegrees(16.0f + (float) Math.sin(fullTime * 0.06F) * 3.5f));
            poseStack.mulPose(Axis.YP.rotationDegrees(-24.0f + (float) Math.cos(fullTime * 0.05F) * 3.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(6.0f + (float) Math.cos(fullTime * 0.05F) * 3.0f));

            bookSpine.render(poseStack, vertices, light, overlay);

            // The covers open between 14° and 22°. The pages follow at 0.55 of that angle, from
            // 7.7° to 12.1°.
            float breatheOpen = 18.0f + (float) Math.sin(fullTime * 0.08F) * 4.0f;
            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-breatheOpen));
            bookCoverLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(breatheOpen));
            bookCoverRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(-breatheOpen * 0.55f));
            bookPagesLeft.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            poseStack.pushPose();
            poseStack.mulPose(Axis.YP.rotationDegrees(breatheOpen * 0.55f));
            bookPagesRight.render(poseStack, vertices, light, overlay);
            poseStack.popPose();

            poseStack.pushPose();
            // The idle gem sits lower, spins more slowly at 4° per tick with no pitch tumble, and
            // is drawn at 0.75 scale.
            poseStack.translate(0.0, -0.16 + Math.sin(fullTime * 0.12f) * 0.025, 0.0);
            poseStack.mulPose(Axis.YP.rotationDegrees(fullTime * 4.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(20.0f));
            poseStack.scale(0.75f, 0.75f, 0.75f);
            bookGem.render(poseStack, vertices, light, overlay);
            poseStack.popPose();
        }

        // This pop closes the book push, returning the stack to its depth on entry, which the glow
        // pass relies on.
        poseStack.popPose();
    }
}
