// Stand-in for Minecraft (net.minecraft): how a piglin holds its arms.

package net.minecraft.world.entity.monster.piglin;

/**
 * No ADMIRING_ITEM or DANCING.
 */
public enum PiglinArmPose {
    ATTACKING_WITH_MELEE_WEAPON,
    CROSSBOW_HOLD,
    CROSSBOW_CHARGE,
    DEFAULT
}
