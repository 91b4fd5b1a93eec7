// Stand-in for Minecraft's client (net.minecraft.client.model): the ghast model, one root part tree; plain looking and walking poses.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * Waves each of nine tentacles by a sine of age offset by its index; at age 0 tentacle 0 gets 0.4
 * radians.
 */
public class GhastModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart[] tentacles = new ModelPart[9];

    public GhastModel(ModelPart root) {
        this.root = root;
        for (int i = 0; i < tentacles.length; i++) {
            tentacles[i] = root.m_171324_("tentacle" + i);
        }
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (int i = 0; i < tentacles.length; i++) {
            tentacles[i].f_104203_ = 0.2F * (float) Math.sin(ageInTicks * 0.3F + i) + 0.4F;
        }
    }
}
