/*
 * Draws the turtle familiar through GeckoLib's GeoEntityRenderer with a FamiliarTurtleModel and
 * picks its texture from the owner's state. getTextureLocation checks the owner UUID, then the
 * global flag from FamiliarAdminMode, then the unlock record in FamiliarUnlockManager, and finally
 * asks FamiliarRegistryAPI for the owner's current skin. getRenderType passes 0.15 for all three
 * axes to m_85841_ on the pose stack before deferring to the superclass. The untyped m_5478_ and
 * m_7392_ cast their Entity argument and forward to the typed methods.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarTurtleModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarTurtleEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarTurtleRenderer extends GeoEntityRenderer<FamiliarTurtleEntity> {
   /**
    * Fallback returned whenever the skin lookup gives null, in admin mode or for an unlocked
    * turtle.
    */
   private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_turtle.png");
   /**
    * Shared texture from the API's namespace, shown for an ownerless entity or a locked familiar.
    */
   private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

   public FamiliarTurtleRenderer(EntityRendererProvider.Context renderManager) {
      super(renderManager, new FamiliarTurtleModel());
      // Sets the inherited field f_114477_ to 0.01F right after the model is handed to the
      // superclass.
      this.f_114477_ = 0.01F;
   }

   public ResourceLocation getTextureLocation(FamiliarTurtleEntity entity) {
      UUID ownerUUID = entity.getFamOwnerUUID();
      // Rebuilt on each call; the unlock check and the skin lookup both key on this same id.
      ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_turtle");
      // An entity with no owner never reaches any API call and always shows the locked texture.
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

   public RenderType getRenderType(FamiliarTurtleEntity animatable, float partialTicks, PoseStack stack,
                                   MultiBufferSource renderTypeBuffer,
                                   VertexConsumer vertexBuilder, int packedLightIn,
                                   ResourceLocation textureLocation)
   {
      // Runs on every call, before the superclass builds the render type.
      stack.m_85841_(0.15F, 0.15F, 0.15F);
      return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
   }

   public void render(FamiliarTurtleEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                      MultiBufferSource bufferSource, int packedLight)
   {
      super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
   }

   public ResourceLocation m_5478_(Entity entity) {
      // Throws ClassCastException if any entity other than a FamiliarTurtleEntity is passed.
      return this.getTextureLocation((FamiliarTurtleEntity) entity);
   }

   public void m_7392_(Entity entity, float entityYaw, float partialTicks,
                       PoseStack stack, MultiBufferSource source, int packedLight)
   {
      this.render((FamiliarTurtleEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
   }
}
