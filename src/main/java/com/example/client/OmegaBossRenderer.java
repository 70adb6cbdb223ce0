/*
 * Draws the boss with a humanoid model built from the wither skeleton layer, but hides every base
 * part so that only the added accessories layer shows. On each frame, render hides the parts and
 * then defers to the superclass. The superclass calls setupRotations, which applies a tick-driven
 * bob, tilt and scale pulse to the pose stack before the layer draws. One translucent texture is
 * used throughout.
 */
package com.example.client;

import com.example.entity.OmegaBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

class OmegaBossRenderer extends HumanoidMobRenderer<OmegaBossEntity, HumanoidModel<OmegaBossEntity>> {
  public OmegaBossRenderer(EntityRendererProvider.Context context) {
    // The third argument, 1.8, is the shadow radius.
    super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.WITHER_SKELETON)), 1.8F);
    addLayer(new OmegaBossAccessoriesFeatureRenderer(this));
  }

  @Override
  protected RenderType getRenderType(OmegaBossEntity entity, boolean showBody, boolean translucent, boolean showOutline) {
    // The visibility and outline flags are ignored, so the texture's alpha is always blended.
    return RenderType.entityTranslucent(this.getTextureLocation(entity));
  }

  @Override
  public void render(OmegaBossEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    // Hide every part of the base wither skeleton model; only the layers are drawn.
    this.getModel().head.visible = false;
    this.getModel().hat.visible = false;
    this.getModel().body.visible = false;
    this.getModel().leftArm.visible = false;
    this.getModel().rightArm.visible = false;
    this.getModel().leftLeg.visible = false;
    this.getModel().rightLeg.visible = false;
    // Parts are hidden before super.render on every call, because the model object is shared by
    // all entities this renderer draws.
    super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
  }

  @Override
  protected void setupRotations(OmegaBossEntity entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTicks, float nativeScale) {
    super.setupRotations(entity, poseStack, ageInTicks, rotationYaw, partialTicks, nativeScale);

    // Adding partialTicks smooths motion between ticks; for example, tickCount 100 with
    // partialTicks 0 gives time 8.0.
    float time = (entity.tickCount + partialTicks) * 0.08F;
    // The bob stays within ±0.56; at time 0 it is 0 + 0.08 = 0.08.
    float floatY = (float) Math.sin(time) * 0.48F + (float) Math.cos(time * 2.0F) * 0.08F;
    float floatX = (float) Math.sin(time * 0.5F) * 0.14F;
    float tiltZ = (float) Math.sin(time * 0.6F) * 6.5F;
    // Spell casting adds a fixed 5 degree forward lean.
    float tiltX = (float) Math.cos(time * 0.5F) * 4.5F + (entity.isSpellCasting() ? 5.0F : 0.0F);

    // This translation comes after the superclass rotations, so the offset is in the entity's
    // yawed frame, and the -0.25 keeps the bob between about -0.81 and 0.31.
    poseStack.translate(floatX, floatY - 0.25F, 0.0F);
    poseStack.mulPose(Axis.ZP.rotationDegrees(tiltZ));
    poseStack.mulPose(Axis.XP.rotationDegrees(tiltX));

    // Slow breathing pulse of the overall scale.
    float auraPulse = 1.0F + (float) Math.sin(time * 0.6F) * 0.045F;
    poseStack.scale(auraPulse, auraPulse, auraPulse);
  }

  @Override
  public ResourceLocation getTextureLocation(OmegaBossEntity entity) {
    return ResourceLocation.fromNamespaceAndPath("modid", "textures/entity/omega_boss_spirit.png");
  }
}
