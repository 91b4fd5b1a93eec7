/*
 * Makes a player's llama familiar spit at nearby hostile mobs. On calls where the player's
 * f_19797_ is a multiple of five, it finds FamiliarTraderLlamaEntity instances within 8 blocks
 * whose m_142480_() is that player and takes the first. It then gathers up to three hostile living
 * entities around that familiar and launches one LlamaSpit at each, followed by a single sound. An
 * entity counts as hostile if it is a Monster or if isHostileEntity matches its class name.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LlamaSpit;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarTraderLlamaEntity;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SpitBarrageEffect extends BaseEmptyEffect {
  
  /**
   * Work runs only when f_19797_ is a multiple of 5, such as 0, 5 or 10; any other call returns at
   * once.
   */
  private static final int TICK_INTERVAL = 5;
  private static final double FAMILIAR_SEARCH_RADIUS = 8.0;
  /**
   * The horizontal radius goes to findEntitiesAroundPos. The vertical limit is a separate strict
   * filter, |dy| < 8.0 on m_20186_, so an entity exactly 8.0 above or below is dropped.
   */
  private static final double TARGET_SEARCH_RADIUS_HORIZONTAL = 16.0;
  private static final double TARGET_SEARCH_RADIUS_VERTICAL = 8.0;
  private static final float SPIT_VELOCITY = 1.6F;
  private static final float SPIT_INACCURACY = 1.0F;
  private static final float SOUND_VOLUME = 0.2F;
  private static final float SOUND_BASE_PITCH = 0.8F;
  private static final float SOUND_PITCH_VARIANCE = 0.4F;
  /**
   * Extra upward aim per block of horizontal distance: a target 10 blocks away has its deltaY
   * raised by 2.0.
   */
  private static final double TRAJECTORY_HEIGHT_ADJUSTMENT = 0.2;
  private static final int MAX_TARGETS = 3;
  
  public SpitBarrageEffect(MobEffectCategory category, int color, ResourceLocation icon, int
      textColor) {
    super(category, color, icon, textColor);
  }
  
  @Override
  public void m_6742_(LivingEntity entity, int amplifier) {
    if (!(entity instanceof Player)) return;
    if (entity.f_19797_ % TICK_INTERVAL != 0) return;
    
    Player player = (Player) entity;
    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
    if (serverLevel == null) return;
    
    List<FamiliarTraderLlamaEntity> familiars = net.eltario.factory.MethodCreationFactory.findNearbyEntities(
        player, FamiliarTraderLlamaEntity.class, FAMILIAR_SEARCH_RADIUS
    ).stream()
        .filter(candidate -> candidate.m_142480_() == player)
        .collect(Collectors.toList());
    
    if (familiars.isEmpty()) return;
    
    // Only the first matching familiar fires, even if the player owns several; which one is first
    // depends on the list order from findNearbyEntities.
    FamiliarTraderLlamaEntity familiar = familiars.get(0);
    
    BlockPos familiarPos = familiar.m_142538_();
    
    List<LivingEntity> hostileEntities = net.eltario.factory.MethodCreationFactory.findEntitiesAroundPos(
        serverLevel, familiarPos, LivingEntity.class, TARGET_SEARCH_RADIUS_HORIZONTAL
    ).stream()
        .filter(e -> Math.abs(e.m_20186_() - familiar.m_20186_()) < TARGET_SEARCH_RADIUS_VERTICAL)
        .filter(LivingEntity::m_6084_)
        .filter(e -> e != familiar)
        .filter(e -> !(e instanceof Player))
        .filter(e -> isHostileEntity(e))
        .sorted((e1, e2) -> Double.compare(e1.m_20280_(familiar), e2.m_20280_(familiar)))
        .limit(MAX_TARGETS)
        .collect(Collectors.toList());
    
    if (hostileEntities.isEmpty()) return;
    
    for (LivingEntity target : hostileEntities) {
      LlamaSpit spit = new LlamaSpit(EntityType.f_20467_, familiar.f_19853_);
      // The spit starts one block above the familiar, and deltaY below is measured from this spawn
      // point, not from the familiar's feet.
      spit.m_7678_(familiar.m_20185_(), familiar.m_20186_() + 1.0, familiar.m_20189_(), 0.0F, 0.0F);
      spit.m_5602_(familiar);
      
      // The aim height is 1.1 below the target's m_20188_ value, while X and Z are taken from the
      // familiar's own position.
      double targetEyeY = target.m_20188_() - 1.1;
      double deltaX = target.m_20185_() - familiar.m_20185_();
      double deltaY = targetEyeY - spit.m_20186_();
      double deltaZ = target.m_20189_() - familiar.m_20189_();
      
      double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
      double heightAdjustment = horizontalDistance * TRAJECTORY_HEIGHT_ADJUSTMENT;
      
      // Example: deltaX 6 and deltaZ 8 give a horizontal distance of 10 and an adjustment of 2.0,
      // so the aim vector is (6, deltaY + 2.0, 8), launched at velocity 1.6 with inaccuracy 1.0.
      spit.m_6686_(deltaX, deltaY + heightAdjustment, deltaZ, SPIT_VELOCITY, SPIT_INACCURACY);
      familiar.f_19853_.m_7967_(spit);
    }
    
    // The sound plays once per volley, not once per spit, at volume 0.2 and a pitch of 0.8 plus a
    // random 0 to 0.4, so within [0.8, 1.2).
    serverLevel.m_6263_(null, familiar.m_20185_(), familiar.m_20186_(),
        familiar.m_20189_(), SoundEvents.f_12098_, SoundSource.NEUTRAL, SOUND_VOLUME,
        SOUND_BASE_PITCH + familiar.m_21187_().nextFloat() * SOUND_PITCH_VARIANCE);
  }
  
  private static boolean isHostileEntity(LivingEntity entity) {
    // Any Monster subclass returns true without reaching the name check.
    if (entity instanceof Monster) return true;
    
    // Some hostile mobs are not Monster subclasses, so match them by class name
    String className = entity.getClass().getSimpleName().toLowerCase();
    // The check is a substring match on the lowercased simple class name, so any class whose name
    // contains one of these words counts, whatever its type.
    return className.contains("slime") ||
        className.contains("phantom") ||
        className.contains("shulker") ||
        className.contains("guardian") ||
        className.contains("ghast");
  }
  
  @Override
  public boolean m_6584_(int duration, int amplifier) {
    // Returns true for every duration and amplifier.
    return true;
  }
}
