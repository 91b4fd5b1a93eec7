package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EvokerFangsRenderer;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.eltario.familiarsminecraftpack.entity.custom.ability.GiantEvokerFangEntity;

/**
 * Draws evoker fangs through the vanilla renderer, enlarging only GiantEvokerFangEntity instances
 * by the scale each instance reports. Any other EvokerFangs reaching this renderer takes the else
 * branch and is drawn exactly as the vanilla renderer draws it.
 */
public class GiantEvokerFangRenderer extends EvokerFangsRenderer {
    
    public GiantEvokerFangRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
    
    @Override
    public void m_7392_(EvokerFangs entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity instanceof GiantEvokerFangEntity giantFang) {
            poseStack.m_85836_(); 
            
            // The same value goes on all three axes, so a scale of 3 makes each dimension three
            // times larger. The paired m_85836_ and m_85849_ calls bracket only this branch.
            float scale = giantFang.getGiantScale();
            poseStack.m_85841_(scale, scale, scale);
            
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            
            poseStack.m_85849_(); 
        } else {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }
    }
}
