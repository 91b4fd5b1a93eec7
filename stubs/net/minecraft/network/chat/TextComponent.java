// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.chat;

/** A literal text. */
public class TextComponent extends BaseComponent {
    private final String text;

    public TextComponent(String text) {
        this.text = text;
    }

    @Override
    public String m_6111_() {
        return text;
    }
}
