/*
 * Renders the familiar elder guardian through GeckoLib with FamiliarElderGuardianModel and the
 * same owner-based texture choice as the other familiars. Unlike them, getRenderType ignores the
 * stack and returns RenderType.m_110458_ built from the chosen texture. render brackets m_85841_
 * and the GeckoLib call between m_85836_ and m_85849_. The untyped m_5478_ and m_7392_ cast and
 * forward to these typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarElderGuardianModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarElderGuardianEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarElderGuardianRenderer extends GeoEntityRenderer<FamiliarElderGuardianEntity> {
    /**
     * Returned when the owner has access but no skin is found for this familiar.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_elder_guardian.png");
    /**
     * The same locked texture path shared by all the familiar renderers here.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarElderGuardianRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarElderGuardianModel());
        // 0.3F, against the 0.01F that every other renderer in this package sets.
        this.f_114477_ = 0.3F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarElderGuardianEntity entity) {
        // Example: with an owner set and admin mode on, the unlock check is skipped and the
        // owner's skin or DEFAULT_TEXTURE is returned; with admin mode off and no unlock,
        // LOCKED_TEXTURE is returned.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Created on each call and used as the key for both the unlock state and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_elder_guardian");

        // Comes before the admin check, so an ownerless guardian is always locked and neither API
        // call sees a null UUID.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode: skip unlock check (admins can use any familiar)
        if (FamiliarAdminMode.isAdminMode()) {
            // Same skin lookup and default fallback as the normal path; only the unlock test is
            // skipped.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode: check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarElderGuardianEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder,
                                    int packedLightIn, ResourceLocation textureLocation) {
        // The passed stack, buffers and light are unused; the result depends only on
        // textureLocation, which is whatever getTextureLocation chose, locked texture included.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarElderGuardianEntity entity, float entityYaw, float partialTicks,
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // m_85836_ and m_85849_ enclose the m_85841_ call and super.render, unlike the other
        // renderers, which call m_85841_ inside getRenderType; any new exit added between them
        // must still reach m_85849_.
        poseStack.m_85836_();
        // 0.15f, the same value the donkey renderer applies in its getRenderType.
        poseStack.m_85841_(0.15f, 0.15f, 0.15f);
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }

    /**
     * Casting to FamiliarElderGuardianEntity throws ClassCastException for any other entity type.
     */
    public ResourceLocation m_5478_(Entity entity) {
        return getTextureLocation((FamiliarElderGuardianEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack,
                        MultiBufferSource source, int packedLight) {
        // Forwards to the typed render, so the m_85836_/m_85849_ bracketing also applies to
        // untyped callers.
        render((FamiliarElderGuardianEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
