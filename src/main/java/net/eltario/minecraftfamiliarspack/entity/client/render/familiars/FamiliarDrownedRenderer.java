/*
 * Chooses the texture and render setup for the drowned familiar, drawn by GeckoLib with a
 * FamiliarDrownedModel plus an extra FamiliarDrownedOuterLayer. getTextureLocation resolves the
 * texture in a fixed order: no owner, then admin mode, then unlock state, then the owner's skin. A
 * missing skin falls back to DEFAULT_TEXTURE and a missing owner or unlock to the shared locked
 * texture. getRenderType changes the pose stack and otherwise defers to GeckoLib.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarDrownedModel;
import net.eltario.minecraftfamiliarspack.entity.client.render.layer.FamiliarDrownedOuterLayer;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarDrownedEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarDrownedRenderer extends GeoEntityRenderer<FamiliarDrownedEntity> {

    // Fallback texture when the owner has no skin selected
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_drowned.png");

    // Locked texture from reimaginedapi when player lacks an unlock
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarDrownedRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarDrownedModel());
        // Sets the inherited f_114477_ to 0.01F.
        this.f_114477_ = 0.01F;
        // The layer is given this renderer, so it is registered once per renderer instance, right
        // after the model and f_114477_ are set.
        addLayer(new FamiliarDrownedOuterLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarDrownedEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both the unlock query and the skin query use this id.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_drowned");

        // If ownerUUID is null, show locked texture
        if (ownerUUID == null) {
            // Returning first means no lookup is made for an entity without an owner.
            return LOCKED_TEXTURE;
        }

        // Admin mode override: always show the equipped/default skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // The unlock check is bypassed here: an owner who has not unlocked the drowned still
            // gets their skin, or DEFAULT_TEXTURE if none is returned.
            return (skinTexture != null ? skinTexture : DEFAULT_TEXTURE);
        }

        // Check if this familiar is unlocked for this player
        boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId);
        if (!isUnlocked) {
            // Example: the owner is present, admin mode is off and the drowned is not unlocked, so
            // LOCKED_TEXTURE is returned and getCurrentSkin is never called.
            return LOCKED_TEXTURE;
        }

        // Familiar is unlocked: fetch the player's chosen skin (or default if none selected)
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Once unlocked, the result is the skin if non-null, otherwise DEFAULT_TEXTURE.
        return (skinTexture != null ? skinTexture : DEFAULT_TEXTURE);
    }

    @Override
    public RenderType getRenderType(FamiliarDrownedEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder,
                                    int packedLightIn, ResourceLocation textureLocation) {
		// Applied to the caller's stack with 0.2F on each axis; the returned render type is
		// whatever super gives.
		stack.m_85841_(0.2F,0.2F,0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder,
                packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarDrownedEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Delegates with the same arguments.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
