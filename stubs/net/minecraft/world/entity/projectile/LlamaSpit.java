// Stand-in for Minecraft (net.minecraft): a llama's spit: hits for 1 (from the llama), falls a little each tick.

package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LlamaSpit extends Projectile {

    public LlamaSpit(EntityType<? extends LlamaSpit> type, Level level) {
        super(type, level);
    }

    public LlamaSpit(Level level, Llama llama) {
        this(EntityType.f_20467_, level);
        this.m_5602_(llama);
        this.m_6034_(llama.m_20185_() - (double) (llama.m_20205_() + 1.0F) * 0.5D * Math.sin(llama.f_20883_ * (Math.PI / 180D)),
                llama.m_20188_() - 0.1D,
                llama.m_20189_() + (double) (llama.m_20205_() + 1.0F) * 0.5D * Math.cos(llama.f_20883_ * (Math.PI / 180D)));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.moveAndHit();
        // Minecraft removes spit that is in water or wholly inside blocks before this slowdown;
        // this stub never does.
        this.m_20256_(this.m_20184_().m_82490_(0.99D).m_82520_(0.0D, -0.06D, 0.0D));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        Entity owner = this.m_37282_();
        if (owner instanceof LivingEntity living) {
            result.m_82443_().m_6469_(DamageSource.m_19340_(this, living).m_19366_(), 1.0F);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        this.m_146870_();
    }
}
