/*
 * Gives players fixed health, speed and night-vision boosts through MobEffectFactory, plus
 * scheduled ambient particles, and blocks their teleports. The static handler cancels any
 * EntityTeleportEvent for a player with FamiliarEndermite.VOID_SIGHT active, except ender pearl
 * events. On a server level it then shows a particle burst and plays a sound at the player.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarEndermite;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class VoidSightEffect extends MobEffectFactory {

  public VoidSightEffect(MobEffectCategory category, int color,
                         ResourceLocation icon, int textColor) {
    super(category, color, icon, textColor);
  }

  @Override
  protected String getEffectRegistryName() {
    return "familiarsminecraftpack:void_sight";
  }

  @Override
  protected boolean hasHealthBoost() {
    return true;
  }

  @Override
  protected boolean hasSpeedBoost() {
    return true;
  }

  @Override
  protected boolean hasNightVision() {
    return true;
  }

  @Override
  protected int getHealthAmplifier(int globalAmplifier) {
    // Health and speed amplifiers are fixed at 4 and night vision at 0, whatever globalAmplifier
    // is.
    return 4;
  }

  @Override
  protected int getSpeedAmplifier(int globalAmplifier) {
    return 4;
  }

  @Override
  protected int getNightVisionAmplifier(int globalAmplifier) {
    return 0;
  }

  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    if (!(entity instanceof Player player)) {
      return;
    }

    // Here super runs only after both the player check and the server-side check, so the base
    // behaviour never runs for non-players or on the client, unlike in the other MobEffectFactory
    // effects in this package.
    if (MethodCreationFactory.isClientSide(player)) {
      return;
    }

    super.m_6742_(entity, amplifier);

    int currentTick = player.f_19797_;
    if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
      EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123760_);
      EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
    }
  }

  @Override
  public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
    if (entity instanceof Player player) {
      // The per-player particle schedule is cleared before super runs.
      EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
    }

    super.m_6386_(entity, attributeMap, amplifier);
  }

  @Override
  public boolean m_6584_(int duration, int amplifier) {
    return true;
  }

  @SubscribeEvent
  public static void onEntityTeleport(EntityTeleportEvent event) {
    if (!(event.getEntity() instanceof Player player)) {
      return;
    }

    // Only the effect registered as FamiliarEndermite.VOID_SIGHT is checked here, not an
    // instanceof test against this class.
    if (!player.m_21023_(FamiliarEndermite.VOID_SIGHT.get())) {
      return;
    }

    // Ender pearls remain usable; every other teleport is blocked
    if (event instanceof EntityTeleportEvent.EnderPearl) {
      return;
    }

    // The cancel happens before the level check, so the teleport is blocked even when the
    // particles and sound are skipped.
    event.setCanceled(true);

    if (player.f_19853_ instanceof ServerLevel serverLevel) {
      EffectCreationFactory.createParticleExplosion(
          serverLevel,
          player.m_20182_().m_82520_(0, 1, 0),
          ParticleTypes.f_123789_,
          8
      );

      // The feedback sound plays at volume 0.5 and pitch 1.5.
      MethodCreationFactory.playSound(player, SoundEvents.f_11887_, 0.5F, 1.5F);
    }
  }
}
