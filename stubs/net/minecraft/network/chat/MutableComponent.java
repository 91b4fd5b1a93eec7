// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public interface MutableComponent extends Component {
    /** append */
    MutableComponent m_7220_(Component sibling);

    /** withStyle */
    MutableComponent m_130940_(ChatFormatting format);

    /** withStyle(several) */
    default MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            m_130940_(f);
        }
        return this;
    }
}
