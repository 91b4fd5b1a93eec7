/*
 * Chooses the texture and render type for the wither skeleton familiar, which GeckoLib draws with
 * FamiliarWitherSkeletonModel. The texture depends on whether there is an owner, on admin mode and
 * on the owner's unlock state, and falls back to a shared locked texture or a default one. Unlike
 * most renderers here, getRenderType builds its render type from the texture alone instead of
 * asking the base class. render passes straight through to the base class.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarWitherSkeletonModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarWitherSkeletonEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWitherSkeletonRenderer extends GeoEntityRenderer<FamiliarWitherSkeletonEntity> {
    /**
     * Fallback shown when a skin is allowed but FamiliarRegistryAPI.getCurrentSkin returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_wither_skeleton.png");
    /**
     * Locked placeholder shared with the other familiar renderers; it is returned for a familiar
     * with no owner or one that is not unlocked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarWitherSkeletonRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWitherSkeletonModel());
        // Set to 0.01, the same value the wolf, zoglin and zombie renderers use.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWitherSkeletonEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id is the key for both the unlock manager and the skin registry, so both lookups
        // must agree on it.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_wither_skeleton");
        
        // A null owner ends the method at once with LOCKED_TEXTURE, so no API call receives a null
        // UUID.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // In admin mode the unlock state is never checked, so a locked familiar still shows the
        // selected skin, or DEFAULT_TEXTURE when there is none.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Outside admin mode, an owner who has not unlocked this familiar gets LOCKED_TEXTURE
        // whatever skin they picked.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Reached only for an owned, unlocked familiar; the null check falls back to
        // DEFAULT_TEXTURE.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWitherSkeletonEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // The pose stack gets m_85841_ with 0.2 on each axis every time a render type is
        // requested, just as in the wither and wolf renderers.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // Returns RenderType.m_110458_ for the texture directly, so animatable, buffer source,
        // vertex builder and light play no part in the choice, whereas the sibling renderers defer
        // to super.getRenderType.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarWitherSkeletonEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Pure pass-through to the base render, which uses the texture and render type chosen
        // above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
