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
import net.eltario.familiarsminecraftpack.effect.familiar.epic.EnhancedSlimeRegenerationEffect;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarMagmaCube;
import net.eltario.familiarsminecraftpack.familiars.helper.FamiliarSummonUtils;

/**
 * Small lava slime summoned for a player.
 * Follows its owner and despawns after a limited lifetime.
 */
public class LavaSlimeMinionEntity extends Slime {
    
    /**
     * Counts down once per server tick. It is saved to NBT, so a reloaded minion resumes with its
     * remaining time instead of starting over.
     */
    private static final int LIFETIME_TICKS = 600; // 30 seconds lifetime
    private int lifetimeTicks = LIFETIME_TICKS;
    private UUID ownerUUID;
    
    // Enhanced regeneration healing constants
    private static final int REGEN_DURATION = 100; // 5 seconds in ticks
    private static final int HEALING_PARTICLE_COUNT = 20; // Particles shown when healing
    private static final float HEAL_SOUND_VOLUME = 0.8f;
    private static final float HEAL_SOUND_PITCH = 1.5f; // High pitch for healing sound
    private static final int GLOWING_DURATION = 10; // Glowing lasts 10 ticks
    
    // Glowing effect timer
    private static final int GLOW_INTERVAL = 40; // Set glow every 2 seconds (40 ticks)
    
    /**
     * The size is set before health is filled, so the minion starts at the maximum health for that
     * size.
     */
    public LavaSlimeMinionEntity(EntityType<? extends Slime> type, Level level) {
        super((EntityType<? extends Slime>) type, level);
        this.m_21530_(); // Keep the minion from despawning naturally
        this.m_7839_(1, true); // Small fire slime
        this.m_21153_(this.m_21233_());
    }
    
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }
    
    /**
     * Sets the owner of this slime and tags it as a summoned familiar
     */
    public void setOwner(Player player) {
        this.ownerUUID = player.m_142081_();
        // Tag this entity as a summoned familiar entity so other systems can recognize it
        FamiliarSummonUtils.tagAsSummonedFamiliar(this, player);
    }
    
    public UUID getOwnerUUID() {
        return this.ownerUUID;
    }
    
    @Override
    protected void m_8099_() {
        super.m_8099_();
    }
    
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        if (!this.f_19853_.f_46443_) {
            // Handle lifetime
            lifetimeTicks--;
            // The `<=` check also ends a minion whose saved counter was already zero or negative.
            if (lifetimeTicks <= 0) {
                // Spawn some death particles before despawning
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123756_, 
                            this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                            10, 0.3, 0.3, 0.3, 0.05);
                }
                // The return skips the follow and glow steps below, so nothing more is done to an
                // entity that was just discarded.
                this.m_142687_(Entity.RemovalReason.DISCARDED);
                return;
            }
            
            // Move towards the owner once they are more than 10 blocks away
            if (this.ownerUUID != null) {
                // The owner is only found while online in this level. If not found, the minion
                // stays put but keeps counting down.
                Player owner = this.f_19853_.m_46003_(this.ownerUUID);
                // The threshold 100.0 is 10 squared, matching the ten-block follow rule.
                if (owner != null && this.m_20280_(owner) > 100.0) {
                    this.m_21573_().m_5624_(owner, 1.0);
                }
            }
            
            // Apply glowing every interval (same pattern as familiar)
            if (lifetimeTicks % GLOW_INTERVAL == 0) {
                // With 600 ticks and a 40-tick interval this fires at 560, 520, … 40. It never
                // fires at 0, because removal happens first. The 10-tick glow gives a short flash
                // every 2 seconds.
                EffectCreationFactory.applyGlowingEffect(this, GLOWING_DURATION, 0);
                
                // Add some interval particles
                if (this.f_19853_ instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123800_,
                            this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                            2, 0.2, 0.1, 0.2, 0.01);
                }
            }
        }
    }
    
    /**
     * Removal with any reason goes through here, including discard at end of lifetime and
     * absorption.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Shrink to size 1 so removal never splits the slime into smaller ones
        this.m_7839_(1, false);
        // Size must be set before calling super so the removal sees size 1.
        super.m_142687_(reason);
    }
    
    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        // Written on every save so the countdown survives chunk unloads and restarts.
        tag.m_128405_("LifetimeTicks", this.lifetimeTicks);
        if (this.ownerUUID != null) {
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
    }
    
    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        // If the key is absent, lifetimeTicks keeps its default of 600.
        if (tag.m_128441_("LifetimeTicks")) {
            this.lifetimeTicks = tag.m_128451_("LifetimeTicks");
        }
        if (tag.m_128403_("OwnerUUID")) {
            // On load the owner comes only from NBT, because setOwner is not called. The summon
            // marker below is rebuilt here instead.
            this.ownerUUID = tag.m_128342_("OwnerUUID");
            // Tag for familiar recognition when loaded from NBT
            net.minecraft.nbt.CompoundTag summonData = new net.minecraft.nbt.CompoundTag();
            summonData.m_128362_("ownerUUID", this.ownerUUID);
            // This overwrites any "familiarSummonData" already in persistent data with one holding
            // only the owner UUID.
            this.getPersistentData().m_128365_("familiarSummonData", summonData);
        }
    }
    
    /**
     * Right-clicking by the owner absorbs the slime and extends enhanced regeneration
     */
    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        // Only the owner can absorb the slime
        if (this.ownerUUID != null && this.ownerUUID.equals(player.m_142081_())) {
            // Effects, sounds and removal happen only on the server. The client still returns the
            // result below, so the click is handled on both sides.
            if (!this.f_19853_.f_46443_) {
                // Absorbing only works while the owner has enhanced regeneration
                if (player.m_21023_(FamiliarMagmaCube.ENHANCED_SLIME_REGENERATION.get())) {
                    // Extend the owner's enhanced regeneration
                    EnhancedSlimeRegenerationEffect enhancedEffect = (EnhancedSlimeRegenerationEffect) FamiliarMagmaCube.ENHANCED_SLIME_REGENERATION.get();
                    // REGEN_DURATION is 100 ticks, which is 5 seconds. The message below
                    // hard-codes 5, so the two must be changed together.
                    enhancedEffect.extendRegeneration(player, REGEN_DURATION);
                    
                    // Spawn healing particle effects centered on player (not slime)
                    if (this.f_19853_ instanceof ServerLevel serverLevel) {
                        // Use EffectCreationFactory for comprehensive healing particles centered on player
                        EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1, 0), 
                            ParticleTypes.f_123750_, HEALING_PARTICLE_COUNT);
                        // With 20 particles, the counts are 20 and 10 here, then 15 and 8 in the
                        // lines below. The last two use integer division: 20*3/4 = 15 and 20*2/5 =
                        // 8.
                        EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1, 0), 
                            ParticleTypes.f_123756_, HEALING_PARTICLE_COUNT / 2);
                        
                        // Particle line from slime to player
                        EffectCreationFactory.createParticleLine(serverLevel,
                            this.m_20182_().m_82520_(0, 0.5, 0), // Start at slime
                            player.m_20182_().m_82520_(0, 1, 0),  // End at player
                            ParticleTypes.f_123756_,
                            HEALING_PARTICLE_COUNT * 3 / 4); // Slightly fewer particles in line
                            
                        // Add flames for extra visual interest
                        EffectCreationFactory.createParticleLine(serverLevel,
                            this.m_20182_().m_82520_(0, 0.5, 0), // Start at slime
                            player.m_20182_().m_82520_(0, 1, 0),  // End at player
                            ParticleTypes.f_123744_,
                            HEALING_PARTICLE_COUNT * 2 / 5); // Fewer flames
                            
                        // Ring effect around player
                        EffectCreationFactory.createParticleRing(serverLevel,
                            player.m_20182_().m_82520_(0, 0.5, 0), // Near player feet
                            ParticleTypes.f_123756_,
                            1.2f,  // Radius
                            12, // Ring particles
                            0.3f);  // Slow speed
                    }
                    
                    // Play healing sounds at the slime's position
                    // First sound: main healing sound
                    this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12032_, SoundSource.NEUTRAL,
                            HEAL_SOUND_VOLUME, HEAL_SOUND_PITCH);
                    
                    // Second sound: quieter follow-up sound
                    this.f_19853_.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12030_, SoundSource.NEUTRAL,
                            0.3f, 1.8f); // Even quieter and higher pitch
                    
                    // Simple debug message
                    int totalSeconds = 5; // Fixed for debug
                    // The true flag shows this above the hotbar rather than in chat.
                    player.m_5661_(new TextComponent("§a[DEBUG] Lava slime absorbed! Adding " + totalSeconds + " seconds of enhanced regeneration"), true);
                    
                    // Despawn the lava slime after healing player
                    this.m_146870_();
                } else {
                    // Player doesn't have enhanced regeneration - inform them
                    player.m_5661_(new TextComponent("No enhanced regeneration effect active!"), true);
                }
            }
            // The owner's click is always consumed here, even without the effect, so it never
            // reaches the default slime interaction.
            return InteractionResult.m_19078_(this.f_19853_.m_5776_());
        }
        // Non-owners, and slimes with no owner, get the default behaviour.
        return super.m_7111_(player, vec, hand);
    }
    
}
