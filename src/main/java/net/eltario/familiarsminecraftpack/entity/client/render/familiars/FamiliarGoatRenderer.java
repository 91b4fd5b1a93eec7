/*
 * Renders the goat familiar through a GeckoLib model, with a texture chosen per owner.
 * getTextureLocation returns the locked texture when there is no owner, or when the owner has not
 * unlocked the goat outside admin mode; otherwise it returns the owner's current skin, falling
 * back to the goat default. getRenderType multiplies the pose stack by 0.2 before delegating, so
 * the size change rides on the base render's call to it. m_5478_ and m_7392_ accept a plain
 * Entity, cast it and call the typed versions.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarGoatModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarGoatEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarGoatRenderer extends GeoEntityRenderer<FamiliarGoatEntity> {
    /**
     * Chosen when the owner exists but getCurrentSkin has nothing for the goat.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_goat.png");
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");


    public FamiliarGoatRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarGoatModel());
        // Applies to every goat familiar this renderer draws, since it is set once in the
        // constructor.
        this.f_114477_ = 0.01F;  // Reduce shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarGoatEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Shared key for the unlock check and the skin lookup; both must use the same id for a
        // skin to show.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_goat");

        // Unowned goats never reach the registry and always show the locked image.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode, bypass unlock check to show the equipped skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode skips the unlock check entirely, so a locked goat still shows its
            // equipped skin or the default.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: an owner is set, admin mode is off, and the unlock check returns false, so
            // the result is LOCKED_TEXTURE whatever skin is equipped.
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A null skin means none is set, so the goat default is used.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarGoatEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Scale to 0.2
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // The scaling above runs on the stack passed in and is not reverted here, so it remains
        // for the rest of the caller's drawing.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarGoatEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Render normally - scaling handled in getRenderType
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException for any entity that is not a FamiliarGoatEntity.
        return getTextureLocation((FamiliarGoatEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Same cast rule as m_5478_; the work is done by the typed render.
        render((FamiliarGoatEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
