// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vindicator extends AbstractIllager {

    public Vindicator(EntityType<? extends Vindicator> type, Level level) {
        super(type, level);
    }

    /** applyRaidBuffs: raids are not run here, so joining a wave changes nothing. */
    @Override
    public void m_7895_(int wave, boolean unused) {
    }

    /** getCelebrateSound */
    @Override
    public SoundEvent m_7930_() {
        // Fresh object each call, not Minecraft's shared constant.
        return new SoundEvent(new ResourceLocation("minecraft", "entity.vindicator.celebrate"));
    }
}
