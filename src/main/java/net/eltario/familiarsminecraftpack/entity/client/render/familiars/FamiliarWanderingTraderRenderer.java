/*
 * Draws the familiar wandering trader with GeckoLib, pairing FamiliarWanderingTraderModel with a
 * texture chosen for each entity from its owner's unlock and skin state. getTextureLocation picks
 * the texture. getRenderType then passes 0.2 on each axis to the pose stack's m_85841_ and builds
 * the render type with RenderType.m_110458_ rather than the parent's method. The Entity-typed
 * m_5478_ and m_7392_ cast their argument and forward to the typed methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarWanderingTraderModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarWanderingTraderEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarWanderingTraderRenderer extends GeoEntityRenderer<FamiliarWanderingTraderEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wandering_trader.png");
    /**
     * Shared locked texture from the API's namespace, returned when the familiar has no owner or
     * its owner has not unlocked it.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");


    public FamiliarWanderingTraderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarWanderingTraderModel());
        // Sets the inherited f_114477_ to 0.01 for every instance of this renderer.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarWanderingTraderEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The same id keys both the unlock check and the skin lookups below.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_wandering_trader");

        // With no owner UUID there is nothing to look up unlocks or skins for, so the familiar
        // shows as locked.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode skips the unlock check: a locked familiar still shows its owner's current
        // skin, or DEFAULT_TEXTURE when getCurrentSkin returns null.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Example: owner set, admin mode off and not unlocked gives LOCKED_TEXTURE; once it is
        // unlocked with no skin chosen, the null skin falls through to DEFAULT_TEXTURE.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarWanderingTraderEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Applied each time getRenderType is called, before the render type is made.
        stack.m_85841_(0.2f, 0.2f, 0.2f);

        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void render(FamiliarWanderingTraderEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /**
     * The cast throws ClassCastException if this is given any entity other than a
     * FamiliarWanderingTraderEntity.
     */
    public ResourceLocation m_5478_(Entity entity) {
        return getTextureLocation((FamiliarWanderingTraderEntity) entity);
    }

    /**
     * Generic Entity entry point that casts and forwards to the typed render, which itself only
     * calls the parent.
     */
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        render((FamiliarWanderingTraderEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

}
