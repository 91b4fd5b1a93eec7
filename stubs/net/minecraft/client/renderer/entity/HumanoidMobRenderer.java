// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity): a mob renderer for humanoid models, holding items in hand.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {
    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
        // Minecraft also adds head and elytra layers.
        this.m_115326_(new ItemInHandLayer<>(this));
    }
}
