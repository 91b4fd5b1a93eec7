/*
 * Gives speed and turns crouching into invisibility that lasts while the crouch is held. Every 5
 * ticks the server-side tick handler compares the sneaking flag with the last value stored in
 * persistent player data. On a change it stores the new value and either adds an endless
 * invisibility or removes the one recognised by its length. Ambient particles show every 30 ticks
 * while the player is invisible. Login, logout and effect removal each strip that endless
 * invisibility and reset the stored crouch flag to false, so the next crouch counts as a change.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.factory.PersistentDataFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class StealthInstinctEffect extends MobEffectFactory {
   /**
    * Ticks between crouch checks; a crouch or release is picked up within 5 ticks.
    */
   private static final int CROUCH_CHECK_INTERVAL = 5;
   private static final int PARTICLE_INTERVAL = 30;
   /**
    * Namespace and key under which the last crouch flag is kept in the player's persistent data
    * between checks.
    */
   private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_fox");
   private static final String LAST_CROUCH_STATE_KEY = "lastCrouchState";
   private static final float STEALTH_ACTIVATE_VOLUME = 0.3F;
   private static final float STEALTH_ACTIVATE_PITCH = 1.4F;
   private static final float STEALTH_DEACTIVATE_VOLUME = 0.2F;
   private static final float STEALTH_DEACTIVATE_PITCH = 0.8F;
   
   public StealthInstinctEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
      super(category, color, icon, textColor);
   }
   
   @Override
   protected String getEffectRegistryName() {
      return "familiarsminecraftpack:stealth_instinct";
   }
   
   @Override
   protected boolean hasSpeedBoost() {
      return true;
   }
   
   @Override
   protected int getSpeedAmplifier(int globalAmplifier) {
      // Fixed at 1 whatever the global amplifier.
      return 1;
   }
   
   @Override
   public void m_6742_(LivingEntity entity, int amplifier) {
      super.m_6742_(entity, amplifier);

      if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
         return;
      }

      if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "stealthInstinct")) {
         return;
      }

      ServerLevel level = MethodCreationFactory.getServerLevel(player);
      if (level == null) {
         return;
      }

      // Crouch changes are looked for only on these ticks, so a crouch and release inside one
      // 5-tick gap goes unseen.
      if (MethodCreationFactory.shouldProcessTick(player, CROUCH_CHECK_INTERVAL)) {
         handleStealthLogic(player, level);
      }

      // Shows for any invisibility, not only the one added here.
      if (player.m_21023_(MobEffects.f_19609_) && MethodCreationFactory.shouldProcessTick(player, PARTICLE_INTERVAL)) {
         createStealthParticles(player, level);
      }

      // Scheduled environmental particles
      int currentTick = player.f_19797_;
      if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
         EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
         EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
      }
   }

   private void handleStealthLogic(Player player, ServerLevel level) {
      boolean isCrouching = MethodCreationFactory.isPlayerSneaking(player);
      // Defaults to false when nothing is stored, so a player first seen crouching counts as a
      // change.
      boolean lastCrouchState = PersistentDataFactory.getPersistentBoolean(player, FAMILIAR_ID, LAST_CROUCH_STATE_KEY, false);
      boolean hasInvisibility = player.m_21023_(MobEffects.f_19609_);
      
      // Acting only on a change stops the invisibility from being added again on each check while
      // crouching; the flag is stored even when neither branch below runs.
      if (isCrouching != lastCrouchState) {
         PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, LAST_CROUCH_STATE_KEY, isCrouching);
         
         // Crouching while already invisible from another source adds nothing, and releasing
         // removes only the endless invisibility, so other invisibility is left in place.
         if (isCrouching && !hasInvisibility) {
            activateInvisibility(player, level);
         } else if (!isCrouching && isStealthInvisibility(player)) {
            deactivateInvisibility(player, level);
         }
      }
   }
   
   private void activateInvisibility(Player player, ServerLevel level) {
      // Lasts Integer.MAX_VALUE ticks (2,147,483,647) with all three flags false; that length is
      // what isStealthInvisibility looks for.
      player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, Integer.MAX_VALUE, 0, false, false, false));
      createStealthActivationEffects(player, level);
      MethodCreationFactory.playSound(player, SoundEvents.f_11951_, STEALTH_ACTIVATE_VOLUME, STEALTH_ACTIVATE_PITCH);
   }
   
   private static boolean isStealthInvisibility(Player player) {
      // Only the endless invisibility added above lasts this long: potions and commands give at
      // most 1,000,000 seconds, and a potion drunk meanwhile merges into ours and shows its flags.
      MobEffectInstance instance = player.m_21124_(MobEffects.f_19609_);
      // 20 * 1000000 is 20,000,000 ticks, well below Integer.MAX_VALUE; a null instance means the
      // player has no invisibility at all.
      return instance != null && instance.m_19557_() > 20 * 1000000;
   }
   
   private void deactivateInvisibility(Player player, ServerLevel level) {
      player.m_21195_(MobEffects.f_19609_);
      createStealthDeactivationEffects(player, level);
      MethodCreationFactory.playSound(player, SoundEvents.f_11944_, STEALTH_DEACTIVATE_VOLUME, STEALTH_DEACTIVATE_PITCH);
   }
   
   private void createStealthActivationEffects(Player player, ServerLevel level) {
      EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123759_, 12);
      EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123762_, 1.5f, 8, 0.1f);
   }
   
   private void createStealthDeactivationEffects(Player player, ServerLevel level) {
      EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123796_, 6);
   }
   
   private void createStealthParticles(Player player, ServerLevel level) {
      // One particle at a random point within ±0.2 horizontally and between 0 and 1.8 above the
      // player's base.
      level.m_8767_(ParticleTypes.f_123762_, player.m_20185_() + (Math.random() * 0.4 - 0.2), player.m_20186_() + Math.random() * 1.8, player.m_20189_() + (Math.random() * 0.4 - 0.2), 1, 0.0, 0.1, 0.0, 0.01);
   }
   
   @SubscribeEvent
   public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      Player player = event.getPlayer();
      if (!player.f_19853_.f_46443_) {
         if (isStealthInvisibility(player)) {
            player.m_21195_(MobEffects.f_19609_);
         }
         PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, LAST_CROUCH_STATE_KEY, false);
      }
   }
   
   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      // The same reset on login catches any endless invisibility or stored true flag the player
      // arrives with, so the first crouch registers.
      Player player = event.getPlayer();
      if (!player.f_19853_.f_46443_) {
         if (isStealthInvisibility(player)) {
            player.m_21195_(MobEffects.f_19609_);
         }
         PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, LAST_CROUCH_STATE_KEY, false);
      }
   }
   
   @Override
   public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
      if (entity instanceof Player player) {
         if (isStealthInvisibility(player)) {
            player.m_21195_(MobEffects.f_19609_);
         }
         PersistentDataFactory.setPersistentBoolean(player, FAMILIAR_ID, LAST_CROUCH_STATE_KEY, false);
         EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
      }
      super.m_6386_(entity, attributeMap, amplifier);
   }
   
   @Override
   public boolean m_6584_(int duration, int amplifier) {
      return true;
   }
}
