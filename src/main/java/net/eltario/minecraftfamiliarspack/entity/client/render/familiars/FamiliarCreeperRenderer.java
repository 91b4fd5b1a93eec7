/*
 * Draws the creeper familiar with GeckoLib and selects its texture for each owner.
 * getTextureLocation returns the locked placeholder when the owner UUID is null. When the API's
 * global admin flag is on, it returns the registry skin, bypassing unlocks. Otherwise it requires
 * an unlock before choosing the skin or the default. getRenderType shrinks the pose stack to 0.2
 * and defers to the base class; render adds no behaviour.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarCreeperModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarCreeperEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarCreeperRenderer extends GeoEntityRenderer<FamiliarCreeperEntity> {

    /**
     * Returned for an owned creeper when no current skin is registered.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", 
            "textures/entity/familiars/familiar_creeper.png");
    /**
     * Placeholder from the API namespace, used for creepers with no owner or not yet unlocked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", 
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarCreeperRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarCreeperModel());
        // Follows super, so this value replaces the base constructor's shadow size.
        this.f_114477_ = 0.01f; // Small shadow
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarCreeperEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The unlock and skin queries key on this id; any mismatch with the registered name leaves
        // the creeper locked and on the default texture.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_creeper");
        
        // No owner: show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check admin mode
        if (FamiliarAdminMode.isAdminMode()) {
            // Admin mode ignores the unlock state, so a locked creeper shows its skin, or the
            // default when the skin is null.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: owner present, admin off, not unlocked gives LOCKED_TEXTURE. Unlocked with
            // skin S gives S; unlocked without one gives DEFAULT_TEXTURE.
            return LOCKED_TEXTURE;
        }
        
        // Get skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarCreeperEntity animatable, float partialTicks, PoseStack stack,
                                  MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale the model down to 0.2
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // The stack passed in is scaled before the base call, so a part 5 units high is drawn 1
        // unit high.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    @Override
    public void render(FamiliarCreeperEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Pure pass-through to the base render, which uses the overrides above for texture and
        // scale.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
