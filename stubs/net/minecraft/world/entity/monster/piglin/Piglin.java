// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin implements CrossbowAttackMob {

    public Piglin(EntityType<? extends Piglin> type, Level level) {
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

    /** isChargingCrossbow */
    public boolean m_34773_() {
        return this.chargingCrossbow;
    }

    /** getArmPose */
    @Override
    public PiglinArmPose m_6389_() {
        if (this.chargingCrossbow) {
            return PiglinArmPose.CROSSBOW_CHARGE;
        }
        return PiglinArmPose.DEFAULT;
    }

    /** getBrain */
    @SuppressWarnings("unchecked")
    @Override
    public Brain<Piglin> m_6274_() {
        return (Brain<Piglin>) super.m_6274_();
    }
}
