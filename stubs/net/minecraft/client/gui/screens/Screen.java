// Stand-in for Minecraft's client (net.minecraft.client.gui.screens): a screen with a title and size; rendering draws nothing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.network.chat.Component;

public abstract class Screen extends GuiComponent {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** itemRenderer */
    protected ItemRenderer f_96542_;
    /** width, height */
    public int f_96543_;
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private int backgroundRenders;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle */
    public Component m_96636_() {
        return f_96539_;
    }

    /** init(minecraft, width, height): takes the client's font and item renderer and lays the screen out. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96542_ = minecraft.m_91291_();
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_7856_();
    }

    /** init: lays out the screen; nothing by default. */
    protected void m_7856_() {
    }

    /** render */
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground */
    public void m_7333_(PoseStack poseStack) {
        backgroundRenders++;
    }

    /** tick */
    public void m_96624_() {
    }

    /** onClose: closes this screen. */
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    /** removed */
    public void m_7861_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** How often the background was drawn (readable for tests). */
    public int backgroundRenders() {
        return backgroundRenders;
    }
}
