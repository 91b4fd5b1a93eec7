/*
 * Draws the wolf summon with the vanilla wolf model at double size, and picks one of three vanilla
 * wolf textures on each frame from two flags on the entity.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.WolfSummonEntity;

/**
 * Renderer for the WolfSummonEntity.
 */
public class WolfSummonRenderer extends MobRenderer<WolfSummonEntity, WolfModel<WolfSummonEntity>> {
    private static final ResourceLocation WOLF_LOCATION = new ResourceLocation("textures/entity/wolf/wolf.png");
    private static final ResourceLocation WOLF_TAME_LOCATION = new ResourceLocation("textures/entity/wolf/wolf_tame.png");
    private static final ResourceLocation WOLF_ANGRY_LOCATION = new ResourceLocation("textures/entity/wolf/wolf_angry.png");
    
    public WolfSummonRenderer(EntityRendererProvider.Context context) {
        super(context, new WolfModel<>(context.m_174023_(ModelLayers.f_171221_)), 0.5F);
    }
    
    @Override
    public ResourceLocation m_5478_(WolfSummonEntity entity) {
        // The order matters: when m_21824_ is true the tame texture wins even if m_21660_ is also
        // true, and m_21660_ chooses angry over plain only when m_21824_ is false.
        if (entity.m_21824_()) {
            return WOLF_TAME_LOCATION;
        } else {
            return entity.m_21660_() ? WOLF_ANGRY_LOCATION : WOLF_LOCATION;
        }
    }
    
    @Override
    protected float m_6930_(WolfSummonEntity entity, float partialTicks) {
        // Returns the entity's m_30427_ value directly and ignores partialTicks, so the value is
        // not interpolated between ticks.
        return entity.m_30427_();
    }
    
    @Override
    protected void m_7546_(WolfSummonEntity entity, PoseStack matrixStack, float partialTickTime) {
        // A uniform 2.0 doubles every dimension, and the 0.5F shadow radius set in the constructor
        // is a separate value.
        matrixStack.m_85841_(2.0F, 2.0F, 2.0F); // Render the wolf at double size

    }
}
