/*
 * Renders the familiar dolphin through GeckoLib with FamiliarDolphinModel and decides for each
 * entity which texture it wears. getTextureLocation checks the owner UUID, then admin mode, then
 * unlock state, and returns the locked texture, the owner's selected skin or the default dolphin
 * texture. getRenderType applies m_85841_ to the incoming stack and then defers to GeckoLib. The
 * untyped m_5478_ and m_7392_ narrow the entity and route it into the same methods.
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
import net.eltario.familiarsminecraftpack.entity.client.model.familiars.FamiliarDolphinModel;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarDolphinEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarRegistryAPI;
import net.eltario.familiarsreimaginedapi.familiars.unlock.FamiliarUnlockManager;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.FamiliarAdminMode;

import software.bernie.geckolib3.renderers.geo.GeoEntityRenderer;

public class FamiliarDolphinRenderer extends GeoEntityRenderer<FamiliarDolphinEntity> {
    /**
     * Returned when access is granted but FamiliarRegistryAPI reports no skin.
     */
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_dolphin.png");
    /**
     * Shared locked texture path, identical across all six familiar renderers shown.
     */
    private static final ResourceLocation LOCKED_TEXTURE = new ResourceLocation("familiarsreimaginedapi", "textures/entity/familiars/familiar_locked.png");

    public FamiliarDolphinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new FamiliarDolphinModel());
        // f_114477_ is set to 0.01F, the same value the cow, creeper, donkey and drowned renderers
        // use.
        this.f_114477_ = 0.01F;
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarDolphinEntity entity) {
        // Example trace: a null owner gives LOCKED_TEXTURE at once; an owner with admin mode on
        // skips the unlock check and gets a skin or the default; with admin mode off, an owner who
        // has not unlocked the dolphin gets LOCKED_TEXTURE.
        UUID ownerUUID = entity.getFamOwnerUUID();
        // Allocated per call; the unlock state and skin are both looked up under this one key for
        // the owner.
        ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_dolphin");

        // Placed first so the admin branch cannot bypass it; an entity with no owner never shows a
        // skin.
        if (ownerUUID == null) {
            return LOCKED_TEXTURE;
        }

        // Admin mode: skip unlock check (admins can use any familiar)
        if (FamiliarAdminMode.isAdminMode()) {
            // A null skin falls back to DEFAULT_TEXTURE, exactly as in the normal-mode path
            // further down.
            ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
            return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
        }

        // Normal mode: check if familiar is unlocked
        if (!FamiliarUnlockManager.getInstance().isFamiliarUnlocked(ownerUUID, familiarId)) {
            return LOCKED_TEXTURE;
        }

        // Only reached with a non-null owner, admin mode off and the dolphin unlocked for that
        // owner.
        ResourceLocation skinTexture = FamiliarRegistryAPI.getCurrentSkin(ownerUUID, familiarId);
        return skinTexture != null ? skinTexture : DEFAULT_TEXTURE;
    }

    @Override
    public RenderType getRenderType(FamiliarDolphinEntity animatable, float partialTicks, PoseStack stack,
                                    MultiBufferSource renderTypeBuffer, VertexConsumer vertexBuilder,
                                    int packedLightIn, ResourceLocation textureLocation) {
        // Invoked on whatever stack the base renderer supplies each time it requests a render
        // type; 0.2f here versus 0.15f for the donkey.
        stack.m_85841_(0.2f, 0.2f, 0.2f);
        return super.getRenderType(animatable, partialTicks, stack, renderTypeBuffer, vertexBuilder,
                packedLightIn, textureLocation);
    }

    @Override
    public void render(FamiliarDolphinEntity entity, float entityYaw, float partialTicks,
                      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Only narrows the signature; m_7392_ routes untyped calls here.
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    public ResourceLocation m_5478_(Entity entity) {
        // The cast fails with ClassCastException if this is called with an entity other than
        // FamiliarDolphinEntity.
        return getTextureLocation((FamiliarDolphinEntity) entity);
    }

    @Override
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack stack,
                        MultiBufferSource source, int packedLight) {
        // Narrows a plain Entity and calls the typed render so it runs through the same code as a
        // direct call.
        render((FamiliarDolphinEntity) entity, entityYaw, partialTicks, stack, source, packedLight);
    }
}
