package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.LlamaTrioEntity;

/**
 * Draws each llama trio member with the vanilla llama model and one of the four vanilla llama coat
 * textures. The coat is picked by the integer id from m_142049_, so it stays the same for a given
 * entity and needs no stored state.
 */
public class LlamaTrioRenderer extends MobRenderer<LlamaTrioEntity, LlamaModel<LlamaTrioEntity>> {
    private static final ResourceLocation CREAMY_LLAMA = new ResourceLocation("textures/entity/llama/creamy.png");
    private static final ResourceLocation WHITE_LLAMA = new ResourceLocation("textures/entity/llama/white.png");
    private static final ResourceLocation BROWN_LLAMA = new ResourceLocation("textures/entity/llama/brown.png");
    private static final ResourceLocation GRAY_LLAMA = new ResourceLocation("textures/entity/llama/gray.png");
    private static final ResourceLocation[] LLAMA_TEXTURES = new ResourceLocation[]{CREAMY_LLAMA, WHITE_LLAMA, BROWN_LLAMA, GRAY_LLAMA};

    public LlamaTrioRenderer(EntityRendererProvider.Context context) {
        super(context, new LlamaModel<>(context.m_174023_(ModelLayers.f_171194_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(LlamaTrioEntity entity) {
        int id = entity.m_142049_();
        // Consecutive ids cycle creamy, white, brown and gray; for example id 6 gives 6 % 4 = 2,
        // which selects BROWN_LLAMA.
        return LLAMA_TEXTURES[id % LLAMA_TEXTURES.length];
    }
}
