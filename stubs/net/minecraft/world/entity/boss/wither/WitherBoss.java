// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster implements RangedAttackMob {

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: fires a wither skull from its head at the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        double headY = this.m_20186_() + 3.0D;
        // Never a dangerous skull here; Minecraft makes one in a thousand dangerous.
        WitherSkull skull = new WitherSkull(this.f_19853_, this, target.m_20185_() - this.m_20185_(),
                target.m_20186_() + target.m_20192_() * 0.5D - headY, target.m_20189_() - this.m_20189_());
        skull.m_5602_(this);
        skull.m_6034_(this.m_20185_(), headY, this.m_20189_());
        this.f_19853_.m_7967_(skull);
    }

    private int invulnerableTicks;

    /** getInvulnerableTicks: the ticks of the spawn shield left. */
    public int m_31502_() {
        return this.invulnerableTicks;
    }

    /** setInvulnerableTicks: the spawn shield a freshly built wither starts with. */
    public void m_31510_(int ticks) {
        this.invulnerableTicks = ticks;
    }
}
