/*
 * Chooses the texture for the hoglin familiar and draws it with a GeckoLib entity renderer built
 * on FamiliarHoglinModel. getTextureLocation reads the owner UUID and checks three cases in order.
 * With no owner, it returns the shared locked texture. In admin mode it skips the unlock check.
 * Otherwise a familiar the owner has not unlocked gets the locked texture. Both skin paths fall
 * back to the bundled DEFAULT_TEXTURE when the registry returns no current skin. getRenderType
 * calls m_85841_ on the pose stack before deferring to the parent, and render only delegates.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarHoglinModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHoglinEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarHoglinRenderer extends GeoEntityRenderer<FamiliarHoglinEntity> {

    //depending on how you organize your resources, this may vary
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack",
            "textures/entity/familiars/familiar_hoglin.png");
    /**
     * The locked image sits under the familiarsreimaginedapi namespace, and the other renderers
     * here point at the same path.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi",
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarHoglinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarHoglinModel());
        this.f_114477_ = 0.01F; // almost no shadow
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHoglinEntity familiar) {
        UUID ownerUUID = familiar.getFamOwnerUUID();
        // This one id keys both the unlock lookup and the skin lookup, so changing it affects
        // both. It is rebuilt on every call.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_hoglin");
        
        // first check if owner UUID is null
        if (ownerUUID == null) {
            // Returning here also keeps a null UUID out of the admin, unlock and skin calls below.
            return LOCKED_TEXTURE;
        }
        
        // admin mode uses the current skin regardless of unlock status
        if (FamiliarAdminMode.isAdminMode()) {
            // The admin branch runs before the unlock check. So with admin mode on, an owner who
            // never unlocked the hoglin still sees their current skin, or DEFAULT_TEXTURE if none
            // is set.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // normal mode: check if the familiar is unlocked by this player
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Player doesn't have this familiar unlocked, show the locked texture
            return LOCKED_TEXTURE;
        }

        // Example: the owner is set, admin mode is off and the familiar is unlocked, but
        // getCurrentSkin returns null, so the result is DEFAULT_TEXTURE.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarHoglinEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale down the entity rendering
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // The m_85841_ call above changes the caller's stack in place, on every call, before the
        // parent builds the render type.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarHoglinEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
