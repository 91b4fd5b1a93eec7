/*
 * Renders the pig familiar with GeckoLib, picking a texture from the owner's unlock and skin state
 * and scaling the model down. getTextureLocation short-circuits to a shared lock texture when
 * there is no owner or the pig is locked outside admin mode. Otherwise it returns the owner's
 * current skin or the default texture. getRenderType scales the pose stack by 0.2F and then lets
 * the parent choose the render type.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarPigModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarPigEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarPigRenderer extends GeoEntityRenderer<FamiliarPigEntity> {
    /**
     * Fallback for an owner who has access but no selected skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pig.png");
    /**
     * Placeholder kept in the API's namespace and reused by each renderer in this package.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarPigRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarPigModel());
        // Uses the same 0.01F for f_114477_ as its sibling renderers.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarPigEntity entity) {
        // Both the unlock manager and the skin registry are queried by this UUID, so it is checked
        // for null first.
        java.util.UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id goes to both lookups, keeping unlock state and skin choice tied to one key.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_pig");
        
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode skips the unlock check, so a locked pig still shows its skin or default here.
        if (net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Outside admin mode, a pig its owner has not unlocked shows only the placeholder.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: unlocked pig, no skin chosen; getCurrentSkin gives null and the pack's pig
        // texture is returned.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarPigEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {

        // Scales the caller's stack by 0.2F on each axis every time a render type is requested.
        stack.m_85841_(0.2F, 0.2F, 0.2F);

        // Unlike the parrot, phantom and piglin brute renderers, this one keeps the parent's
        // render type.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarPigEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Forwards everything to the parent unchanged.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
