/*
 * Renders the villager familiar through GeoEntityRenderer with a FamiliarVillagerModel. Texture
 * choice runs in a fixed order: no owner gives the locked texture, admin mode gives the owner's
 * skin or default, an unlock check that fails gives the locked texture, and otherwise the skin or
 * default. getRenderType passes 0.2 per axis to m_85841_ and then returns the superclass's render
 * type. m_5478_ and m_7392_ accept a plain Entity, cast it, and call getTextureLocation and
 * render.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarVillagerModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarVillagerEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarVillagerRenderer extends GeoEntityRenderer<FamiliarVillagerEntity> {
   /**
    * Used when FamiliarRegistryAPI has no current skin for this owner and familiar.
    */
   private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_villager.png");
   /**
    * Locked texture from the API's namespace, also used when the owner UUID is null.
    */
   private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

   public FamiliarVillagerRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new FamiliarVillagerModel());
      // Sets the inherited f_114477_ to 0.01F once the superclass is built.
      this.f_114477_ = 0.01F;
   }

   public ResourceLocation getTextureLocation(FamiliarVillagerEntity entity) {
      UUID ownerUUID = entity.getFamOwnerUUID();
      // One id drives both the unlock check and the skin lookup, so the two always agree on which
      // familiar is meant.
      ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_villager");
      // The null test comes first, so the API calls below never receive a null owner.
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

   public RenderType getRenderType(FamiliarVillagerEntity animatable, float partialTicks, PoseStack stack,
                                   MultiBufferSource renderTypeBuffer,
                                   VertexConsumer vertexBuilder, int packedLightIn,
                                   ResourceLocation textureLocation)
   {
      // Applied on every call, before the superclass builds the render type.
      stack.m_85841_(0.2F, 0.2F, 0.2F);
      return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
   }

   public void render(FamiliarVillagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight)
   {
      super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
   }

   public ResourceLocation m_5478_(Entity entity) {
      // Throws ClassCastException if a non-villager familiar entity reaches this renderer.
      return this.getTextureLocation((FamiliarVillagerEntity) entity);
   }

   public void m_7392_(Entity entity, float entityYaw, float partialTicks,
                       PoseStack stack, MultiBufferSource source, int packedLight)
   {
      // Forwards all arguments after narrowing the entity type.
      this.render((FamiliarVillagerEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
   }
}
