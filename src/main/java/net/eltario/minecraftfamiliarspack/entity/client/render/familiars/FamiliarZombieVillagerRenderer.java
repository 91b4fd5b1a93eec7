/*
 * Chooses the texture and render settings for the zombie villager familiar, which GeckoLib draws
 * with FamiliarZombieVillagerModel. getTextureLocation takes the owner UUID from the entity and
 * checks it against admin mode and the owner's unlock record for this familiar. The result is the
 * locked placeholder, the owner's selected skin, or the default zombie villager texture when no
 * skin is set. getRenderType modifies the pose stack before returning the base render type, and
 * render forwards to the base class unchanged.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarZombieVillagerModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarZombieVillagerEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarZombieVillagerRenderer extends GeoEntityRenderer<FamiliarZombieVillagerEntity> {
    /**
     * Default zombie villager texture, the fallback whenever a skin is allowed but none is
     * returned.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_zombie_villager.png");
    /**
     * Locked placeholder shared by every familiar renderer here, returned when there is no owner
     * or the familiar is locked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarZombieVillagerRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarZombieVillagerModel());
        // Assigned after the super call, so 0.01 replaces the value the base constructor set for
        // f_114477_.
        this.f_114477_ = 0.01f;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarZombieVillagerEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Identifies this familiar to both the unlock manager and the skin registry; the two
        // lookups must use the same id.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_zombie_villager");
        
        // No owner means there is no unlock record or skin to look up, so the locked texture is
        // returned first.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode bypasses the unlock gate: the owner's skin is shown, or DEFAULT_TEXTURE when
        // the registry returns null.
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // For a non-admin owner who has not unlocked this familiar, LOCKED_TEXTURE wins over any
        // selected skin.
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Only an owned, unlocked familiar gets here; a null skin falls back to DEFAULT_TEXTURE,
        // as in the admin branch.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarZombieVillagerEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Calls m_85841_ with 0.2 on each axis of the provided stack every time this method runs,
        // then defers to the base class for the render type itself.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn,
                textureLocation);
    }

    @Override
    public void render(FamiliarZombieVillagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Delegates without change; the base render is where the texture and render type chosen
        // above are applied.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
