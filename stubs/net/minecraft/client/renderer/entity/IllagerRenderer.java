// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): the renderer base for illagers (drawn slightly smaller).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.IllagerModel;
import net.minecraft.world.entity.monster.AbstractIllager;

public abstract class IllagerRenderer<T extends AbstractIllager> extends MobRenderer<T, IllagerModel<T>> {
    protected IllagerRenderer(EntityRendererProvider.Context context, IllagerModel<T> model, float shadowRadius) {
        // Vanilla also adds a custom head layer here; this stub doesn't.
        super(context, model, shadowRadius);
    }

    @Override
    protected void m_7546_(T entity, PoseStack poseStack, float partialTicks) {
        poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }
}
