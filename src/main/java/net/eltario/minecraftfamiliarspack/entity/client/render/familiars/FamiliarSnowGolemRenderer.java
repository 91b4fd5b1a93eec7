/*
 * Draws the snow golem familiar with GeckoLib, picking its texture from the owner, admin mode and
 * unlock state, and putting a pumpkin item on its head. render stores the frame's buffer source
 * before calling the superclass. renderRecursively reads that stored buffer when it reaches the
 * head bone, so render must run before bones are drawn in each frame. The arm2 bone is drawn
 * through a separate solid buffer taken from rtb. After the pumpkin, the shared batch is switched
 * back to the type that getRenderType returns, and that method also shrinks the pose stack to 15%.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarSnowGolemModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSnowGolemEntity;

import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarSnowGolemRenderer extends GeoEntityRenderer<FamiliarSnowGolemEntity> {
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_snow_golem.png");
    /**
     * Returned for unowned or locked familiars; it sits in the API's namespace rather than this
     * pack's, so every familiar that uses it shares one texture.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png"); 
    /**
     * The buffer source of the frame in progress, set by render and read at the head bone. It is
     * null until render has run once, and renderRecursively dereferences it at the head without a
     * check.
     */
    private MultiBufferSource currentBuffer;
    private int currentPackedLight;
    
    public FamiliarSnowGolemRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSnowGolemModel());
        // Sets the inherited f_114477_ to 0.01F, the same value both spider renderers below use.
        this.f_114477_ = 0.01F;
    }

    // Store rendering information for pumpkin
    @Override
    public void render(FamiliarSnowGolemEntity entity, float entityYaw, float partialTick, 
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Save these for the pumpkin rendering
        this.currentBuffer = bufferSource;
        // Stored alongside the buffer, but renderPumpkin receives its light as a parameter from
        // renderRecursively.
        this.currentPackedLight = packedLight;
        
        // Render the entity normally
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /**
     * Called for each bone during the GeckoLib traversal. arm2 is sent to its own buffer, and the
     * head bone adds the pumpkin after its own geometry has been drawn.
     */
    @Override
    public void renderRecursively(GeoBone bone, PoseStack poseStack, VertexConsumer buffer,
                                int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        
        // Render arm2 with a solid render type
        if (bone.getName().equals("arm2")) {
            // The push here and the pop before the return keep the 0.001 nudge on arm2 and
            // whatever the superclass draws under it, so later sibling bones are not shifted.
            poseStack.m_85836_();
            // Small offset for arm2
            poseStack.m_85837_(0.001, 0.0, 0.001);
            
            // Get a solid render type instead of translucent
            VertexConsumer solidBuffer = rtb.m_6299_(RenderType.m_110446_(getTextureLocation(animatable)));
            super.renderRecursively(bone, poseStack, solidBuffer, packedLight, packedOverlay, 
                    red, green, blue, alpha);
            poseStack.m_85849_();
            // Returning here skips the head check below, which has no effect because arm2 and head
            // are different names.
            return; // Skip the rest of the method for arm2
        }
        
        // Render the bone normally
        super.renderRecursively(bone, poseStack, buffer, packedLight, packedOverlay, 
                red, green, blue, alpha);
        
        // After head is rendered, add pumpkin if needed
        if (bone.getName().equals("head") && !animatable.m_20145_()) {
            // Passes the MultiBufferSource saved by render instead of this bone's VertexConsumer,
            // because the item call takes a buffer source rather than a single vertex consumer.
            renderPumpkin(bone, poseStack, this.currentBuffer, packedLight);
            // Switch the shared batch back to the model's render type for the bones drawn after this one.
            this.currentBuffer.m_6299_(RenderType.m_110458_(getTextureLocation(animatable)));
        }
    }

    /**
     * Draws the pumpkin in the current pose unless the familiar counts as locked, so a locked body
     * never carries a pumpkin.
     */
    private void renderPumpkin(GeoBone bone, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Check if this familiar is unlocked for rendering the pumpkin
        UUID ownerUUID = animatable.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_snow_golem");
        // Uses the same rules as getTextureLocation: no owner means locked, admin mode counts as
        // unlocked, and otherwise the unlock manager decides. Example: with an owner set, admin
        // mode off and the familiar not unlocked, isLocked is true and nothing is drawn.
        boolean isLocked = ownerUUID == null || 
                        (!FamiliarAdminMode.isAdminMode() && !FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId));
        
        // Don't render pumpkin on locked familiars
        if (isLocked) {
            return;
        }
        // Paired with the pop at the end, so the lift and shrink do not reach bones drawn after
        // the head. The early return above comes before this push, so it needs no pop.
        poseStack.m_85836_();
        
        // Raise the pumpkin onto the head
        poseStack.m_85837_(0, 1.6, 0);

        // Scale the pumpkin down
        poseStack.m_85841_(0.65f, 0.65f, 0.65f);

        // A new pumpkin ItemStack is built on every call and handed to m_174242_ with the HEAD
        // transform type, the lifted and scaled pose, the stored buffer source and the light
        // passed in.
        Minecraft minecraft = Minecraft.m_91087_();
        ItemStack pumpkinStack = new ItemStack(Blocks.f_50143_);
        minecraft.m_91291_().m_174242_(
            animatable,  // The entity
            pumpkinStack,  // The ItemStack to render
            ItemTransforms.TransformType.HEAD,  // Transform type
            false,  // Not left handed
            poseStack, 
            bufferSource,
            this.animatable.f_19853_,
            packedLight,  // Use the passed packed light
            LivingEntityRenderer.m_115338_(animatable, 0.0F), 
            this.animatable.m_142049_()
        );

        poseStack.m_85849_();
    }

    /**
     * The checks run in a fixed order: missing owner, then admin mode, then unlock state, then the
     * selected skin. Because admin mode is tested before the unlock check, an admin sees the skin
     * even on a familiar the owner has not unlocked. Example: owner set, admin off, unlocked, and
     * getCurrentSkin returning null gives DEFAULT_TEXTURE.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarSnowGolemEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_snow_golem");
        
        // Unowned familiars always render as locked
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Admin mode check - admins can see all skins
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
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
    public RenderType getRenderType(FamiliarSnowGolemEntity animatable, float partialTicks, PoseStack stack,
            MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
            ResourceLocation textureLocation) {
        // This scales the stack it is given by 0.15 on every call, as a side effect of choosing
        // the type. Two calls on the same stack would leave 0.15 × 0.15 = 0.0225.
        stack.m_85841_(0.15F, 0.15F, 0.15F);
        // This is the same type that renderRecursively restores on the shared batch after the
        // pumpkin, so the two must be kept in step.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void renderEarly(FamiliarSnowGolemEntity animatable, PoseStack poseStack, float partialTick,
            MultiBufferSource bufferSource, VertexConsumer buffer, int packedLight,
            int packedOverlay, float red, float green, float blue, float partialTicks) {

        if (Minecraft.m_91087_().m_91290_().m_114377_()) {
            poseStack.m_85836_();
            poseStack.m_85849_();
        }

        super.renderEarly(animatable, poseStack, partialTick, bufferSource, buffer, packedLight,
                packedOverlay, red, green, blue, partialTicks);
    }

    /**
     * Entity-typed entry point that casts and forwards to getTextureLocation; an entity of another
     * class would throw ClassCastException.
     */
    public ResourceLocation m_5478_(Entity entity) {
        return this.getTextureLocation((FamiliarSnowGolemEntity) entity);
    }
    
    /**
     * Casts and forwards to render above, so the buffer capture that the pumpkin needs also
     * happens on this path.
     */
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack, MultiBufferSource source, int packedLight) {
        this.render((FamiliarSnowGolemEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
