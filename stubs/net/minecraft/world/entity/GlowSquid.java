// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.level.Level;

/** A glowing squid. */
public class GlowSquid extends Squid {
    /**
     * This adds nothing to the squid. Minecraft's glow squid also keeps a dark-ticks timer after
     * it is hurt.
     */
    public GlowSquid(EntityType<? extends GlowSquid> type, Level level) {
        super(type, level);
    }
}
