/*
 * Renders the horse familiar via a GeckoLib model, with the texture chosen from owner, admin mode
 * and unlock state. getTextureLocation yields the locked texture when there is no owner or the
 * owner has not unlocked the horse outside admin mode; otherwise it yields the current skin or the
 * horse default. getRenderType multiplies the stack by 0.15 before delegating. There is no render
 * override, so drawing goes straight through the base class, and m_5478_ adapts an untyped Entity
 * to the texture choice.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.familiars;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarHorseModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarHorseEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarHorseRenderer extends GeoEntityRenderer<FamiliarHorseEntity> {
    /**
     * Shown for an owned horse whose skin lookup returns null.
     */
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_horse.png");
    private static final ResourceLocation LOCKED_TEXTURE =
            new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarHorseRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarHorseModel());
        // Set once per renderer, so every horse familiar it draws shares the value.
        this.f_114477_ = 0.01F;  // Reduce shadow size
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarHorseEntity entity) {
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Key for both the unlock check and the skin lookup; the two must stay on the same id.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_horse");

        // An unowned horse is shown locked, with no registry calls.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // In admin mode, bypass unlock check to show the equipped skin
        if (FamiliarAdminMode.isAdminMode()) {
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            // Example: admin mode on, owner set, and a skin equipped but not unlocked gives that
            // skin, because the unlock check is never reached.
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode - check unlock status
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            // Outside admin mode a locked horse shows the locked image, whatever skin is equipped.
            return LOCKED_TEXTURE;
        }

        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        // Owned and unlocked: skin if set, else DEFAULT_TEXTURE.
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarHorseEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder, int packedLightIn,
                                    ResourceLocation textureLocation) {
        // Scale to 0.15
        stack.m_85841_(0.15f, 0.15f, 0.15f);
        // This is the only place the horse's size changes, and the factor is not reverted here, so
        // it stays on the stack the caller passed.
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder, packedLightIn, textureLocation);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // Casting throws ClassCastException for any entity that is not a FamiliarHorseEntity.
        return getTextureLocation((FamiliarHorseEntity) entity);
    }
}
