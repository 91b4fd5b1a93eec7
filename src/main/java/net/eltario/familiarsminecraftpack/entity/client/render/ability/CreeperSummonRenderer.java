package net.eltario.familiarsminecraftpack.entity.client.render.ability;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.CreeperSummonEntity;

/**
 * Draws the creeper summon with the vanilla creeper model and texture, deriving everything from
 * the float that m_32320_ returns for the current partial tick. m_7546_ turns that float into
 * three per-axis factors passed to the pose stack, and m_6931_ turns it into a value that
 * alternates between 0 and a bounded f.
 */
@OnlyIn(Dist.CLIENT)
public class CreeperSummonRenderer extends MobRenderer<CreeperSummonEntity, CreeperModel<CreeperSummonEntity>> {
    private static final ResourceLocation CREEPER_LOCATION = new ResourceLocation("textures/entity/creeper/creeper.png");

    public CreeperSummonRenderer(EntityRendererProvider.Context context) {
        super(context, new CreeperModel<>(context.m_174023_(ModelLayers.f_171285_)), 0.5F);
    }

    @Override
    protected void m_7546_(CreeperSummonEntity pLivingEntity, PoseStack pMatrixStack, float pPartialTickTime) {
        float f = pLivingEntity.m_32320_(pPartialTickTime);
        // f1 uses f before m_14036_ bounds it to 0 and 1, and the two self-multiplications then
        // raise f to the fourth power. Example: f = 0.5 becomes 0.0625, so f2 = 1.025 * f1 and f3
        // = 1.00625 / f1, the vertical factor dividing where the other two multiply.
        float f1 = 1.0F + Mth.m_14031_(f * 100.0F) * f * 0.01F;
        f = Mth.m_14036_(f, 0.0F, 1.0F);
        f *= f;
        f *= f;
        float f2 = (1.0F + f * 0.4F) * f1;
        float f3 = (1.0F + f * 0.1F) / f1;
        pMatrixStack.m_85841_(f2, f3, f2);
    }

    @Override
    protected float m_6931_(CreeperSummonEntity pLivingEntity, float pPartialTicks) {
        float f = pLivingEntity.m_32320_(pPartialTicks);
        // Chooses by tenths of f: f = 0.25 truncates to 2, even, so 0 is returned; f = 0.35
        // truncates to 3, odd, so m_14036_(0.35, 0.5, 1.0) is returned.
        return (int)(f * 10.0F) % 2 == 0 ? 0.0F : Mth.m_14036_(f, 0.5F, 1.0F);
    }

    @Override
    public ResourceLocation m_5478_(CreeperSummonEntity pEntity) {
        return CREEPER_LOCATION;
    }
}
