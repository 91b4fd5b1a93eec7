// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world;

/** What an interaction did. */
public enum InteractionResult {
    /**
     * No FAIL, unlike vanilla.
     */
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS;

    /** sidedSuccess: success on the client, consume on the server */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
