// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.chat;

/** A literal text. */
public class TextComponent extends BaseComponent {
    public static final Component f_131282_ = new TextComponent("");
    private final String text;

    public TextComponent(String text) {
        this.text = text;
    }

    /** getText */
    public String m_131292_() {
        return text;
    }

    @Override
    public String m_6111_() {
        return text;
    }

    @Override
    public TextComponent m_6881_() {
        TextComponent copy = new TextComponent(text);
        copy.siblings.addAll(siblings);
        copy.formats.addAll(formats);
        return copy;
    }
}
