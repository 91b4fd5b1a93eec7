/*
 * Selects the fox familiar's texture from its owner's unlock status and current skin, and gives
 * GeckoLib a model along with a pose-stack change made when the render type is fetched. The
 * texture method checks cases in order and returns at the first match: missing owner, then admin
 * mode, then lock state, then skin with a default fallback. Owner UUID and a fixed familiar id
 * drive every lookup; nothing is stored per entity.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarFoxModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarFoxEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarFoxRenderer extends GeoEntityRenderer<FamiliarFoxEntity> {
    
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation(
            "familiarsminecraftpack", "textures/entity/familiars/familiar_fox.png");
    /**
     * Comes from the API's namespace, so it is the locked image common to all familiars.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation(
            "familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarFoxRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarFoxModel());
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarFoxEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id is passed to the unlock check and to the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_fox");
        
        // Runs before the admin check, so no owner always means the locked image.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode short-circuits past the unlock check.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: owner set, admin off, familiar locked returns LOCKED_TEXTURE; unlocked with
        // getCurrentSkin returning null returns DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Applies m_85841_ at 0.2 per axis to the caller's pose stack, not undone here, and then
     * returns super's render type for the texture passed in.
     */
    @Override
    public RenderType getRenderType(
        FamiliarFoxEntity animatable,
        float partialTicks,
        PoseStack stack,
        MultiBufferSource renderTypeBuffer,
        VertexConsumer vertexBuilder,
        int packedLightIn,
        ResourceLocation textureLocation
    ) {
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Forwards all arguments unchanged to the inherited render.
     */
    @Override
    public void render(FamiliarFoxEntity entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
