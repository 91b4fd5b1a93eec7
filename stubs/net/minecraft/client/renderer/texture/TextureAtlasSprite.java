// Stand-in for Minecraft's client (net.minecraft.client.renderer.texture): a named sprite of an atlas; no pixels.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
        this.atlasLocation = atlasLocation;
        this.name = name;
    }

    /** getU0 / getU1 / getV0 / getV1: the whole unit square, since nothing is packed. */
    public float m_118409_() {
        return 0.0F;
    }

    public float m_118410_() {
        return 1.0F;
    }

    public float m_118411_() {
        return 0.0F;
    }

    public float m_118412_() {
        return 1.0F;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite[" + name + " in " + atlasLocation + "]";
    }
}
