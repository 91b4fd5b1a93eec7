package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarZombieVillagerModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarZombieVillagerEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Custom Familiar Zombie Villager renderer that handles rendering:
 * - The Familiar Zombie Villager model
 * - Scaling the model
 * - Multiple textures
 */
public class FamiliarZombieVillagerRenderer extends GeoEntityRenderer<FamiliarZombieVillagerEntity> {
    // Default texture path as fallback
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_zombie_villager.png");
    // Special texture for locked familiars - using the API resource path
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    /**
     * The model is fixed here, so every instance draws the same zombie villager geometry. Only the
     * texture varies per entity.
     */
    public FamiliarZombieVillagerRenderer(EntityRendererProvider.Context renderManager){
        super(renderManager, new FamiliarZombieVillagerModel());
        this.f_114477_ = 0.01f;
    }

    /**
     * The checks run in a fixed order. No owner means locked, then admin mode, then the unlock
     * check. Admin mode skips the unlock check, so a locked familiar still shows its skin while
     * admin mode is on.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarZombieVillagerEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id must match the one used for unlocks and skins, or both lookups miss. A missed
        // unlock shows the locked texture; a missed skin falls back to the default.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_zombie_villager");
        
        // If no owner, show locked texture
        if (ownerUUID == null) {
            // The null check comes first because both lookups below take the owner UUID.
            return LOCKED_TEXTURE;
        }
        
        // If admin mode is on, use normal texture
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // A null skin means none is chosen, so the bundled default is used instead.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked for this user
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Otherwise, use normal texture with skin support
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Scale the rendered model
     */
    @Override
    public RenderType getRenderType(FamiliarZombieVillagerEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // All three axes use the same 0.2 factor, so proportions are kept. The stack is the
        // caller's own, and this runs before the parent picks the render type.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    /**
     * Render the model
     */
    @Override
    public void render(FamiliarZombieVillagerEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    // Bridge the raw Entity methods to the typed ones
    public ResourceLocation m_5478_(Entity entity) {
        return this.getTextureLocation((FamiliarZombieVillagerEntity) entity);
    }
    
    /**
     * The cast throws ClassCastException if this renderer is ever handed an entity of another
     * type.
     */
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        this.render((FamiliarZombieVillagerEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
