/*
 * Creates the GeckoLib renderer for the blaze familiar from a FamiliarBlazeModel and a texture
 * picked per entity. The pick is ordered: an ownerless entity gets the shared locked image. Admin
 * mode jumps straight to the owner's skin. Otherwise, only an unlocked blaze gets its skin, with
 * the bundled blaze texture standing in when no skin is equipped. getRenderType calls m_85841_
 * with 0.2 on the caller's pose stack and then hands the texture to the superclass to choose the
 * render type. render forwards without changes.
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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarBlazeModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarBlazeEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarBlazeRenderer extends GeoEntityRenderer<FamiliarBlazeEntity> {
    /**
     * Returned when access is allowed but the owner has equipped no skin for the blaze.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_blaze.png");
    /**
     * Comes from the API mod rather than this pack, so all familiars share one locked look.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarBlazeRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarBlazeModel());
        // The inherited field f_114477_ is set to 0.01, the same as in the sibling renderers.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarBlazeEntity entity) {
        // A null owner short-circuits below, so nothing downstream has to handle it.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // The lookups are keyed on owner plus this id; a typo in the path would consult entries
        // for a different or nonexistent familiar.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_blaze");
        
        // If there's no owner UUID, show locked texture
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // Check if admin mode is enabled
        if (FamiliarAdminMode.isAdminMode()) {
            // If admin mode is enabled, use the equipped skin if available
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Admin mode ignores the unlock state entirely.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // If not in admin mode, check if the familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Example: admin mode off and isFamiliarUnlocked false gives the placeholder, even
            // though a skin could be registered.
            return LOCKED_TEXTURE;
        }
        
        // If familiar is unlocked, use the equipped skin if available
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Unlocked path: a null skin falls back to the bundled blaze texture.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarBlazeEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // The same 0.2 as the axolotl, mooshroom and cat renderers, applied to the stack the
        // caller keeps using for this entity's draw.
        stack.m_85841_(0.2F, 0.2F, 0.2F);
        // Uses whatever render type GeoEntityRenderer picks for the resolved texture.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarBlazeEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
