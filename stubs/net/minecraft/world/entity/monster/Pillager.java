// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager implements CrossbowAttackMob {

    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: looses an arrow at the target, aimed a little above it for the drop. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        AbstractArrow arrow = ProjectileUtil.m_37300_(this, new ItemStack(Items.f_42412_), power);
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        arrow.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 0.0F);
        this.f_19853_.m_7967_(arrow);
    }

    private boolean chargingCrossbow;

    /** setChargingCrossbow */
    @Override
    public void m_6136_(boolean charging) {
        this.chargingCrossbow = charging;
    }

    /** Whether the crossbow is being charged. */
    public boolean isChargingCrossbow() {
        return this.chargingCrossbow;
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
        return this.chargingCrossbow ? AbstractIllager.IllagerArmPose.CROSSBOW_CHARGE : AbstractIllager.IllagerArmPose.CROSSBOW_HOLD;
    }
}
