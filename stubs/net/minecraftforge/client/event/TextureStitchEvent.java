// Stand-in for Forge's client events (net.minecraftforge.client.event): atlas stitching; sprites added before the stitch go into the atlas.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class TextureStitchEvent extends Event {
    private final TextureAtlas map;

    public TextureStitchEvent(TextureAtlas map) {
        this.map = map;
    }

    public TextureAtlas getAtlas() {
        return map;
    }

    /** Posted once per atlas before it is stitched. */
    public static class Pre extends TextureStitchEvent {
        public Pre(TextureAtlas map) {
            super(map);
        }

        /** Adds a sprite to this atlas; returns false if it was there already. */
        public boolean addSprite(ResourceLocation sprite) {
            boolean had = getAtlas().hasSprite(sprite);
            getAtlas().addSprite(sprite);
            return !had;
        }
    }
}
