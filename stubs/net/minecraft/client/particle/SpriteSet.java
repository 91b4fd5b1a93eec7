// Stand-in for Minecraft's client (net.minecraft.client.particle): the frames of a particle's animation.
package net.minecraft.client.particle;

import java.util.Random;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** get the frame for {@code age} of {@code lifetime}. */
    TextureAtlasSprite m_5819_(int age, int lifetime);

    /** get a random frame. */
    TextureAtlasSprite m_7102_(Random random);
}
