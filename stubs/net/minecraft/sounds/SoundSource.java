// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Vanilla has more categories, such as MASTER and MUSIC.
     */
    WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT;
}
