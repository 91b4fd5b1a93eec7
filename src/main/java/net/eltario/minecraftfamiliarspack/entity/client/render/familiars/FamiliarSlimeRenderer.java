package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSlimeModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSlimeEntity;

import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Draws the slime twice per frame, a solid core and a translucent shell, switching bones through
 * the renderingOuterLayer flag.
 */
public class FamiliarSlimeRenderer extends GeoEntityRenderer<FamiliarSlimeEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_slime.png");
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png"); 
    /**
     * Read by renderRecursively to pick which bone set and alpha to draw, so it must be set before
     * each super.render call.
     */
    private boolean renderingOuterLayer = false;
    
    public FamiliarSlimeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSlimeModel());
        this.f_114477_ = 0.3F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSlimeEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Registry id used for both the unlock check and the skin lookup, so it must match the id
        // the familiar is registered under.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_slime");
        
        // Unowned familiars always render as locked
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode check - admins can see all skins
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode skips the unlock check but still shows the owner's chosen skin, falling
            // back to the default texture when none is set.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked for this player
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }
        
        // Get the player's selected skin
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    
    @Override
    public RenderType getRenderType(FamiliarSlimeEntity animatable, float partialTicks, PoseStack stack,
            MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
            ResourceLocation textureLocation) {
        // The texture is passed straight through, so the alpha set in renderRecursively is the
        // only thing deciding how see-through each layer looks.
        return RenderType.m_110473_(textureLocation);
    }

    
    /**
     * Bone names are matched ignoring case; a bone named neither "inner" nor "outer" is drawn in
     * both passes.
     */
    @Override
    public void renderRecursively(GeoBone bone, PoseStack stack, VertexConsumer bufferIn,
            int packedLightIn, int packedOverlayIn, float red, float green, float blue, float alpha) {
        // For outer layer rendering
        if (renderingOuterLayer) {
            // Prevent the inner bone from being rendered in the outer layer
            if (bone.getName().equalsIgnoreCase("inner")) {
                // Returning here also skips every child of the inner bone during the shell pass.
                return;
            }
            
            // Apply a lighter blend for the outer layer for a translucent effect
            super.renderRecursively(bone, stack, bufferIn, packedLightIn, packedOverlayIn,
                    red, green, blue, 0.6f);
        } else {
            // For inner layer rendering
            // Prevent the outer bone from being rendered in the inner layer
            if (bone.getName().equalsIgnoreCase("outer")) {
                return;
            }
            
            // Draw the core of the slime as solid
            super.renderRecursively(bone, stack, bufferIn, packedLightIn, packedOverlayIn,
                    red, green, blue, 1.0f);
        }
    }

    
    @Override
    public void render(FamiliarSlimeEntity entity, float entityYaw, float partialTicks, 
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        
        // Parameters to control the slime effect
        float outerScale = 0.4f;    // Size of the outer translucent layer 
        // With outerScale 0.4 the core is 0.4 × 0.75 = 0.3, so the core stays inside the shell.
        float innerScale = outerScale * 0.75f;  // Size of the inner core (proportional to outer)
        
        // Subtle movement effect (breathing/pulsing)
        float breathingSpeed = 0.3f;
        float breathingIntensity = 0.05f;
        // Adding partialTicks to the tick count keeps the pulse smooth between ticks.
        float breathCycle = (entity.f_19797_ + partialTicks) * breathingSpeed;
        // The sine keeps breathFactor between 0.95 and 1.05.
        float breathFactor = 1.0f + Mth.m_14031_(breathCycle) * breathingIntensity;
        
        // First render the inner solid core
        renderingOuterLayer = false;
        
        poseStack.m_85836_();  // Push transform stack
        // Core pulse ranges from 0.95 × 1.1 ≈ 1.045 to 1.05 × 1.1 = 1.155, so the core reaches
        // about 0.3 × 1.155 ≈ 0.35, still below the shell's smallest size of 0.4 × 0.95 = 0.38.
        float innerBreathFactor = breathFactor * 1.1f; // Slightly stronger pulsing for the core
        poseStack.m_85841_(innerScale * innerBreathFactor, innerScale * innerBreathFactor, innerScale * innerBreathFactor);
        
        // Lift the core slightly so it floats just above the bottom
        poseStack.m_85837_(0.0, 0.05, 0.0);
        
        // Add a subtle boost to make the core brighter
        int boostedLight = (packedLight & 0xFFFF0000) | Math.min((packedLight & 0xFFFF) + 25, 240);
        
        // The core must be drawn first with renderingOuterLayer false so the outer bone is skipped
        // and the alpha is 1.0.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, boostedLight);
        // Popping here keeps the core's scale and lift from carrying over into the shell pass.
        poseStack.m_85849_();  // Pop transform stack
        
        renderingOuterLayer = true;
        poseStack.m_85836_();  // Push transform stack
        poseStack.m_85841_(outerScale * breathFactor, outerScale * breathFactor, outerScale * breathFactor);
        
        // Add a subtle wobble movement to the outer layer
        float wobbleAmount = 0.015f;
        // Cosine on x and sine on z move the shell in a small circle of radius 0.015 around the
        // core.
        float wobbleCycle = breathCycle * 1.5f;
        poseStack.m_85837_(
            Mth.m_14089_(wobbleCycle) * wobbleAmount,
            0.0,
            Mth.m_14031_(wobbleCycle) * wobbleAmount
        );
        
        // The shell is drawn second so the translucent layer goes over the core that is already
        // drawn.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight); // Use original light for the shell
        poseStack.m_85849_();  // Pop transform stack
        
        // Resetting the flag leaves the renderer in the core state for the next entity.
        renderingOuterLayer = false;
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Routes the generic Entity call to the typed method; the cast assumes this renderer is
        // only registered for FamiliarSlimeEntity.
        return this.getTextureLocation((FamiliarSlimeEntity) entity);
    }

    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        this.render((FamiliarSlimeEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
