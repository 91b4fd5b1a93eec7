/*
 * Renders the familiar drowned through GeckoLib with FamiliarDrownedModel, plus a
 * FamiliarDrownedOuterLayer attached once at construction. getTextureLocation picks the locked
 * texture, the owner's skin or the default drowned texture from the owner UUID, admin mode and
 * unlock state. getRenderType applies m_85841_ to the passed stack and defers to GeckoLib. The
 * untyped m_5478_ and m_7392_ cast and forward, so the layered render runs however the renderer is
 * reached.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarDrownedModel;
import net.eltario.familiarsminecraftpack.entity.client.render.layer.FamiliarDrownedOuterLayer;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDrownedEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarDrownedRenderer extends GeoEntityRenderer<FamiliarDrownedEntity> {
    /**
     * Used when access is allowed but FamiliarRegistryAPI returns no skin for this owner.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_drowned.png");
    /**
     * Same locked texture path as the other familiar renderers here.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarDrownedRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarDrownedModel());
        // f_114477_ is 0.01F, matching the cow, creeper, dolphin and donkey renderers.
        this.f_114477_ = 0.01F;
        // Added in the constructor, so the layer is registered exactly once for this renderer's
        // lifetime; the layer receives this renderer as its argument.
        this.addLayer(new FamiliarDrownedOuterLayer(this));
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarDrownedEntity entity) {
        // Trace: a null owner gives LOCKED_TEXTURE; admin mode with an owner gives a skin or
        // DEFAULT_TEXTURE; otherwise a drowned that is not unlocked gives LOCKED_TEXTURE.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Rebuilt each call; this single key drives both the unlock lookup and the skin lookup.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_drowned");

        // Runs before the admin check, so no owner means a locked texture, and a null UUID never
        // reaches the API calls.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode: skip unlock check (admins can use any familiar)
        if (FamiliarAdminMode.isAdminMode()) {
            // A null skin drops back to DEFAULT_TEXTURE, just as in the non-admin path.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode: check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Reached only when the owner is known, admin mode is off and the drowned is unlocked for
        // that owner.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarDrownedEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder,
                                    int packedLightIn, ResourceLocation textureLocation) {
        // Applied to the stack given by the base renderer on each render-type request; 0.2f
        // matches the cow, creeper and dolphin renderers.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder,
                packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarDrownedEntity entity, float entityYaw, float partialTicks,
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only narrows the signature; the layer added in the constructor is drawn through this
        // same super call.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Throws ClassCastException if given an entity that is not a FamiliarDrownedEntity.
        return getTextureLocation((FamiliarDrownedEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack,
                        MultiBufferSource source, int packedLight) {
        // Routes an untyped call into the typed render so the layer and texture logic still apply.
        render((FamiliarDrownedEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
