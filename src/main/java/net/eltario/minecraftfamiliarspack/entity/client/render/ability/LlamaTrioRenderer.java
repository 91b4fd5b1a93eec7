/*
 * Draws each llama trio entity with the vanilla llama model and picks one of four vanilla llama
 * coat textures per entity from its numeric id.
 */
package net.eltario.minecraftfamiliarspack.entity.client.render.ability;

import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.LlamaTrioEntity;

/**
 * Renderer for the LlamaTrioEntity.
 */
public class LlamaTrioRenderer extends MobRenderer<LlamaTrioEntity, LlamaModel<LlamaTrioEntity>> {
    private static final ResourceLocation CREAMY_LLAMA = new ResourceLocation("textures/entity/llama/creamy.png");
    private static final ResourceLocation WHITE_LLAMA = new ResourceLocation("textures/entity/llama/white.png");
    private static final ResourceLocation BROWN_LLAMA = new ResourceLocation("textures/entity/llama/brown.png");
    private static final ResourceLocation GRAY_LLAMA = new ResourceLocation("textures/entity/llama/gray.png");
    
    /**
     * The order of this array fixes which remainder maps to which coat: 0 is creamy, 1 is white, 2
     * is brown and 3 is gray.
     */
    private static final ResourceLocation[] LLAMA_TEXTURES = {CREAMY_LLAMA, WHITE_LLAMA, BROWN_LLAMA, GRAY_LLAMA};
    
    public LlamaTrioRenderer(EntityRendererProvider.Context context) {
        super(context, new LlamaModel<>(context.m_174023_(ModelLayers.f_171194_)), 0.5F);
    }
    
    @Override
    public ResourceLocation m_5478_(LlamaTrioEntity entity) {
        // Assign different textures based on entity ID to create variety
        int entityId = entity.m_142049_();
        // For a non-negative id the remainder by the array length falls in 0..3, and it is the
        // same on every frame for the same id, so one entity keeps one coat. For example, id 10
        // gives 10 % 4 = 2, which is brown.
        return LLAMA_TEXTURES[entityId % LLAMA_TEXTURES.length];
    }
}
