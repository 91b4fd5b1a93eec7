/*
 * Renders the vex familiar with GeckoLib using a FamiliarVexModel and selects a texture by
 * ownership and unlock state. getTextureLocation returns the locked texture for an ownerless vex.
 * Otherwise it resolves the owner's current skin from FamiliarRegistryAPI, falling back to the
 * default, either in admin mode or once FamiliarUnlockManager reports the vex unlocked.
 * getRenderType passes 0.4 to m_85841_ for each axis, more than the 0.15 or 0.2 used by the other
 * renderers here, then defers to the superclass.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarVexModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarVexEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarVexRenderer extends GeoEntityRenderer<FamiliarVexEntity> {
   /**
    * Returned when getCurrentSkin yields null on either path that looks up a skin.
    */
   private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_vex.png");
   /**
    * Same locked texture path as every other renderer in this set.
    */
   private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

   public FamiliarVexRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new FamiliarVexModel());
      // Assigns 0.01F to the inherited f_114477_, the same value the sibling renderers use.
      this.f_114477_ = 0.01F;
   }

   public ResourceLocation getTextureLocation(FamiliarVexEntity entity) {
      UUID ownerUUID = entity.getFamOwnerUUID();
      // Built fresh per call and shared by the unlock query and the skin query below.
      ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_vex");
      if (ownerUUID == null) {
         return LOCKED_TEXTURE;
      } else if (FamiliarAdminMode.isAdminMode()) {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      } else if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
         return LOCKED_TEXTURE;
      } else {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         // A null skin, meaning none is set, falls back to the vex's own default texture.
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      }
   }

   public RenderType getRenderType(FamiliarVexEntity animatable, float partialTicks, PoseStack stack,
                                   MultiBufferSource renderTypeBuffer,
                                   VertexConsumer vertexBuilder, int packedLightIn,
                                   ResourceLocation textureLocation)
   {
      // Repeated on each call before the superclass supplies the render type.
      stack.m_85841_(0.4F, 0.4F, 0.4F);
      return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
   }

   public void render(FamiliarVexEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
      super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
   }

   public ResourceLocation m_5478_(Entity entity) {
      // The cast fails with ClassCastException for any entity that is not a FamiliarVexEntity.
      return this.getTextureLocation((FamiliarVexEntity) entity);
   }

   public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
      // Narrows the Entity argument and forwards every parameter unchanged to the typed render.
      this.render((FamiliarVexEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
   }
}
