// Stand-in for Minecraft's client (net.minecraft.client.gui.screens): a screen with a title and size; rendering draws nothing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.network.chat.Component;

public abstract class Screen extends GuiComponent {
    /** title */
    protected final Component f_96539_;
    /** width, height */
    public int f_96543_;
    public int f_96544_;
    /** font */
    protected Font f_96547_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(minecraft, width, height): takes the client's font and lays the screen out. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        // The game also keeps the client and clears old widgets here; this stub does neither.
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
    }

    /** tick */
    public void m_96624_() {
    }

    /** removed */
    public void m_7861_() {
    }
}
