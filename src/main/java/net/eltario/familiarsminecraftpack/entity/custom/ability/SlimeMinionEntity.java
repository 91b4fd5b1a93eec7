/*
 * A small, short-lived slime that belongs to a player. On each server tick it counts down a fixed
 * lifetime, paths back to its owner when they are too far away, glows now and then, and discards
 * itself when the time runs out. The owner UUID set through setOwner drives both the follow logic
 * and the interaction check. That UUID is saved to NBT and restored from it along with the
 * remaining ticks. When the owner interacts with it while holding the slime regeneration effect,
 * the slime extends that effect, plays particles and sounds, tells the owner, and removes itself.
 */
package net.eltario.familiarsminecraftpack.entity.custom.ability;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

public class SlimeMinionEntity extends Slime {


    /**
     * 600 ticks is 30 seconds at 20 ticks per second; the counter below starts from this value,
     * and saved data replaces it on load.
     */
    private static final int LIFETIME_TICKS = 600;
    private int lifetimeTicks = LIFETIME_TICKS;
    /**
     * Stays null until setOwner runs or a saved tag carries an owner; while it is null the slime
     * follows no one and no player counts as its owner.
     */
    private UUID ownerUUID;
    // Configuration fields
    private static final int REGEN_DURATION = 100;
    private static final int REGEN_AMPLIFIER = 0; // Level 1
    private static final int HEALING_PARTICLE_COUNT = 20;
    private static final float HEAL_SOUND_VOLUME = 0.8F;
    private static final float HEAL_SOUND_PITCH = 1.5F;
    private static final int GLOWING_DURATION = 10;
    /**
     * The glow check is taken against the remaining ticks, so a fresh slime glows at 560, 520 and
     * so on down to 40, fourteen times, each for GLOWING_DURATION ticks.
     */
    private static final int GLOW_INTERVAL = 40;
    private static final String REQUIRED_ABILITY_ID = "healingSlime";


    public SlimeMinionEntity(EntityType<? extends Slime> type, Level lvl) {
        super(type, lvl);


        this.m_21530_();  // Keep from despawning naturally
        this.m_7839_(1, true); // Small slime
        this.m_21153_(this.m_21233_()); // Full health
    }

    /**
     * Starts from the Monster base attribute set and overrides two attributes with 10.0 and 0.3.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }


    /**
     * Records the owner's UUID and passes the slime to the familiar tagging helper; until this is
     * called, ownerUUID stays null.
     */
    public void setOwner(Player player) {
        this.ownerUUID = player.m_142081_();
        
        // Tag this slime as a summoned familiar for targeting system
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, player);
    }
    
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        
        // Lifetime, following and glowing run only on the logical server; the client copy just
        // does the base Slime tick.
        if (!this.f_19853_.f_46443_) {
            // Handle lifetime countdown
            if (--lifetimeTicks <= 0) {
                // Visual effect before despawn
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123753_,
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                        10, 0.3, 0.3, 0.3, 0.05);
                }
                // The counter is pre-decremented, so a fresh slime is discarded on its 600th
                // server tick; the return right after skips the follow and glow steps on that last
                // tick.
                this.m_142687_(RemovalReason.DISCARDED);
                return;
            }
            
            // If owner is too far away, move toward them
            if (ownerUUID != null) {
                // Looks the owner up only in this slime's own level; if the owner is offline or in
                // another dimension the lookup yields null and the slime does not follow.
                Player owner = this.f_19853_.m_46003_(ownerUUID);
                if (owner != null) {
                    // The result is compared as a squared distance, so 100.0 stands for 10 blocks:
                    // an owner 12 blocks away gives 144 and triggers pathing, while 9 blocks gives
                    // 81 and does not. The path is requested again on every tick while the owner
                    // stays out of range.
                    double distance = this.m_20280_(owner);
                    if (distance > 100.0) { // 10 blocks away
                        this.m_21573_().m_5624_(owner, 1.0);
                    }
                }
            }
            
            // Apply glowing effect periodically for visibility
            if (lifetimeTicks % GLOW_INTERVAL == 0) {
                EffectCreationFactory.applyGlowingEffect(this, GLOWING_DURATION, 0);
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Each removal that reaches this override, including the lifetime discard above, sets the
        // size back to 1 with the false flag before the base removal runs.
        this.m_7839_(1, false);  // Reset size before removal
        super.m_142687_(reason);
    }
    
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The remaining lifetime is saved, so a reloaded slime keeps counting down from where it
        // stopped instead of getting a fresh 600 ticks.
        tag.m_128405_("LifetimeTicks", lifetimeTicks);
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
    }
    
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing key leaves the field default in place, so a tag without LifetimeTicks gets the
        // full lifetime and one without OwnerUUID leaves the slime ownerless.
        if (tag.m_128441_("LifetimeTicks")) {
            lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        if (tag.m_128403_("OwnerUUID")) {
            ownerUUID = tag.m_128342_("OwnerUUID");
            
            // Mark as summoned familiar for death detection and transfer to familiarSummonData tag
            CompoundTag ownerData = new CompoundTag();
            ownerData.m_128362_("ownerUUID", ownerUUID);
            // Loading rebuilds the familiarSummonData entry in persistent data itself, with the
            // owner stored under ownerUUID, instead of going through setOwner.
            this.getPersistentData().m_128365_("familiarSummonData", ownerData);
        }
    }
    
    @Override
    public InteractionResult m_7111_(Player player, net.minecraft.world.phys.Vec3 vec, InteractionHand hand) {
        // Check if this is the owner interacting
        if (ownerUUID != null && ownerUUID.equals(player.m_142081_())) {
            // The owner check runs on both sides, but the effect extension, feedback and removal
            // happen only on the server; the client goes straight to the result below.
            if (!this.f_19853_.f_46443_) {
                // Check if player has slime regeneration active
                if (player.m_21023_(FamiliarSlime.SLIME_REGENERATION.get())) {
                    // Get the current effect
                    net.eltario.familiarsminecraftpack.effect.familiar.common.SlimeRegenerationEffect slimeEffect = 
                        (net.eltario.familiarsminecraftpack.effect.familiar.common.SlimeRegenerationEffect) FamiliarSlime.SLIME_REGENERATION.get();
                    
                    // Extend the effect duration by 5 seconds (100 ticks)
                    slimeEffect.extendRegeneration(player, 100);
                    
                    // Visual and audio feedback
                    if (this.f_19853_ instanceof ServerLevel serverLevel) {
                        // Create healing particles around player
                        EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            player.m_20182_().m_82520_(0, 1, 0),
                            ParticleTypes.f_123750_,
                            HEALING_PARTICLE_COUNT
                        );
                        
                        // Create particles to show effect extension
                        EffectCreationFactory.createParticleExplosion(
                            serverLevel,
                            player.m_20182_().m_82520_(0, 1, 0),
                            ParticleTypes.f_123753_,
                            10
                        );
                        
                        // Create a line of particles from slime to player
                        EffectCreationFactory.createParticleLine(
                            serverLevel,
                            this.m_20182_().m_82520_(0, 0.5, 0),
                            player.m_20182_().m_82520_(0, 1, 0),
                            ParticleTypes.f_123753_,
                            15
                        );
                        
                        // Add a second line of particles
                        EffectCreationFactory.createParticleLine(
                            serverLevel,
                            this.m_20182_().m_82520_(0, 0.5, 0),
                            player.m_20182_().m_82520_(0, 1, 0),
                            ParticleTypes.f_123750_,
                            8
                        );
                    }
                    
                    // Play absorb sound
                    this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        net.minecraft.sounds.SoundEvents.f_12388_, net.minecraft.sounds.SoundSource.NEUTRAL,
                        HEAL_SOUND_VOLUME, HEAL_SOUND_PITCH);
                    
                    // Play a quiet, high-pitched sound to indicate it's going away
                    this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        net.minecraft.sounds.SoundEvents.f_12275_, net.minecraft.sounds.SoundSource.NEUTRAL,
                        0.3F, 2.0F);
                    
                    // Feedback to player
                    int totalSeconds = 100 / 20;
                    // The 5 seconds in this message come from 100 / 20, which is computed apart
                    // from the 100-tick extension above, so the two numbers must change together;
                    // the true flag shows the text in the action bar.
                    player.m_5661_(
                        new TextComponent("Slime absorbed! Regeneration extended by " + totalSeconds + " seconds"),
                        true
                    );
                    
                    // Remove the slime minion
                    this.m_146870_();
                } else {
                    // No regeneration active
                    player.m_5661_(
                        new TextComponent("No regeneration effect active!"),
                        true
                    );
                }
            }
            // The owner always gets a sided success, so the interaction is consumed whether or not
            // regeneration was active; in the no-regeneration case the slime just stays alive.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        
        // Any player other than the recorded owner, and every player while ownerUUID is null, gets
        // the plain Slime interaction behaviour.
        return super.m_7111_(player, vec, hand);
    }
    
}
