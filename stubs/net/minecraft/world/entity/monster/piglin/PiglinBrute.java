// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PiglinBrute extends AbstractPiglin {

    public PiglinBrute(EntityType<? extends PiglinBrute> type, Level level) {
        super(type, level);
    }

    /** getArmPose */
    @Override
    public PiglinArmPose m_6389_() {
        // Fixed; Minecraft needs aggression and a weapon.
        return PiglinArmPose.ATTACKING_WITH_MELEE_WEAPON;
    }
}
