/*
 * Draws the baby hoglin summon with the unchanged vanilla HoglinRenderer; the class only forwards
 * its context to that constructor.
 */
package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HoglinRenderer;

public class BabyHoglinSummonRenderer extends HoglinRenderer {

    public BabyHoglinSummonRenderer(EntityRendererProvider.Context pContext) {super(pContext);}

}
