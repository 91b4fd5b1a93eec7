/*
 * Chooses the texture and render settings for the zombie familiar, which GeckoLib draws with
 * FamiliarZombieModel. getTextureLocation returns the shared locked texture when there is no
 * owner, or when admin mode is off and the zombie is not unlocked for that owner. In every other
 * case it returns the owner's current skin, or the zombie's default texture. getRenderType changes
 * the pose stack and then uses the base render type, and render defers entirely to the base class.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarZombieModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZombieEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarZombieRenderer extends GeoEntityRenderer<FamiliarZombieEntity> {
    /**
     * Zombie texture used when the skin registry returns null for an owner who may see a skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_zombie.png");
    /**
     * Shared locked placeholder, returned when the zombie has no owner or is still locked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarZombieRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarZombieModel());
        // Gives f_114477_ the value 0.01, matching most renderers in this package.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZombieEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id ties the unlock check and the skin lookup to the zombie; both calls receive it.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_zombie");
        
        // The null owner check comes first, so the APIs below always get a non-null UUID.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode returns early with the skin or DEFAULT_TEXTURE, never consulting the unlock
        // manager.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Example: a non-admin owner who has not unlocked the zombie gets LOCKED_TEXTURE, while
        // the same owner in admin mode would see their skin.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Runs only after the unlock check passes; if no skin is set the result is
        // DEFAULT_TEXTURE.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarZombieEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // m_85841_ receives 0.2 on all three axes of the caller's stack each time a render type is
        // requested.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn,
                textureLocation);
    }

    @Override
    public void render(FamiliarZombieEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Passes straight to the base render, which uses the texture and render type chosen above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
