/*
 * Draws the chicken jockey familiar with GeckoLib and picks its texture from the owner's unlock
 * state and chosen skin. getTextureLocation gives a locked placeholder when there is no owner.
 * Under the API's global admin mode it shows the registry skin straight away; otherwise it
 * requires the unlock manager to report the familiar as unlocked first. getRenderType shrinks the
 * pose stack and hands off to the base class, and render adds nothing.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarChickenJockeyModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarChickenJockeyEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarChickenJockeyRenderer extends GeoEntityRenderer<FamiliarChickenJockeyEntity> {

    /**
     * Returned when an owner exists but the registry reports no current skin for this familiar.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", 
            "textures/entity/familiars/familiar_chicken_jockey.png");
    /**
     * Placeholder shared through the API namespace, used for familiars with no owner or still
     * locked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", 
            "textures/entity/familiars/familiar_locked.png");

    public static boolean ADMIN_MODE = false;

    public FamiliarChickenJockeyRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarChickenJockeyModel());
        // Runs after the base constructor, so this value overrides the shadow size set there.
        this.f_114477_ = 0.01f; // Small shadow
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarChickenJockeyEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The unlock and skin lookups both use this key, so renaming it without matching
        // registrations makes every lookup miss.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_chicken_jockey");
        
        // No owner: show the locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check admin mode
        if (FamiliarAdminMode.isAdminMode()) {
            // The admin branch never consults the unlock manager; a locked jockey still shows its
            // skin, or the default when the skin is null.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: owner set, admin off, not unlocked gives LOCKED_TEXTURE. Unlocked with skin
            // S gives S. Unlocked with no skin gives DEFAULT_TEXTURE.
            return LOCKED_TEXTURE;
        }
        
        // Get skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarChickenJockeyEntity animatable, float partialTicks, PoseStack stack,
                                  MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // Scale the model down to 0.2
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        // The 0.2 scale changes the stack passed in before the base call, so the drawn model is
        // one fifth size. A part 5 units wide comes out 1 unit wide.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    @Override
    public void render(FamiliarChickenJockeyEntity entity, float entityYaw, float partialTicks, 
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Pure delegation; the texture and scaling reach the draw only through the base class
        // calling the overrides above.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
