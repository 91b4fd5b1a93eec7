// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.monster;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider implements RangedAttackMob {

    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    /** performRangedAttack: a witch's thrown potion, plainly a snowball-like throw at the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        Snowball thrown = new Snowball(this.f_19853_, this);
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = target.m_20227_(0.3333333333333333D) - thrown.m_20186_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Snowball with zero spread here; Minecraft's witch throws a splash potion with 8.0
        // inaccuracy.
        thrown.m_6686_(dx, dy + horizontal * 0.2D, dz, 0.75F, 0.0F);
        this.f_19853_.m_7967_(thrown);
    }

    /** applyRaidBuffs: raids are not run here, so joining a wave changes nothing. */
    @Override
    public void m_7895_(int wave, boolean unused) {
    }

    /** getCelebrateSound */
    @Override
    public SoundEvent m_7930_() {
        return new SoundEvent(new ResourceLocation("minecraft", "entity.witch.celebrate"));
    }
}
