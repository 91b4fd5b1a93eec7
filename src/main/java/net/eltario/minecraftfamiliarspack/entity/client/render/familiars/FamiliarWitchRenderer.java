/*
 * Renders the witch familiar with GeckoLib's GeoEntityRenderer and a FamiliarWitchModel, choosing
 * its texture from who owns it. getTextureLocation returns the locked texture when there is no
 * owner or when, outside admin mode, FamiliarUnlockManager reports the witch locked. In every
 * other case it uses the owner's current skin from FamiliarRegistryAPI or the default.
 * getRenderType passes 0.2 per axis to m_85841_ and then uses the superclass result. The generic
 * m_5478_ and m_7392_ cast and forward to the typed methods.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarWitchModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWitchEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWitchRenderer extends GeoEntityRenderer<FamiliarWitchEntity> {
   /**
    * Fallback when no current skin is recorded for this owner.
    */
   private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_witch.png");
   /**
    * Shown for an ownerless or locked witch.
    */
   private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

   public FamiliarWitchRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new FamiliarWitchModel());
      // Sets the inherited f_114477_ to 0.01F after the model is passed up.
      this.f_114477_ = 0.01F;
   }

   public ResourceLocation getTextureLocation(FamiliarWitchEntity entity) {
      UUID ownerUUID = entity.getFamOwnerUUID();
      // Rebuilt each call and used unchanged by both lookups.
      ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_witch");
      // Ownerless witches skip every API call.
      if (ownerUUID == null) {
         return LOCKED_TEXTURE;
      } else if (FamiliarAdminMode.isAdminMode()) {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      } else if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
         return LOCKED_TEXTURE;
      } else {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         // Null from the skin lookup falls back to DEFAULT_TEXTURE.
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      }
   }

   public RenderType getRenderType(FamiliarWitchEntity animatable, float partialTicks, PoseStack stack,
                                   MultiBufferSource renderTypeBuffer,
                                   VertexConsumer vertexBuilder, int packedLightIn,
                                   ResourceLocation textureLocation)
   {
      // Applied on each call, then the superclass picks the render type.
      stack.m_85841_(0.2F, 0.2F, 0.2F);
      return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
   }

   public void render(FamiliarWitchEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight)
   {
      super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
   }

   public ResourceLocation m_5478_(Entity entity) {
      // ClassCastException for anything other than a FamiliarWitchEntity.
      return this.getTextureLocation((FamiliarWitchEntity) entity);
   }

   public void m_7392_(Entity entity, float entityYaw, float partialTicks,
                       PoseStack stack, MultiBufferSource source, int packedLight)
   {
      // Forwards after the cast, with every argument unchanged.
      this.render((FamiliarWitchEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
   }
}
