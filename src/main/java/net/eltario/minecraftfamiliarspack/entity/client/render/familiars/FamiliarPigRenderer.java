/*
 * Chooses the texture for a pig familiar and supplies GeckoLib with its model. getTextureLocation
 * works through four cases in order: a missing owner, admin mode, a missing unlock, and finally
 * the owner's skin or a default. getRenderType applies stack.m_85841_ with 0.2 on each axis and
 * then asks GeckoLib's own getRenderType for the type, passing the chosen texture on.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarPigModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarPigEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPigRenderer extends GeoEntityRenderer<FamiliarPigEntity> {
    /**
     * The pig's fallback texture for an owner who has it unlocked but has no skin returned.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_pig.png");
    /**
     * The locked placeholder, which lives in the API's namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPigRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPigModel());
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPigEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same key is passed to isFamiliarUnlocked and to getCurrentSkin.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_pig");
        
        // Checked first so that neither the admin path nor the unlock lookup ever receives a null
        // owner.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // In admin mode the pig shows its skin or default whether or not it is unlocked.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner set, admin mode off, not unlocked returns the locked image and skips the
        // skin lookup entirely.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Example: unlocked with no skin selected, so getCurrentSkin returns null and
        // DEFAULT_TEXTURE is returned.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    @Override
    public RenderType getRenderType(FamiliarPigEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Unlike the parrot and phantom renderers, the type comes from the superclass rather than
        // being built here, after the stack call above.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarPigEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Forwards all arguments to GeckoLib's render unchanged.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
