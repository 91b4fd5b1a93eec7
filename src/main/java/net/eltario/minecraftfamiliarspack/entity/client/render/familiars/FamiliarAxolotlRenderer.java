/*
 * Builds the client renderer for the axolotl familiar on GeckoLib, pairing a FamiliarAxolotlModel
 * with a texture chosen again on every lookup. getTextureLocation checks the entity's owner UUID,
 * then the global admin-mode flag, then the unlock manager, and picks a locked placeholder, the
 * owner's current skin or a bundled default. getRenderType gets that texture and returns
 * RenderType.m_110458_ of it directly rather than the superclass result. Before that, it calls
 * m_85841_ on the caller's pose stack with 0.2 for each axis. render only forwards to the
 * superclass.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarAxolotlModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarAxolotlEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarAxolotlRenderer extends GeoEntityRenderer<FamiliarAxolotlEntity> {
    /**
     * Fallback for an owner who may see the familiar but has no skin registered for it.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_axolotl.png");
    /**
     * Lives in the API mod's namespace; all six renderers here point at this same placeholder
     * path.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    public FamiliarAxolotlRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarAxolotlModel());
        // Assigns 0.01 to the inherited field f_114477_, the same value each familiar renderer
        // here uses.
        this.f_114477_ = 0.01F;
    }
    @Override
    public ResourceLocation getTextureLocation(FamiliarAxolotlEntity entity) {
        // The owner is checked before anything else, so neither registry lookup below is ever
        // called with a null UUID.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Created fresh on each call; both the skin and unlock lookups key on this id plus the
        // owner, so its path must name this familiar.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_axolotl");
        
        // If there's no owner UUID, show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled
        if (FamiliarAdminMode.isAdminMode()) {
            // If admin mode is enabled, use the equipped skin if available
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // If not in admin mode, check if the familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: the owner is set, admin mode is off and the familiar is not unlocked, so
            // the placeholder wins even if a skin exists.
            return LOCKED_TEXTURE;
        }
        
        // If familiar is unlocked, use the equipped skin if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A null skin means none is equipped, so the bundled texture is used instead.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    @Override
    public RenderType getRenderType(FamiliarAxolotlEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // stack is the caller's own object, not a copy, so whatever m_85841_ does to it carries
        // into the drawing the caller does next.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Unlike the bat, blaze, mooshroom and cat renderers, this skips super.getRenderType and
        // builds the type straight from the resolved texture.
        return RenderType.m_110458_(textureLocation);
    }
    @Override
    public void render(FamiliarAxolotlEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
