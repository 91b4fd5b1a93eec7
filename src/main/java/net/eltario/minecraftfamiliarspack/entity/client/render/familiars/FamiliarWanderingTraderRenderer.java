/*
 * Renders the wandering trader familiar with a FamiliarWanderingTraderModel through
 * GeoEntityRenderer. getTextureLocation gates the skin on ownership and unlock state, with admin
 * mode skipping the unlock gate. A missing skin falls back to the trader's default texture.
 * getRenderType passes 0.2 per axis to m_85841_ and, like the vindicator renderer, returns
 * RenderType.m_110458_ for the given texture rather than the superclass result. m_5478_ and
 * m_7392_ adapt the generic Entity signatures to the typed methods.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarWanderingTraderModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWanderingTraderEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWanderingTraderRenderer extends GeoEntityRenderer<FamiliarWanderingTraderEntity> {
   /**
    * Returned in place of a null skin on both the admin and the unlocked paths.
    */
   private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_wandering_trader.png");
   /**
    * Locked texture shared with all the familiars here, kept in the API's namespace.
    */
   private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

   public FamiliarWanderingTraderRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new FamiliarWanderingTraderModel());
      // Sets inherited f_114477_ to 0.01F.
      this.f_114477_ = 0.01F;
   }

   public ResourceLocation getTextureLocation(FamiliarWanderingTraderEntity entity) {
      UUID ownerUUID = entity.getFamOwnerUUID();
      // Id for the wandering trader used as the key into FamiliarUnlockManager and
      // FamiliarRegistryAPI.
      ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_wandering_trader");
      // Guards both registry calls against a null owner.
      if (ownerUUID == null) {
         return LOCKED_TEXTURE;
      } else if (FamiliarAdminMode.isAdminMode()) {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      } else if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
         return LOCKED_TEXTURE;
      } else {
         ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
         // Same skin-or-default rule as the admin branch.
         return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
      }
   }

   public RenderType getRenderType(FamiliarWanderingTraderEntity animatable, float partialTicks, PoseStack stack,
                                   MultiBufferSource renderTypeBuffer,
                                   VertexConsumer vertexBuilder, int packedLightIn,
                                   ResourceLocation textureLocation)
   {
      // Happens on every call, ahead of building the render type.
      stack.m_85841_(0.2F, 0.2F, 0.2F);
      // The render type depends only on textureLocation; the buffer, vertex builder and light
      // arguments are not used.
      return RenderType.m_110458_(textureLocation);
   }

   public void render(FamiliarWanderingTraderEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight)
   {
      super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
   }

   public ResourceLocation m_5478_(Entity entity) {
      // A mismatched entity type fails the cast with ClassCastException.
      return this.getTextureLocation((FamiliarWanderingTraderEntity) entity);
   }

   public void m_7392_(Entity entity, float entityYaw, float partialTicks,
                       PoseStack stack, MultiBufferSource source,
                       int packedLight)
   {
      // Narrowing cast followed by a straight pass-through of every other argument.
      this.render((FamiliarWanderingTraderEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
   }
}
