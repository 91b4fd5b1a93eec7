/*
 * Client screen for the mule menu that sizes itself to 174 by 164 and centres that box in the
 * window when initialised. It draws that region of familiar_mule_inventory.png at the centred
 * position and writes the title and inventory labels.
 */
package net.eltario.familiarsminecraftpack.screen.familiarmulemenu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class FamiliarMuleInventoryScreen extends AbstractContainerScreen<FamiliarMuleInventoryMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("familiarsminecraftpack",
            "textures/gui/familiar_mule_inventory.png");

    private int guiLeft;
    private int guiTop;

    public FamiliarMuleInventoryScreen(FamiliarMuleInventoryMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 174;
        this.f_97727_ = 164;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Recomputed in each m_7856_ call using integer division, e.g. f_96543_ 427 gives (427 -
        // 174) / 2 = 126.
        this.guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        this.guiTop = (this.f_96544_ - this.f_97727_) / 2;
    }

    @Override
    protected void m_7286_(PoseStack pPoseStack, float pPartialTick, int pMouseX, int pMouseY) {
        RenderSystem.m_157427_(GameRenderer::m_172817_);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.m_157456_(0, TEXTURE);

        // Copies the 174 by 164 region starting at texture pixel 0,0 to guiLeft, guiTop, so the
        // panel must sit at the texture's top-left corner.
        this.m_93228_(pPoseStack, this.guiLeft, this.guiTop, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    public void m_6305_(PoseStack pPoseStack, int pMouseX, int pMouseY, float pPartialTick) {
        this.m_7333_(pPoseStack);
        super.m_6305_(pPoseStack, pMouseX, pMouseY, pPartialTick);
        this.m_7025_(pPoseStack, pMouseX, pMouseY);
    }

    @Override
    protected void m_7027_(PoseStack pPoseStack, int pMouseX, int pMouseY) {
        // The title is centred horizontally, e.g. a 60-pixel-wide title gives x = (174 - 60) / 2 =
        // 57.
        this.f_96547_.m_92889_(pPoseStack, this.f_96539_, (float)((this.f_97726_ - this.f_96547_.m_92852_(this.f_96539_)) / 2), 6.0F, 4210752);
        // The inventory label sits at y = 164 - 96 + 2 = 70, relative to the box.
        this.f_96547_.m_92889_(pPoseStack, this.f_169604_, 8.0F, (float)(this.f_97727_ - 96 + 2), 4210752);
    }


}
