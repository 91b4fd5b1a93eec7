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
import net.eltario.minecraftfamiliarspack.entity.client.model.familiars.FamiliarHorseModel;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarHorseEntity;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

/**
 * Renders the horse familiar at reduced size. It keeps the parent's render method unchanged.
 */
public class FamiliarHorseRenderer extends GeoEntityRenderer<FamiliarHorseEntity> {

    //depending on how you organize your resources, this may vary
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("minecraftfamiliarspack",
            "textures/entity/familiars/familiar_horse.png");
    /**
     * Locked texture shared from the API namespace.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi",
            "textures/entity/familiars/familiar_locked.png");

    public FamiliarHorseRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarHorseModel());
        this.f_114477_ = 0.01F; // almost no shadow
    }

    /**
     * Checks run in a fixed order: a missing owner gives the locked texture, admin mode gives the
     * skin or default, and a locked familiar gives the locked texture. Only then is the selected
     * skin or the default shown.
     */
    @Override
    public ResourceLocation getTextureLocation(FamiliarHorseEntity familiar) {
        UUID ownerUUID = familiar.getFamOwnerUUID();
        // The registry and the unlock manager both look this id up per owner, so it must match the
        // registered horse id.
        ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_horse");
        
        // first check if owner UUID is null - if so, we can't determine the skin. show the locked texture.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }
        
        // in admin mode, use the current skin regardless of unlock status
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Without a selected skin, the horse default texture is shown.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }
        
        // check if the familiar is unlocked by this player
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // player doesn't have this familiar unlocked, show the locked texture
            return LOCKED_TEXTURE;
        }
        
        // player has the familiar unlocked, show the appropriate skin texture
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    /**
     * Scales the pose stack handed in by the parent before it draws the model. For example, a
     * 1.6-block horse becomes 0.24 blocks.
     */
    @Override
    public RenderType getRenderType(FamiliarHorseEntity animatable, float partialTicks, PoseStack stack, MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn, ResourceLocation textureLocation) {
        // scale down the entity rendering
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }
}
