/*
 * Stops nearby undead mobs that currently target the player, on each server-side m_6742_ call.
 * preventUndeadHostility gathers Mob instances within 12 blocks, keeps those of the eight listed
 * types whose target is this player, then clears their target and calls m_21561_(false). Ambient
 * particles are rate-limited per player, and m_6386_ clears that schedule.
 * createHeraldActivationEffects is a public static method that plays activation visuals for a
 * given player.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

// Keeps nearby undead from targeting the player
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")

public class DeathsHeraldEffect extends MobEffectFactory {

    // Asset Constants
    private static final int ACTIVATION_PARTICLE_COUNT = 20;
    private static final float ACTIVATION_SOUND_VOLUME = 0.8f;
    private static final float ACTIVATION_SOUND_PITCH = 0.6f;
    
    
    /**
     * This radius is passed to MethodCreationFactory.findNearbyEntities as the search range around
     * the player.
     */
    private static final double UNDEAD_NEUTRALITY_RADIUS = 12.0;

    public DeathsHeraldEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:deaths_herald";
    }

    /**
     * It returns false for every state and name, so this effect adds no state-bound sub-effects.
     */
    @Override
    public boolean hasEffectInState(int state, String effectName) {
        // No state-based effects
        return false;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (!(entity instanceof Player player)) {
            return;
        }
        // The client-side return comes before the ability check. Only the server changes mob
        // targets or emits particles.
        if (MethodCreationFactory.isClientSide(player)) {
            return;
        }
        // The ability key checked here is "deathsHeraldSummon", not the registry name.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "deathsHeraldSummon")) {
            return;
        }
        
        // Prevent undead mobs from targeting player
        preventUndeadHostility(player);
        
        UUID playerId = player.m_142081_();
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerId, currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123746_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(playerId, currentTick);
        }
    }

    /**
     * Undead Interaction: Force undead mobs to be neutral toward the player.
     */
    private void preventUndeadHostility(Player player) {
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Find and make undead mobs neutral using helper method
        List<Mob> nearbyUndead = MethodCreationFactory.findNearbyEntities(player, Mob.class, UNDEAD_NEUTRALITY_RADIUS)
            .stream()
            .filter(this::isUndeadMob)
            .filter(mob -> mob.m_5448_() == player) // Only if they're targeting the player
            .toList();
            
        // The matching mobs are collected into a list first, so changing their targets does not
        // affect which mobs the stream selected.
        for (Mob undeadMob : nearbyUndead) {
            // Clear any existing target
            undeadMob.m_6710_(null);
            
            // Set them to not be aggressive toward the player
            undeadMob.m_21561_(false);
        }
    }
    
    /**
     * Checks if an entity is considered undead for herald interaction.
     */
    private boolean isUndeadMob(Mob mob) {
        // These are plain instanceof checks, so subclasses of the listed types also match. Mobs
        // outside these eight types are never touched.
        return mob instanceof Skeleton ||
               mob instanceof WitherSkeleton ||
               mob instanceof Stray ||
               mob instanceof Zombie ||
               mob instanceof Husk ||
               mob instanceof Drowned ||
               mob instanceof ZombieVillager ||
               mob instanceof ZombifiedPiglin;
    }



    /**
     * Activation effect that provides visual feedback that the effect is active.
     */
    public static void createHeraldActivationEffects(Player player) {
        // Without a server level it returns with no particles and no sound.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        
        // Create death-themed activation burst
        EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1.0, 0), 
                              ParticleTypes.f_123746_, ACTIVATION_PARTICLE_COUNT);
        
        // Create warning aura ring around player
        EffectCreationFactory.createParticleRing(serverLevel, player.m_20182_().m_82520_(0, 0.5, 0), 
                         ParticleTypes.f_123745_, 2.5f, 16, 0.2f);
        
        // Add a second burst higher up
        EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1.5, 0), 
                              ParticleTypes.f_123755_, 8);
        
        // Dark death summoning sound
        MethodCreationFactory.playSound(player, SoundEvents.f_12554_, ACTIVATION_SOUND_VOLUME, ACTIVATION_SOUND_PITCH);
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clearing the per-player particle schedule on removal means a later application
            // starts without a stale schedule entry.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
