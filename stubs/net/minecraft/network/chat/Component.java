// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.network.chat;

/** A chat text. */
public interface Component {
    /** getString */
    String getString();

    /** getContents */
    String m_6111_();
}
