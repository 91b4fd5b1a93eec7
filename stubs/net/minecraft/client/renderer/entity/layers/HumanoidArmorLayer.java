// Stand-in for Minecraft's client (net.minecraft.client.renderer.entity.layers): renders worn armour pieces with the inner (legs) or outer armour model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.CHEST, packedLight, outerModel);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.LEGS, packedLight, innerModel);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.FEET, packedLight, outerModel);
        renderArmorPiece(poseStack, buffers, entity, EquipmentSlot.HEAD, packedLight, outerModel);
    }

    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource buffers, T entity, EquipmentSlot slot, int packedLight, A model) {
        ItemStack stack = entity.m_6844_(slot);
        // Vanilla also skips a stack that is not armour or is armour for another slot; here any
        // non-empty stack is drawn.
        if (stack.m_41619_()) {
            return;
        }
        m_117386_().m_102872_(model);
        setPartVisibility(model, slot);
        // Vanilla names the texture from the armour material, not the item id, and draws dyed
        // armour tinted with an extra overlay texture.
        ResourceLocation texture = new ResourceLocation("textures/models/armor/" + materialName(stack)
                + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png");
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110446_(texture));
        // Vanilla also adds the enchantment glint for an enchanted stack; this stub never does.
        model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** The armour material named by the item id ("iron" for iron_chestplate). */
    private static String materialName(ItemStack stack) {
        ResourceLocation id = stack.m_41720_().getRegistryName();
        if (id == null) {
            return "missing";
        }
        String path = id.m_135815_();
        int cut = path.lastIndexOf('_');
        return cut > 0 ? path.substring(0, cut) : path;
    }

    /** setPartVisibility: only the parts the slot covers. */
    protected void setPartVisibility(A model, EquipmentSlot slot) {
        model.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                model.f_102808_.f_104207_ = true;
                model.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                model.f_102810_.f_104207_ = true;
                model.f_102811_.f_104207_ = true;
                model.f_102812_.f_104207_ = true;
            }
            case LEGS -> {
                model.f_102810_.f_104207_ = true;
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            case FEET -> {
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            default -> {
            }
        }
    }
}
