// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class Llama extends AbstractChestedHorse implements RangedAttackMob {

    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: spits at the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        LlamaSpit spit = new LlamaSpit(this.f_19853_, this);
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20227_(0.3333333333333333D) - spit.m_20186_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Zero spread here means the spit always flies the exact aimed line, and nothing plays a
        // sound or marks the llama as having spat, unlike in Minecraft.
        spit.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.5F, 0.0F);
        this.f_19853_.m_7967_(spit);
    }

    /** getBreedOffspring: a new Llama of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }
}
