// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager implements CrossbowAttackMob {

    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: looses an arrow at the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        ProjectileUtil.shootArrowAt(this, target, power);
    }

    private boolean chargingCrossbow;

    /** setChargingCrossbow */
    @Override
    public void m_6136_(boolean charging) {
        this.chargingCrossbow = charging;
    }

    /** onCrossbowAttackPerformed */
    @Override
    public void m_5847_() {
        this.chargingCrossbow = false;
    }

    /** applyRaidBuffs: raids are not run here, so joining a wave changes nothing. */
    @Override
    public void m_7895_(int wave, boolean unused) {
    }

    /** getCelebrateSound */
    @Override
    public SoundEvent m_7930_() {
        return new SoundEvent(new ResourceLocation("minecraft", "entity.pillager.celebrate"));
    }

    /** getArmPose: charging or holding the crossbow. */
    @Override
    public AbstractIllager.IllagerArmPose m_6768_() {
        // Unlike Minecraft, shows CROSSBOW_HOLD even without a crossbow, never ATTACKING or
        // NEUTRAL.
        return this.chargingCrossbow ? AbstractIllager.IllagerArmPose.CROSSBOW_CHARGE : AbstractIllager.IllagerArmPose.CROSSBOW_HOLD;
    }
}
