/*
 * Renders the cave spider familiar via GeckoLib at 0.2 scale, picking between a locked texture,
 * the owner's selected skin and a default texture. Every texture request reads the owner UUID from
 * the entity, then consults the admin-mode flag, the unlock manager singleton and the skin
 * registry in that order. Scaling is done by mutating the pose stack inside getRenderType. The
 * Entity-typed methods exist only to cast and forward to the typed overrides.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarCaveSpiderModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarCaveSpiderEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarCaveSpiderRenderer extends GeoEntityRenderer<FamiliarCaveSpiderEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cave_spider.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarCaveSpiderRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarCaveSpiderModel());

        this.f_114477_ = 0.01F; // EQUIVALENT TO shadowRadius

    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCaveSpiderEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Both lookups are keyed by this id together with the owner UUID; it is created anew on
        // each call.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_cave_spider");

        // If there's no owner, return the locked texture as a fallback
        if (ownerUUID == null) {
            // Avoids handing a null UUID to the admin, unlock and skin lookups that follow.
            return LOCKED_TEXTURE;
        }

        // Checked ahead of the unlock state, so in admin mode locked familiars still show a skin
        // or the default.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Example: unlocked familiar whose owner picked a skin, so that skin's location is
        // returned instead of DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * The scale mutates the supplied stack, so it applies to all later drawing with that stack and
     * multiplies if applied twice (0.2 × 0.2 = 0.04).
     */
    @Override
    public RenderType getRenderType(FamiliarCaveSpiderEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation)
    {
        // Scale down the model
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    @Override
    public void render(FamiliarCaveSpiderEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
    public ResourceLocation m_5478_(Entity entity) {
        // The cast fails with ClassCastException for any entity that is not a cave spider
        // familiar.
        return getTextureLocation((FamiliarCaveSpiderEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        render((FamiliarCaveSpiderEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
