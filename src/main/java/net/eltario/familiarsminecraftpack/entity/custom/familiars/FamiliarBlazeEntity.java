/*
 * Familiar that, besides an animation name and three SoundEvents constants, overrides m_8119_ to
 * reposition itself against the Player from m_142480_ and to spawn particles. When m_142480_
 * yields null it calls m_146870_ instead. Particles appear only while f_19853_.f_46443_ is true,
 * with a per-instance Random setting their spread and a one-in-ten extra burst.
 */
package net.eltario.familiarsminecraftpack.entity.custom.familiars;

import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.util.helper.SyncFamiliarPosition;

public class FamiliarBlazeEntity extends BaseFamiliarEntity {

    /**
     * Per-instance generator, used only for particle offsets, velocities and the burst roll.
     */
    private final Random random = new Random();

    public FamiliarBlazeEntity(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public String getIdleAnimationName() {
        return "familiar_blaze_idle.animation";
    }

    @Override
    protected String getMovingAnimationName() {
        return "familiar_blaze_idle.animation";
    }

    @Override
    protected SoundEvent getCustomAmbientSound() {
        return SoundEvents.f_11701_;
    }

    @Override
    protected SoundEvent getCustomHurtSound() {
        return SoundEvents.f_11704_;
    }

    @Override
    protected SoundEvent getCustomDeathSound() {
        return SoundEvents.f_11703_;
    }

    /**
     * Order: parent m_8119_, then position sync or m_146870_, then the m_20159_ check, then
     * particles.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // A null result passes the cast and takes the else branch.
        Player player = (Player) m_142480_();
        if (player != null) {
            // A new helper each call; the offsets come from the base class, since this class does
            // not override them.
            SyncFamiliarPosition syncPosition = new SyncFamiliarPosition();
            syncPosition.updatePositionRelativeToPlayer(this, player, getXOffset(), getYOffset(), getZOffset());
        } else {
            m_146870_();
        }

        if (this.m_20159_()) {
            this.m_20201_().m_19877_();
        }
        if (this.f_19853_.f_46443_) {
            // Two particles per call, x and z within [-0.25, 0.25) of the entity, y within [0.25,
            // 0.75) above m_20186_, rising at 0.07.
            for (int i = 0; i < 2; i++) {
                this.f_19853_.m_7106_(ParticleTypes.f_123755_, this.m_20185_() + (random.nextDouble() - 0.5) * 0.5, this.m_20186_() + 0.5 + (random.nextDouble() - 0.5) * 0.5, this.m_20189_() + (random.nextDouble() - 0.5) * 0.5, 0.0, 0.07, 0.0);
            }
            // nextInt(10) yields 0 to 9, so this fires about once in ten calls.
            if (random.nextInt(10) == 0) {
                // Tighter vertical spread, y within [0.35, 0.65), with drift x and z in [-0.05,
                // 0.05) and y in [0, 0.05).
                for (int i = 0; i < 3; i++) {
                    this.f_19853_.m_7106_(ParticleTypes.f_123744_, this.m_20185_() + (random.nextDouble() - 0.5) * 0.5, this.m_20186_() + 0.5 + (random.nextDouble() - 0.5) * 0.3, this.m_20189_() + (random.nextDouble() - 0.5) * 0.5, (random.nextDouble() - 0.5) * 0.1, random.nextDouble() * 0.05, (random.nextDouble() - 0.5) * 0.1);
                }
            }
        }
    }
}
