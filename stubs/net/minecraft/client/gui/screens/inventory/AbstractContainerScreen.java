// Stand-in for Minecraft's client (net.minecraft.client.gui.screens.inventory): a screen over a container menu, centred in the window; nothing is drawn.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    /** titleLabelX, titleLabelY */
    protected int f_97728_;
    protected int f_97729_;
    /** inventoryLabelX, inventoryLabelY */
    protected int f_97730_;
    protected int f_97731_;
    /** playerInventoryTitle */
    protected final Component f_169604_;
    /** leftPos, topPos */
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        // The menu is not kept here, unlike the game, whose screen stores it and returns it from
        // getMenu.
        super(title);
        // Fixed text here; the game takes the player inventory's display name.
        this.f_169604_ = new TextComponent("Inventory");
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97730_ = 8;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** render: the background, then the labels at the screen's top-left corner. */
    @Override
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
        m_7286_(poseStack, partialTick, mouseX, mouseY);
        super.m_6305_(poseStack, mouseX, mouseY, partialTick);
        poseStack.m_85836_();
        poseStack.m_85837_(f_97735_, f_97736_, 0.0D);
        m_7027_(poseStack, mouseX, mouseY);
        poseStack.m_85849_();
    }

    /** renderBg */
    protected abstract void m_7286_(PoseStack poseStack, float partialTick, int mouseX, int mouseY);

    /** renderLabels: the title and the inventory title. */
    protected void m_7027_(PoseStack poseStack, int mouseX, int mouseY) {
        f_96547_.m_92889_(poseStack, f_96539_, f_97728_, f_97729_, 4210752);
        f_96547_.m_92889_(poseStack, f_169604_, f_97730_, f_97731_, 4210752);
    }

    /** renderTooltip: no slot is ever hovered without a mouse, so nothing shows. */
    protected void m_7025_(PoseStack poseStack, int mouseX, int mouseY) {
    }
}
