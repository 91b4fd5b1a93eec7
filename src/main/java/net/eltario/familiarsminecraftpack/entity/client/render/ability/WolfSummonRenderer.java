/*
 * Renders the wolf summon with the wolf model at double size, choosing one of three vanilla wolf
 * textures from the entity's state each frame and taking the value of the m_6930_ hook directly
 * from the entity.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.WolfSummonEntity;

public class WolfSummonRenderer extends MobRenderer<WolfSummonEntity, WolfModel<WolfSummonEntity>> {
    private static final ResourceLocation WOLF_LOCATION = new ResourceLocation("textures/entity/wolf/wolf.png");
    private static final ResourceLocation WOLF_TAME_LOCATION = new ResourceLocation("textures/entity/wolf/wolf_tame.png");
    private static final ResourceLocation WOLF_ANGRY_LOCATION = new ResourceLocation("textures/entity/wolf/wolf_angry.png");

    public WolfSummonRenderer(EntityRendererProvider.Context context) {
        super(context, new WolfModel<>(context.m_174023_(ModelLayers.f_171221_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(WolfSummonEntity entity) {
        // The first check wins: an entity passing m_21824_ gets the tame texture even when
        // m_21660_ is also true; only otherwise does m_21660_ choose between the angry and plain
        // textures.
        if (entity.m_21824_()) {
            return WOLF_TAME_LOCATION;
        } else {
            return entity.m_21660_() ? WOLF_ANGRY_LOCATION : WOLF_LOCATION;
        }
    }

    @Override
    protected float m_6930_(WolfSummonEntity entity, float partialTicks) {
        // partialTicks is ignored, so this value is not blended between ticks.
        return entity.m_30427_();
    }

    @Override
    protected void m_7546_(WolfSummonEntity entity, PoseStack matrixStack, float partialTickTime) {
        // Overrides the hook without calling super; 2.0 on every axis, while the shadow stays at
        // the 0.5F given in the constructor.
        matrixStack.m_85841_(2.0F, 2.0F, 2.0F);
    }
}
