/*
 * Supplies the GeckoLib renderer for the bat familiar, with a FamiliarBatModel and a texture
 * decided each time one is requested. The texture choice goes in a fixed order: no owner gives the
 * locked image; admin mode skips the unlock check and shows the current skin; otherwise an
 * unlocked familiar gets its skin. Either skin path falls back to the bundled bat texture when no
 * skin is set. getRenderType calls m_85841_ with 0.3 on all three axes of the caller's pose stack
 * and then defers to the superclass for the actual type. render passes straight through.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarBatModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBatEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarBatRenderer extends GeoEntityRenderer<FamiliarBatEntity> {
    /**
     * Shown when the owner may see the bat but getCurrentSkin reports no skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_bat.png");
    /**
     * Shared placeholder from the API mod, returned both for ownerless entities and for familiars
     * not yet unlocked.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    // Static reference to the admin mode flag
    public static boolean ADMIN_MODE = false;

    public FamiliarBatRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarBatModel());
        // Sets the inherited f_114477_ to 0.01, matching the other familiar renderers.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBatEntity entity) {
        // May be null; that case is handled first, before any registry call.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Rebuilt per call; the owner UUID and this id together select which unlock record and
        // skin the lookups below consult.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_bat");
        
        // If there's no owner UUID, show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled
        if (FamiliarAdminMode.isAdminMode()) {
            // If admin mode is enabled, use the equipped skin if available
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // In admin mode the unlock state is never read, so even a locked bat shows its skin or
            // the default.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // If not in admin mode, check if the familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: with admin mode off and isFamiliarUnlocked returning false, this returns
            // the placeholder without querying the skin.
            return LOCKED_TEXTURE;
        }
        
        // If familiar is unlocked, use the equipped skin if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }
    
    @Override
    public RenderType getRenderType(FamiliarBatEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // The 0.3 passed here is larger than the 0.2 the axolotl, blaze, mooshroom and cat
        // renderers use and the 0.25 the bee uses. It acts on the shared stack the caller keeps
        // using.
        stack.m_85841_(0.3F, 0.3F, 0.3F);
        // The texture chosen earlier arrives as textureLocation and is passed on unchanged.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
    
    @Override
    public void render(FamiliarBatEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Carries no extra logic, so any per-frame change for the bat would be added around this
        // call.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
