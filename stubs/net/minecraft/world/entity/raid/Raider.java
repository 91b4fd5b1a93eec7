// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.raid;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.Level;

public abstract class Raider extends PatrollingMonster {

    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }

    /** applyRaidBuffs: what a raider gets for joining a wave. */
    public abstract void m_7895_(int wave, boolean unused);

    /** getCelebrateSound */
    public abstract SoundEvent m_7930_();

    private boolean celebrating;

    /** isCelebrating */
    public boolean m_37888_() {
        // Always false here, unlike Minecraft.
        return this.celebrating;
    }
}
