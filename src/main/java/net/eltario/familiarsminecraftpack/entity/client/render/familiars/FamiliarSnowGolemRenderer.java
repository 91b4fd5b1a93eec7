/*
 * Draws the snow golem familiar through GeckoLib with an owner-dependent texture, and adds the
 * item stack that renderPumpkin builds on its head once the familiar is usable. render saves the
 * buffer source in a field before the base pass. During that pass, renderRecursively sends arm2 to
 * a separate buffer taken from rtb with its own render type. After the head bone it hands the
 * saved source to renderPumpkin and reopens the model's render type. renderPumpkin repeats
 * getTextureLocation's lock test, and getRenderType passes 0.15 per axis to the pose stack and
 * always returns RenderType.m_110458_.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarSnowGolemModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSnowGolemEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.geo.render.built.GeoBone;
import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Renderer for the Snow Golem familiar with texture locking functionality
 */
public class FamiliarSnowGolemRenderer extends GeoEntityRenderer<FamiliarSnowGolemEntity> {
    // Default texture for unlocked snow golem
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_snow_golem.png");
    // Red locked texture
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    // Fields to store the current buffer and lighting for use in renderRecursively
    private MultiBufferSource currentBuffer;
    private int currentPackedLight;
    
    public FamiliarSnowGolemRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarSnowGolemModel());
        this.f_114477_ = 0.01f;
    }

    @Override
    public void render(FamiliarSnowGolemEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Store the buffer and lighting for use in renderRecursively
        this.currentBuffer = bufferSource;
        // Must be set before super.render, because renderRecursively runs during the base pass and
        // reads currentBuffer, which stays null until the first render call.
        this.currentPackedLight = packedLight;

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void renderRecursively(GeoBone bone, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // arm2 returns early, so it skips both the normal draw below and the head check.
        if (bone.getName().equals("arm2")) {
            poseStack.m_85836_();
            // The 0.001 shift on x and z sits inside its own m_85836_/m_85849_ pair, so it is
            // undone before any later bone is drawn.
            poseStack.m_85837_(0.001, 0, 0.001);
            // Takes a buffer from rtb for RenderType.m_110446_ with the current texture instead of
            // using the buffer passed in, so arm2 goes to a different render type than the rest of
            // the model.
            VertexConsumer solidBuffer = rtb.m_6299_(RenderType.m_110446_(getTextureLocation(animatable)));
            super.renderRecursively(bone, poseStack, solidBuffer, packedLight, packedOverlay, red, green, blue, alpha);
            poseStack.m_85849_();
            return;
        }

        super.renderRecursively(bone, poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);

        // The head item is drawn after the head bone and skipped when animatable.m_20145_() is
        // true. It uses currentBuffer because this method receives only a VertexConsumer, while
        // the item renderer needs the whole buffer source.
        if (bone.getName().equals("head") && !animatable.m_20145_()) {
            renderPumpkin(bone, poseStack, this.currentBuffer, packedLight);
            // Switch the shared batch back to the model's render type for the bones drawn after this one.
            this.currentBuffer.m_6299_(RenderType.m_110458_(getTextureLocation(animatable)));
        }
    }

    /**
     * Draws the head item only when the owner is set and, outside admin mode, the familiar is
     * unlocked. These are the same conditions under which getTextureLocation returns a non-locked
     * texture, so a golem showing the locked texture never wears it.
     */
    private void renderPumpkin(GeoBone bone, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        UUID ownerUUID = animatable.getFamOwnerUUID();
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_snow_golem");
        
        // Check if pumpkin should be hidden (when locked)
        boolean isLocked = ownerUUID == null || 
            (!FamiliarAdminMode.isAdminMode() && !FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId));
            
        if (isLocked) {
            return; // Don't render the pumpkin when locked
        }
        
        poseStack.m_85836_();

        // Raises the item 1.6 units and then applies 0.65 on each axis, both relative to the pose
        // current when the head bone returns; the closing m_85849_ restores that pose.
        poseStack.m_85837_(0.0, 1.6, 0.0);

        float scale = 0.65f;
        poseStack.m_85841_(scale, scale, scale);

        Minecraft minecraft = Minecraft.m_91087_();
        ItemStack pumpkinStack = new ItemStack(net.minecraft.world.level.block.Blocks.f_50143_);

        // Draws through the saved buffer source rather than the head bone's VertexConsumer. This
        // is why the caller has to reopen the model's render type afterwards.
        minecraft.m_91291_().m_174242_(animatable, pumpkinStack,
                ItemTransforms.TransformType.HEAD, false, poseStack, bufferSource, animatable.f_19853_, packedLight,
                LivingEntityRenderer.m_115338_(animatable, 0.0F), animatable.m_142049_());

        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarSnowGolemEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // This id must match the one renderPumpkin builds, or the head item and the texture could
        // disagree about whether the familiar is locked.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_snow_golem");
        
        // If there's no owner, show locked texture
        if (ownerUUID == null) {
            // A null owner gives the locked texture even in admin mode, and renderPumpkin hides
            // the head item in that case too.
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled (bypass lock check)
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode skips the unlock test: the owner's skin, or DEFAULT_TEXTURE when
            // getCurrentSkin returns null.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // Check if the familiar is unlocked
        boolean isUnlocked = FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId);
        
        if (!isUnlocked) {
            // Owned and not unlocked with admin mode off: the locked texture, and no skin lookup.
            return LOCKED_TEXTURE;
        }

        // If unlocked, show the current skin or default texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Unlocked with no skin set falls back to DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarSnowGolemEntity animatable, float partialTicks, com.mojang.blaze3d.vertex.PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // This texture-to-render-type mapping is the same one reopened after the head item;
        // changing one without the other would leave the bones after the head in a different
        // batch.
        return RenderType.m_110458_(textureLocation);
    }

    @Override
    public void renderEarly(FamiliarSnowGolemEntity animatable, PoseStack poseStack, float partialTick, MultiBufferSource bufferSource, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float partialTicks) {
        if(Minecraft.m_91087_().m_91290_().m_114377_()){
            poseStack.m_85836_();
            poseStack.m_85849_();
        }
        super.renderEarly(animatable, poseStack, partialTick, bufferSource, buffer, packedLight, packedOverlay, red, green, blue, partialTicks);
    }
    
    // Delegates to the typed texture lookup
    public ResourceLocation m_5478_(Entity entity) {
        // The cast throws ClassCastException for any entity that is not a FamiliarSnowGolemEntity.
        return getTextureLocation((FamiliarSnowGolemEntity) entity);
    }
    
    // Delegates to the typed render method
    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Any other entity type makes this cast throw ClassCastException before render stores the
        // buffer fields.
        render((FamiliarSnowGolemEntity) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
