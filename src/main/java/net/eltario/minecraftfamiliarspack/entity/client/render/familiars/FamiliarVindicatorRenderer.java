/*
 * Draws the vindicator familiar with GeckoLib and a FamiliarVindicatorModel, choosing between the
 * locked texture, the owner's current skin and a default. getTextureLocation reads the owner UUID,
 * the admin flag and the unlock state in that order before querying FamiliarRegistryAPI for a
 * skin. Unlike the turtle, vex, villager and witch renderers, getRenderType builds its render type
 * directly through RenderType.m_110458_ instead of asking the superclass. It still passes 0.2 per
 * axis to m_85841_ first.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarVindicatorModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarVindicatorEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarVindicatorRenderer extends GeoEntityRenderer<FamiliarVindicatorEntity> {
   /**
    * Fallback when the skin lookup returns null.
    */
   private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_vindicator.png");
   /**
    * Returned for a vindicator with no owner or one still locked for its owner.
    */
   private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

   public FamiliarVindicatorRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new FamiliarVindicatorModel());
      // Same 0.01F value for the inherited f_114477_ as the other renderers in this set.
      this.f_114477_ = 0.01F;
   }

   public ResourceLocation getTextureLocation(FamiliarVindicatorEntity entity) {
      UUID ownerUUID = entity.getFamOwnerUUID();
      // Reused by both registry queries below.
      ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_vindicator");
      // With no owner there is nothing to look up, so the locked texture is returned at once.
      if (ownerUUID == null) {
         return LOCKED_TEXTURE;
      } else if (FamiliarAdminMode.isAdminMode()) {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      } else if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
         return LOCKED_TEXTURE;
      } else {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      }
   }

   public RenderType getRenderType(FamiliarVindicatorEntity animatable, float partialTicks, PoseStack stack,
                                   MultiBufferSource renderTypeBuffer,
                                   VertexConsumer vertexBuilder, int packedLightIn,
                                   ResourceLocation textureLocation)
   {
      // Called each time before the render type is built.
      stack.m_85841_(0.2F, 0.2F, 0.2F);
      // Built only from textureLocation through RenderType.m_110458_; animatable, partialTicks,
      // renderTypeBuffer, vertexBuilder and packedLightIn are ignored.
      return RenderType.m_110458_(textureLocation);
   }

   public void render(FamiliarVindicatorEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight)
   {
      super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
   }

   public ResourceLocation m_5478_(Entity entity) {
      // ClassCastException if the entity is not a FamiliarVindicatorEntity.
      return this.getTextureLocation((FamiliarVindicatorEntity) entity);
   }

   public void m_7392_(Entity entity, float entityYaw, float partialTicks,
                       PoseStack stack, MultiBufferSource source,
                       int packedLight)
   {
      // Casts, then passes the remaining arguments through unchanged.
      this.render((FamiliarVindicatorEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
   }
}
