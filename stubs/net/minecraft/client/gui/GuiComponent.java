// Stand-in for Minecraft's client (net.minecraft.client.gui): the gui drawing helpers; nothing is drawn, each blit is kept so it can be read back.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public abstract class GuiComponent {
    /** One blit: the texture bound at the time and the rectangles. */
    public record Blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    private final List<Blit> blits = new ArrayList<>();

    /** blit a region of the texture bound to unit 0. */
    public void m_93228_(PoseStack poseStack, int x, int y, int u, int v, int width, int height) {
        blits.add(new Blit(RenderSystem.getShaderTexture(0), x, y, u, v, width, height));
    }

    /** Every blit of this component so far (readable for tests). */
    public List<Blit> blits() {
        return Collections.unmodifiableList(blits);
    }
}
