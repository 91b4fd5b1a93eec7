/*
 * Stops endermen from teleporting near players who have this effect. The per-entity method only
 * marks endermen within 16 blocks with particles, when shouldProcessTick allows it with an
 * interval of 20. The blocking itself happens in the static event handler. It cancels an enderman
 * teleport as soon as one player within 16 blocks passes the teleportDisruption check and has an
 * active TeleportDisruptionEffect.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class TeleportDisruptionEffect extends BaseEmptyEffect {
  
  public TeleportDisruptionEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
    super(category, color, icon, textColor);
  }
  
  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    if (!(entity instanceof Player)) return;
    
    Player player = (Player) entity;
    
    // Both the particle path and the event handler need this check to pass for the
    // "teleportDisruption" key; if it fails, nothing happens for that player.
    if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "teleportDisruption")) {
      return;
    }
    
    if (!net.eltario.factory.MethodCreationFactory.shouldProcessTick(player, 20)) {
      return;
    }
    
    ServerLevel level = net.eltario.factory.MethodCreationFactory.getServerLevel(player);
    if (level == null) return;
    
    List<EnderMan> nearbyEndermen = net.eltario.factory.MethodCreationFactory.findNearbyEntities(player, EnderMan.class, 16.0);
    if (!nearbyEndermen.isEmpty()) {
      nearbyEndermen.forEach(enderman -> {
        net.eltario.factory.EffectCreationFactory.spawnParticlesAtEntity(
            enderman,
            ParticleTypes.f_123789_,
            3
        );
      });
    }
  }
  
  @SubscribeEvent
  public static void onEnderManTeleport(EntityTeleportEvent.EnderEntity event) {
    if (!(event.getEntity() instanceof EnderMan)) return;
    
    EnderMan enderMan = (EnderMan) event.getEntity();
    // Only server levels are handled, because the particle burst below needs a ServerLevel.
    if (!(enderMan.m_183503_() instanceof ServerLevel)) return;
    
    ServerLevel serverLevel = (ServerLevel) enderMan.m_183503_();
    
    for (Player player : serverLevel.m_6907_()) {
      // Players more than 16.0 away are skipped; a distance of exactly 16.0 still counts.
      if (player.m_20270_(enderMan) > 16.0) continue;
      
      if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "teleportDisruption")) {
        continue;
      }
      
      // Each active effect instance is tested with instanceof, so a subclass of this effect would
      // also trigger cancellation.
      boolean hasTeleportDisruption = player.m_21220_().stream()
          .anyMatch(effect -> effect.m_19544_() instanceof TeleportDisruptionEffect);
      
      if (hasTeleportDisruption) {
        event.setCanceled(true);
        
        net.eltario.factory.EffectCreationFactory.createParticleExplosion(
            serverLevel,
            enderMan.m_20182_().m_82520_(0, 1, 0),
            ParticleTypes.f_123789_,
            8
        );
        
        // One qualifying player is enough. Breaking here avoids cancelling again and firing a
        // second particle burst.
        break;
      }
    }
  }
}
