/*
 * Runs a short-lived slime minion tied to one player by UUID. On the server side, the per-tick
 * override counts down a 600-tick lifetime, walks the minion back toward a distant owner and keeps
 * it glowing. When the owner right-clicks it, the minion is spent: it extends the owner's
 * regeneration effect at a strength based on its size, and size 3 also heals the owner. The owner
 * UUID, lifetime and size are saved to the tag, and on load the owner is copied into the
 * persistent familiar-summon data.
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
import net.eltario.familiarsminecraftpack.effect.familiar.epic.EnhancedSlimeRegenerationEffect;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarMagmaCube;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;

public class LavaSlimeMinionEntity extends Slime {

    private static final int LIFETIME_TICKS = 600;
    /**
     * Counts down from 600 by one on each server-side pass of the per-tick override, and is saved
     * so a reload resumes rather than restarts.
     */
    private int lifetimeTicks = LIFETIME_TICKS;
    /**
     * Null until setOwner or a tag load sets it; the checks that spare the owner and follow them
     * are skipped while it is null.
     */
    private UUID ownerUUID;

    // Regeneration extension duration (5 seconds)
    private static final int REGEN_DURATION = 100;

    // Particle count for the healing burst
    private static final int HEALING_PARTICLE_COUNT = 20;

    // Healing sound effects
    private static final float HEAL_SOUND_VOLUME = 0.8f;
    private static final float HEAL_SOUND_PITCH = 1.5f;

    // Track the slime size (1=small, 2=medium, 3=large)
    private int slimeSize = 1;

    /**
     * Health is set to the max-health value after construction, so the minion starts full.
     */
    public LavaSlimeMinionEntity(EntityType<? extends Slime> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_21153_(this.m_21233_());
    }

    /**
     * Sets the slime size, updating both the synced size and the local field.
     */
    public void setSlimeSize(int size) {
        // The field is written before m_7839_ so both sizes agree; m_6210_ is then called on the
        // same entity.
        this.slimeSize = size;
        this.m_7839_(size, true);
        this.m_6210_();
    }

    public int getSlimeSize() {
        return this.slimeSize;
    }

    public static AttributeSupplier setAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22265_();
    }

    public void setOwner(Player owner) {
        // The UUID is stored here and also passed, through the owner, to FamiliarSummonHandler for
        // its own tagging.
        this.ownerUUID = owner.m_142081_();
        FamiliarSummonHandler.tagAsSummonedFamiliar(this, owner);
        this.m_6593_(new TextComponent("§cLava Slime Minion"));
        this.m_20340_(true); // Name always visible
    }

    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
    }

    @Override
    public void m_6123_(Player player) {
        // Returning early for the owner skips the superclass m_6123_ entirely; any other player
        // goes through the normal slime handling.
        if (this.ownerUUID != null && this.ownerUUID.equals(player.m_142081_())) {
            return;
        }
        super.m_6123_(player);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.f_19853_.f_46443_) {
            // The pre-decrement means the minion is discarded on the 600th server-side pass, after
            // a burst of 10 particles.
            if (--this.lifetimeTicks <= 0) {
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(),
                            10, 0.3D, 0.3D, 0.3D, 0.05D);
                }
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }
            if (this.ownerUUID != null) {
                Player owner = this.f_19853_.m_46003_(this.ownerUUID);
                // Pathing toward the owner starts only when m_20280_ to them exceeds 100.0, and
                // only if the owner is found in this level.
                if (owner != null && this.m_20280_(owner) > 100.0D) {
                    this.m_21573_().m_5624_(owner, 1.0D);
                }
            }
            // Keep the glowing effect applied
            if (!this.m_21023_(MobEffects.f_19619_)) {
                // Re-applied whenever the effect is missing, with Integer.MAX_VALUE as the
                // duration and amplifier 0.
                EffectCreationFactory.applyGlowingEffect(this, Integer.MAX_VALUE, 0);
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Reset size to small before removal
        this.m_7839_(1, false);
        // The line above resets only the synced size to 1; the slimeSize field keeps its value.
        super.m_142687_(reason);
    }

    /**
     * Right-clicking on the slime extends the Enhanced Slime Regeneration effect
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVector, InteractionHand hand) {
        if (this.ownerUUID != null && this.ownerUUID.equals(player.m_142081_())) {
            if (!this.f_19853_.f_46443_) {
                // Get the enhanced slime regeneration effect instance
                EnhancedSlimeRegenerationEffect enhancedEffect =
                        (EnhancedSlimeRegenerationEffect) FamiliarMagmaCube.ENHANCED_SLIME_REGENERATION.get();

                // A size-1 minion gives amplifier 0, size 2 gives 1 and size 3 gives 2.
                int amplifier = this.slimeSize - 1; // Convert size to amplifier (0=small, 1=medium, 2=large)

                // Extend the effect using our custom method
                enhancedEffect.extendRegeneration(player, REGEN_DURATION, amplifier);

                if (this.slimeSize == 3) {
                    // For example, an owner whose m_21233_ is 20.0 is healed by 5.0.
                    float healAmount = player.m_21233_() * 0.25f;
                    player.m_5634_(healAmount);
                    if (this.f_19853_ instanceof ServerLevel serverLevel) {
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                                player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                                ParticleTypes.f_123750_, HEALING_PARTICLE_COUNT);
                    }
                }
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    EffectCreationFactory.createParticleExplosion(serverLevel,
                            player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                            ParticleTypes.f_123756_, 10);
                }
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12032_, SoundSource.NEUTRAL, HEAL_SOUND_VOLUME, HEAL_SOUND_PITCH);
                this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12030_, SoundSource.NEUTRAL, 0.3f, 1.8f);
                // Every owner right-click on the server ends in this call, after the effect,
                // particles and sounds have been produced.
                this.m_146870_();
            }
            // Both sides return the result of m_19078_ for the owner, so a non-owner click is the
            // only case handed to the superclass.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        return super.m_7111_(player, hitVector, hand);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("LifetimeTicks", this.lifetimeTicks);
        tag.m_128405_("SlimeSize", this.slimeSize);
        // The key is written only when an owner exists, which is what the presence check in
        // m_7378_ relies on.
        if (this.ownerUUID != null) {
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each value is read only if its key is present, so a tag without it keeps the defaults of
        // 600 ticks and size 1.
        if (tag.m_128441_("LifetimeTicks")) {
            this.lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        if (tag.m_128441_("SlimeSize")) {
            this.setSlimeSize(tag.m_128451_("SlimeSize"));
        }
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");
            // The owner is also copied into the persistent data under "familiarSummonData" with
            // the lowercase key "ownerUUID".
            CompoundTag ownerData = new CompoundTag();
            ownerData.m_128362_("ownerUUID", this.ownerUUID);
            this.getPersistentData().m_128365_("familiarSummonData", ownerData);
        }
    }
}
