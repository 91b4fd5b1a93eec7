/*
 * Every 5th tick of a player with this effect, the player's own FamiliarSnowGolemEntity within 8
 * blocks throws a Snowball at the nearest qualifying hostile Mob. Each snowball carries an
 * "ExtraDamage" float of 1.0 in its persistent data. onSnowballDamage reads that tag when any
 * snowball hurts an entity and adds the value to the damage, so the tag is the only link between
 * the two methods.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.uncommon;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.entity.custom.familiars.FamiliarSnowGolemEntity;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.util.interfaces.IFamiliarSummon;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SnowballBarrageEffect extends BaseEmptyEffect {

    // Configuration constants for easy tuning
    private static final int TICK_INTERVAL = 5;  // Execute every 5 ticks

    /**
     * Radius around the player used to look for Snow Golem familiars.
     */
    private static final double FAMILIAR_SEARCH_RADIUS = 8.0;
    /**
     * Passed as the search radius around the familiar. The vertical limit is applied afterwards as
     * a separate filter.
     */
    private static final double TARGET_SEARCH_RADIUS_HORIZONTAL = 16.0;  // ±16 blocks horizontal
    private static final double TARGET_SEARCH_RADIUS_VERTICAL = 8.0;     // ±8 blocks vertical

    /**
     * Used as the speed and spread in m_6686_ when the snowball is aimed.
     */
    private static final float SNOWBALL_VELOCITY = 1.6F;
    private static final float SNOWBALL_INACCURACY = 1.0F;

    private static final float SOUND_VOLUME = 0.5F;
    private static final float SOUND_BASE_PITCH = 0.8F;
    /**
     * Pitch is 0.8 plus a random value in [0,1) times 0.4, so it falls in the range 0.8 to 1.2.
     */
    private static final float SOUND_PITCH_VARIANCE = 0.4F;

    /**
     * For example, a target 10 blocks away horizontally is aimed 10 * 0.2 = 2 blocks higher.
     */
    private static final double TRAJECTORY_HEIGHT_ADJUSTMENT = 0.2;  // Arc factor for snowball trajectory
    
    public SnowballBarrageEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // This method has no client-side check of its own. The server-level null check below stops
        // the client.
        if (!(entity instanceof Player player)) {
            return;
        }
        
        // Only check every few ticks
        if (entity.f_19797_ % TICK_INTERVAL != 0) {
            return;
        }
        
        // Server-side only
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // A null level means client side, and that ends the call before any search.
        if (serverLevel == null) {
            return;
        }
        
        // Find nearby Snow Golem familiars that belong to this player
        List<FamiliarSnowGolemEntity> familiars = MethodCreationFactory.findNearbyEntities(
            player, FamiliarSnowGolemEntity.class, FAMILIAR_SEARCH_RADIUS
        );
        
        // Filter to only include familiars owned by this player
        List<FamiliarSnowGolemEntity> ownedFamiliars = familiars.stream()
            .filter(familiar -> familiar.m_142480_() == player)
            .collect(Collectors.toList());
        
        // With no owned familiar nearby, nothing is thrown.
        if (ownedFamiliars.isEmpty()) {
            return;
        }
        
        // Use the first owned familiar found
        FamiliarSnowGolemEntity familiar = ownedFamiliars.get(0);
        
        // Find nearest hostile mob
        BlockPos familiarPos = familiar.m_142538_();

        // The search centres on the familiar, not the player. A mob must be within 8 blocks of the
        // familiar's Y, pass m_6084_, be an Enemy, have a target or pass m_5912_, and not be an
        // IFamiliarSummon.
        List<Mob> hostileMobs = MethodCreationFactory.findEntitiesAroundPos(serverLevel, familiarPos,
            Mob.class, TARGET_SEARCH_RADIUS_HORIZONTAL)
            .stream()
            .filter(mob -> Math.abs(mob.m_20186_() - familiar.m_20186_()) < TARGET_SEARCH_RADIUS_VERTICAL)  // Vertical check
            .filter(LivingEntity::m_6084_)
            .filter(mob -> mob instanceof Enemy)  // Only monsters, not tamed pets or golems fighting them
            .filter(mob -> mob.m_5448_() != null || mob.m_5912_())  // Has a target or is aggressive
            .filter(mob -> !(mob instanceof IFamiliarSummon))  // Exclude other familiars
            .collect(Collectors.toList());
        
        // If no mob passes every filter, the throw is skipped.
        if (hostileMobs.isEmpty()) {
            return;
        }
        
        // Target the closest hostile mob
        Mob target = hostileMobs.stream()
            .min(Comparator.comparingDouble(mob -> mob.m_20280_(familiar)))
            .orElse(null);
        
        if (target == null) {
            return;
        }
        
        // Create and shoot snowball
        Snowball snowball = new Snowball(familiar.f_19853_, familiar);
        
        // Mark snowball for extra damage
        snowball.getPersistentData().m_128350_("ExtraDamage", 1.0F);
        
        // Calculate trajectory to target
        double targetEyeY = target.m_20188_() - 1.1;
        // Horizontal deltas run from the familiar to the target. deltaY starts from the snowball's
        // own Y, aiming at 1.1 below the target's m_20188_().
        double deltaX = target.m_20185_() - familiar.m_20185_();
        double deltaY = targetEyeY - snowball.m_20186_();
        double deltaZ = target.m_20189_() - familiar.m_20189_();
        
        // Add some arc to the trajectory
        double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        // The lift grows linearly with horizontal distance, so far targets get a higher arc.
        double heightAdjustment = horizontalDistance * TRAJECTORY_HEIGHT_ADJUSTMENT;
        
        // The lift is added to the vertical part of the direction before the velocity and
        // inaccuracy are applied.
        snowball.m_6686_(deltaX, deltaY + heightAdjustment, deltaZ, 
                         SNOWBALL_VELOCITY, SNOWBALL_INACCURACY);
        
        // Play throw sound
        serverLevel.m_6263_(
            null,
            familiar.m_20185_(), 
            familiar.m_20186_(), 
            familiar.m_20189_(),
            SoundEvents.f_12479_,
            SoundSource.NEUTRAL,
            SOUND_VOLUME,
            SOUND_BASE_PITCH + familiar.m_21187_().nextFloat() * SOUND_PITCH_VARIANCE
        );
        
        // Spawn the snowball
        serverLevel.m_7967_(snowball);
    }
    
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Returns true for every duration and amplifier. Throws are rate-limited only by
        // TICK_INTERVAL.
        return true;
    }
    
    /**
     * Any snowball carrying the tag adds its stored value to the hurt amount. For example, 0.0
     * becomes 1.0.
     */
    @SubscribeEvent
    public static void onSnowballDamage(LivingHurtEvent event) {
        if (event.getSource().m_7640_() instanceof Snowball snowball) {
            // Snowballs without the tag are left unchanged.
            if (snowball.getPersistentData().m_128441_("ExtraDamage")) {
                float extraDamage = snowball.getPersistentData().m_128457_("ExtraDamage");
                event.setAmount(event.getAmount() + extraDamage);
            }
        }
    }
}
