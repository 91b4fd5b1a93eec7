// Stand-in for Minecraft's client (net.minecraft.client.gui): a fixed-width font that draws nothing and keeps the text it was asked to draw.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;

public class Font {
    /** Width of every glyph in this plain font, in gui pixels. */
    public static final int GLYPH_WIDTH = 6;

    /** One draw request: the text, where, in which colour. */
    public record Drawn(String text, float x, float y, int color) {
    }

    private final List<Drawn> drawn = new ArrayList<>();

    /** draw a component; returns the x after the text, as the game does. */
    public int m_92889_(PoseStack poseStack, Component text, float x, float y, int color) {
        return m_92883_(poseStack, text.getString(), x, y, color);
    }

    /** draw a string */
    public int m_92883_(PoseStack poseStack, String text, float x, float y, int color) {
        drawn.add(new Drawn(text, x, y, color));
        return (int) x + m_92895_(text);
    }

    /** width of a component */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width of a string */
    public int m_92895_(String text) {
        // Every character counts six pixels here, unlike the game, which sums each glyph's own
        // width.
        return text == null ? 0 : text.length() * GLYPH_WIDTH;
    }

    /** Everything drawn so far, in order (readable for tests). */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public void clearDrawn() {
        drawn.clear();
    }
}
