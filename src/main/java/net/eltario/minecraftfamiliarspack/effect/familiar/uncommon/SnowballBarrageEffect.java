/*
 * While a player has this effect, a snow golem familiar they own throws snowballs at the nearest
 * living monster around it. The effect ticks constantly, and every fifth player tick the server
 * finds the first nearby golem owned by the player and gathers monsters around the golem's block
 * position. Monsters that are less than 8 blocks away vertically stay in the list, and the closest
 * of them by squared distance becomes the target. The golem then aims, plays a throw sound and
 * spawns the snowball. No state is kept between ticks.
 */
package net.eltario.minecraftfamiliarspack.effect.familiar.uncommon;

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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.minecraftfamiliarspack.entity.custom.familiars.FamiliarSnowGolemEntity;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class SnowballBarrageEffect extends BaseEmptyEffect {
    private static final int TICK_INTERVAL = 5;
    private static final double FAMILIAR_SEARCH_RADIUS = 8.0;
    private static final double TARGET_SEARCH_RADIUS_HORIZONTAL = 16.0;
    private static final double TARGET_SEARCH_RADIUS_VERTICAL = 8.0;
    private static final float SNOWBALL_VELOCITY = 1.6F;
    private static final float SNOWBALL_INACCURACY = 1.0F;
    private static final float SOUND_VOLUME = 0.5F;
    private static final float SOUND_BASE_PITCH = 0.8F;
    private static final float SOUND_PITCH_VARIANCE = 0.4F;
    private static final double TRAJECTORY_HEIGHT_ADJUSTMENT = 0.2;

    public SnowballBarrageEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            // The effect ticks every tick, so this gate limits throw attempts to at most 4 per
            // second.
            if (entity.f_19797_ % TICK_INTERVAL != 0) return;

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel == null) return;

            // The owner is compared by reference, so golems belonging to other players within 8
            // blocks are ignored.
            List<FamiliarSnowGolemEntity> familiars = MethodCreationFactory.findNearbyEntities(player, FamiliarSnowGolemEntity.class, FAMILIAR_SEARCH_RADIUS)
                    .stream()
                    .filter(golem -> golem.m_142480_() == player)
                    .collect(Collectors.toList());

            if (familiars.isEmpty()) return;
            // Takes the first golem in the helper's order, not the nearest, so only one golem
            // throws per attempt.
            FamiliarSnowGolemEntity familiar = familiars.get(0);

            BlockPos familiarPos = familiar.m_142538_();
            // A golem at y=64 keeps a monster at y=71.5 (7.5 apart) but drops one at y=72, because
            // 8 is not less than 8. Dead or dying mobs are also removed.
            List<Monster> hostileMobs = MethodCreationFactory.findEntitiesAroundPos(serverLevel, familiarPos, Monster.class, TARGET_SEARCH_RADIUS_HORIZONTAL)
                    .stream()
                    .filter(monster -> Math.abs(monster.m_20186_() - familiar.m_20186_()) < TARGET_SEARCH_RADIUS_VERTICAL)
                    .filter(LivingEntity::m_6084_)
                    .collect(Collectors.toList());

            if (hostileMobs.isEmpty()) return;
            // Squared distance gives the same ordering as true distance without a square root.
            Monster target = hostileMobs.stream()
                    .min(Comparator.comparingDouble(monster -> monster.m_20280_(familiar)))
                    .orElse(null);
            if (target == null) return;

            // The snowball starts at the golem with the golem as owner, and deltaY is measured
            // from the snowball's own starting height.
            Snowball snowball = new Snowball(familiar.f_19853_, familiar);
            double targetEyeY = target.m_20188_() - 1.1;
            double deltaX = target.m_20185_() - familiar.m_20185_();
            double deltaY = targetEyeY - snowball.m_20186_();
            double deltaZ = target.m_20189_() - familiar.m_20189_();

            double horizontalDistance = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
            // Raises the aim by 0.2 per block of horizontal distance, so a target 10 blocks away
            // adds 2.0 to the vertical component. This tilts longer throws upward to offset their
            // fall.
            double heightAdjustment = horizontalDistance * TRAJECTORY_HEIGHT_ADJUSTMENT;

            // The vector sets only the direction. The speed comes from 1.6, and 1.0 adds random
            // spread.
            snowball.m_6686_(deltaX, deltaY + heightAdjustment, deltaZ, SNOWBALL_VELOCITY, SNOWBALL_INACCURACY);
            // The pitch falls between 0.8 and 1.2 and uses the golem's own random source.
            serverLevel.m_6263_(null, familiar.m_20185_(), familiar.m_20186_(), familiar.m_20189_(),
                    SoundEvents.f_12479_, SoundSource.NEUTRAL, SOUND_VOLUME, SOUND_BASE_PITCH + (familiar.m_21187_().nextFloat() * SOUND_PITCH_VARIANCE));
            // The snowball is added to the world last, so it enters already aimed and moving.
            serverLevel.m_7967_(snowball);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Always true; the throttling is done by the tick-count check at the start of the effect
        // tick.
        return true;
    }
}
