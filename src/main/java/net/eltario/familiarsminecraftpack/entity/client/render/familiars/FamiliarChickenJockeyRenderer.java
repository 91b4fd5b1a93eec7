/*
 * Renders the chicken jockey familiar through GeckoLib at one fifth size, with a texture chosen
 * from ownership, admin mode, unlock state and the owner's selected skin. Each getTextureLocation
 * call reads the owner UUID, then queries the admin-mode helper, the unlock manager singleton and
 * the skin registry, falling back to fixed default and locked textures. The scale is applied to
 * the pose stack within getRenderType before delegating to GeckoLib. Bridge methods taking a plain
 * Entity cast and route to the typed versions.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarChickenJockeyModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarChickenJockeyEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarChickenJockeyRenderer extends GeoEntityRenderer<FamiliarChickenJockeyEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_chicken_jockey.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");
    public static boolean ADMIN_MODE = false;

    public FamiliarChickenJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarChickenJockeyModel());
        this.f_114477_ = 0.01F; // EQUIVALENT TO shadowRadius
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarChickenJockeyEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Identifies this familiar in the unlock and skin lookups; it must equal the id used when
        // the familiar is registered.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_chicken_jockey");

        // If there's no owner, return the locked texture as a fallback
        if (ownerUUID == null) {
            // Guards the lookups below from a null owner UUID.
            return LOCKED_TEXTURE;
        }

        // Admin mode is evaluated before unlock state, so it shows skins even for familiars that
        // are still locked.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // A null skin, meaning none selected, falls back to DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Shrinks the passed stack to 0.2 before deferring to GeckoLib; a model 2 blocks tall draws
     * 0.4 blocks tall, and repeated calls on one stack compound.
     */
    @Override
    public RenderType getRenderType(FamiliarChickenJockeyEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {

        // Scale down the model
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarChickenJockeyEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Any non-jockey entity here triggers a ClassCastException.
        return getTextureLocation((FamiliarChickenJockeyEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        render((FamiliarChickenJockeyEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
