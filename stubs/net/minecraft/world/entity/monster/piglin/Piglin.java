// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Only crossbow charging is tracked, and a gold ingot offered by an adult is simply used up.
 */
public class Piglin extends AbstractPiglin implements CrossbowAttackMob {

    public Piglin(EntityType<? extends Piglin> type, Level level) {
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

    /** isChargingCrossbow */
    public boolean m_34773_() {
        return this.chargingCrossbow;
    }

    /** getArmPose */
    @Override
    public PiglinArmPose m_6389_() {
        // Only the charge and default poses come back here, while Minecraft's piglin also gives
        // admiring, melee-attack and crossbow-hold poses.
        if (this.chargingCrossbow) {
            return PiglinArmPose.CROSSBOW_CHARGE;
        }
        return PiglinArmPose.DEFAULT;
    }

    /** mobInteract: an adult takes one gold ingot from the hand to barter (admiring and loot not modelled) */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (m_6162_() || !held.m_150930_(Items.f_42417_)) {
            return InteractionResult.PASS;
        }
        held.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    /** getBrain */
    @SuppressWarnings("unchecked")
    @Override
    public Brain<Piglin> m_6274_() {
        return (Brain<Piglin>) super.m_6274_();
    }
}
