/*
 * Defines a temporary slime summon. On the side where f_46443_ is false, it counts down a lifetime
 * and removes itself at zero, moves toward its owner when too far away, and keeps a glow effect
 * applied. setOwner records the owner's UUID and also tags the slime through
 * FamiliarSummonHandler. That owner is skipped by m_6123_, and when the owner interacts with it,
 * the slime extends the owner's regeneration and then removes itself. Lifetime and owner
 * round-trip through saved tags, and loading rebuilds the "familiarSummonData" persistent entry
 * from the saved UUID.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability.summons;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.familiarsminecraftpack.effect.familiar.common.SlimeRegenerationEffect;
import net.eltario.familiarsminecraftpack.familiars.database.common.FamiliarSlime;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;

public class SlimeMinionEntity extends Slime {

    // Configuration constants
    private static final int LIFETIME_TICKS = 600;
    private static final int REGEN_DURATION = 100; // 5 seconds
    private static final int HEALING_PARTICLE_COUNT = 20;
    /**
     * Volume and pitch of the first of the two sounds on the owner's interaction; the second sound
     * uses literal 0.3 and 1.8.
     */
    private static final float HEAL_SOUND_VOLUME = 0.8f;
    private static final float HEAL_SOUND_PITCH = 1.5f;

    // Instance variables
    private int lifetimeTicks = LIFETIME_TICKS;
    /**
     * Null until setOwner or a loaded "OwnerUUID" sets it. Every owner check tests for null first,
     * so an ownerless slime follows no one and grants no regeneration.
     */
    private UUID ownerUUID;

    public SlimeMinionEntity(EntityType<? extends Slime> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_21153_(this.m_21233_());
    }

    /**
     * Use this rather than m_7839_ alone, because it also runs m_6210_ after setting the size with
     * the flag true.
     */
    public void setSlimeSizeAndRefresh(int size) {
        this.m_7839_(size, true);
        this.m_6210_();
    }

    public static AttributeSupplier setAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22265_();
    }

    /**
     * owner must be non-null, since its UUID is read at once. The UUID is kept locally as well as
     * being passed to FamiliarSummonHandler.
     */
    public void setOwner(Player owner) {
        this.ownerUUID = owner.m_142081_();
        FamiliarSummonHandler.tagAsSummonedFamiliar(this, owner);
        this.m_6593_(new TextComponent("§aSlime Minion"));
        this.m_20340_(true);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    @Override
    protected void m_8099_() {
        // Defers to the parent only; no summon-specific goals are added.
        super.m_8099_();
    }

    @Override
    public void m_6123_(Player target) {
        // The parent's handling is skipped only for the owner; every other player falls through to
        // it.
        if (ownerUUID != null && ownerUUID.equals(target.m_142081_())) {
            return;
        }
        super.m_6123_(target);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.f_19853_.f_46443_) {
            // The counter is decremented before the test, so a fresh count of 600 triggers removal
            // on the 600th server-side call. A loaded value of 0 or less removes the slime on the
            // next call.
            if (--lifetimeTicks <= 0) {
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123753_, m_20185_(), m_20186_() + 0.5, m_20189_(), 10, 0.3, 0.3, 0.3, 0.05);
                }
                // Removal goes through the overridden m_142687_, which sets size 1 first.
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }
            if (ownerUUID != null) {
                Player owner = this.f_19853_.m_46003_(ownerUUID);
                if (owner != null) {
                    double distanceSqr = this.m_20280_(owner);
                    // 100.0 is a squared distance, so navigation toward the owner starts only
                    // beyond a distance of 10.
                    if (distanceSqr > 100.0D) {
                        this.m_21573_().m_5624_(owner, 1.0D);
                    }
                }
            }
            // The effect is checked on every call and reapplied with Integer.MAX_VALUE duration
            // whenever it is absent.
            if (!this.m_21023_(MobEffects.f_19619_)) {
                EffectCreationFactory.applyGlowingEffect(this, Integer.MAX_VALUE, 0);
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Size is forced to 1 with the flag false before the parent removal runs.
        this.m_7839_(1, false);
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("LifetimeTicks")) {
            lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        // The summon data is rebuilt only when a UUID entry is found, and it holds just the owner
        // UUID. A missing entry leaves ownerUUID as it was.
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
            CompoundTag summonData = new CompoundTag();
            summonData.m_128362_("ownerUUID", ownerUUID);
            this.getPersistentData().m_128365_("familiarSummonData", summonData);
        }
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitPos, InteractionHand hand) {
        // Only the owner triggers the heal; anyone else gets the parent's interaction.
        if (ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            if (!this.f_19853_.f_46443_) {
                // The cast requires the registered effect to be a SlimeRegenerationEffect;
                // extendRegeneration receives REGEN_DURATION, which is 100.
                SlimeRegenerationEffect slimeEffect = (SlimeRegenerationEffect) FamiliarSlime.SLIME_REGENERATION.get();
                slimeEffect.extendRegeneration(player, REGEN_DURATION);

                // Particle effects
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123753_,
                        10
                    );
                }

                // Sound effects
                this.f_19853_.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12388_, SoundSource.NEUTRAL, HEAL_SOUND_VOLUME, HEAL_SOUND_PITCH);
                this.f_19853_.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                        SoundEvents.f_12032_, SoundSource.NEUTRAL, 0.3f, 1.8f);

                // m_146870_ runs last, after the effect, particles and both sounds.
                this.m_146870_();
            }
            // Returned on both sides, and derived from m_5776_; the server-only block above does
            // the work.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        return super.m_7111_(player, hitPos, hand);
    }
}
