// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Drowned extends Zombie implements RangedAttackMob {

    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: throws a trident at the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        ThrownTrident trident = new ThrownTrident(this.f_19853_, this, new ItemStack(Items.f_42713_));
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20227_(0.3333333333333333D) - trident.m_20186_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Spread is fixed at 0 in this stub, unlike Minecraft, where a drowned's trident scatters
        // by 14 minus four times the difficulty id and a throw sound plays.
        trident.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 0.0F);
        this.f_19853_.m_7967_(trident);
    }

    /** waterNavigation */
    protected final WaterBoundPathNavigation f_32340_ = new WaterBoundPathNavigation(this, this.f_19853_);
    /** groundNavigation */
    protected final GroundPathNavigation f_32341_ = new GroundPathNavigation(this, this.f_19853_);
}
