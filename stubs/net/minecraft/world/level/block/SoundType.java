// Stand-in for Minecraft (net.minecraft): the sounds a block makes (placing, breaking...).

package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    static final SoundType STONE = new SoundType("stone");
    static final SoundType WOOD = new SoundType("wood");
    static final SoundType GRASS = new SoundType("grass");
    static final SoundType WOOL = new SoundType("wool");

    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    /**
     * Builds all five sounds as minecraft:block.<material>.<event>, whereas Minecraft's
     * constructor takes volume, pitch and the five sound events.
     */
    public SoundType(String material) {
        this.breakSound = sound(material, "break");
        this.stepSound = sound(material, "step");
        this.placeSound = sound(material, "place");
        this.hitSound = sound(material, "hit");
        this.fallSound = sound(material, "fall");
    }

    private static SoundEvent sound(String material, String what) {
        return new SoundEvent(new ResourceLocation("minecraft", "block." + material + "." + what));
    }

    /** getBreakSound */
    public SoundEvent m_56775_() {
        return this.breakSound;
    }

    /** getFallSound */
    public SoundEvent m_56779_() {
        return this.fallSound;
    }
}
