// Stand-in for Minecraft's client (net.minecraft.client.renderer.texture): an atlas that keeps the sprites stitched into it; no pixels.
package net.minecraft.client.renderer.texture;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    /** LOCATION_BLOCKS */
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    /** LOCATION_PARTICLES */
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");
    /** The sprite every missing name resolves to. */
    public static final ResourceLocation MISSING = new ResourceLocation("missingno");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    /** location */
    public ResourceLocation m_118330_() {
        return location;
    }

    /** Stitches a sprite into this atlas (what the stitch event's addSprite hands over); adding a name twice keeps one sprite. */
    public TextureAtlasSprite addSprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> new TextureAtlasSprite(location, n));
    }

    public boolean hasSprite(ResourceLocation name) {
        return sprites.containsKey(name);
    }

    /** The names stitched so far, in order. */
    public Map<ResourceLocation, TextureAtlasSprite> sprites() {
        return Collections.unmodifiableMap(sprites);
    }

    @Override
    public String toString() {
        return "TextureAtlas[" + location + ", " + sprites.size() + " sprites]";
    }
}
