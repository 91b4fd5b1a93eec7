/*
 * Summons a ring of spider minions when a player whose active familiar is familiar_spider_jockey
 * gets hurt. A static LivingHurtEvent handler runs at highest priority and passes through a chain
 * of gates: the victim must be a player, the familiar must match, the preemptive ability checks
 * must pass, and the cooldown must be clear. It then sets a 200-tick cooldown, calls m_146870_ on
 * every spider minion within 15 blocks, and spawns 3 to 12 new ones, more as health drops. The
 * effect instance itself only drives the server-side ambient particle cycle and clears it on
 * removal.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.SpiderMinionEntity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SpiderSwarmEffect extends MobEffectFactory {
    
    private static final String ABILITY_ID = "spiderSwarm";
    private static final String FAMILIAR_ID_STRING = "familiar_spider_jockey";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", FAMILIAR_ID_STRING);
    /**
     * Passed to CooldownFactory each time the swarm triggers. At the standard 20 ticks per second,
     * 200 ticks is 10 seconds.
     */
    private static final int COOLDOWN_TICKS = 200;
    
    //#region CONSTANTS
    private static final double SPAWN_RADIUS = 2.0;
    /**
     * Particles per burst, with one burst emitted at each spawned spider.
     */
    private static final int SPAWN_PARTICLE_COUNT = 12;
    private static final float SPAWN_SOUND_VOLUME = 0.7f;
    private static final float SPAWN_SOUND_PITCH = 1.4f;
    //#endregion

    public SpiderSwarmEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:spider_swarm";
    }
    
    @Override
    public int getDefaultState() {
        return 0;
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        super.m_6742_(pLivingEntity, pAmplifier);
        
        // Particles are spawned and scheduled only for server-side players.
        if (pLivingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int tickCount = player.f_19797_;
            
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), tickCount)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123757_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), tickCount);
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    // Summons a ring of spider minions when the player is hurt; fewer health means more spiders
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDamaged(LivingHurtEvent event) {
        // Non-player victims exit before any familiar data is looked up.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        ResourceLocation activeFamiliarId = FamiliarDataFactory.getActiveFamiliarId(player);
        // The null test comes first so equals is never called on a null id.
        if (activeFamiliarId == null || !activeFamiliarId.equals(FAMILIAR_ID)) {
            return;
        }

        // A failed check returns before the cooldown is touched, so a blocked trigger does not use
        // up the cooldown.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID)) {
            return;
        }

        if (CooldownFactory.isOnCooldown(player, ABILITY_ID)) {
            return;
        }

        // The cooldown is set before the old spiders are handled and before the server-level
        // check. If serverLevel turns out null below, the cooldown is still spent and the old
        // spiders have already been processed.
        CooldownFactory.setCooldown(player, ABILITY_ID, COOLDOWN_TICKS);

        // Every SpiderMinionEntity within 15.0 of the player gets m_146870_ before new ones are
        // made.
        List<SpiderMinionEntity> existingSpiders = MethodCreationFactory.findNearbyEntities(
                player, SpiderMinionEntity.class, 15.0
        );
        if (!existingSpiders.isEmpty()) {
            for (SpiderMinionEntity spider : existingSpiders) {
                spider.m_146870_();
            }
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        // The attacker is kept only when m_7639_() is a LivingEntity. Otherwise it stays null and
        // the new spiders get no target.
        LivingEntity attacker = null;
        if (event.getSource().m_7639_() instanceof LivingEntity) {
            attacker = (LivingEntity) event.getSource().m_7639_();
        }

        // Bands are exclusive at their upper bounds. With max health 20: 16 health gives 0.8, so 3
        // spiders. Exactly 15 gives 0.75, which is not above 0.75, so 6. 8 health gives 0.4, so 9.
        // 5 or less gives 12.
        float healthPercent = player.m_21223_() / player.m_21233_();
        int spiderCount;
        if (healthPercent > 0.75f) {
            spiderCount = 3;
        } else if (healthPercent > 0.5f) {
            spiderCount = 6;
        } else if (healthPercent > 0.25f) {
            spiderCount = 9;
        } else {
            spiderCount = 12;
        }

        for (int i = 0; i < spiderCount; i++) {
            // Spiders are spaced evenly around a circle of radius SPAWN_RADIUS. With 6 spiders the
            // step is 60°, so i=0 gives offset (2.0, 0) and i=1 gives (1.0, 1.732). Every point
            // sits 0.5 above the player's position.
            double angle = i * (2 * Math.PI / spiderCount);
            double offsetX = Math.cos(angle) * SPAWN_RADIUS;
            double offsetZ = Math.sin(angle) * SPAWN_RADIUS;
            
            Vec3 desiredSpawnPos = player.m_20182_().m_82520_(offsetX, 0.5, offsetZ);

            EntityType<SpiderMinionEntity> entityType = ModEntityTypes.SPIDER_MINION_ENTITY.get();
            SpiderMinionEntity spiderMinion = entityType.m_20615_(serverLevel);

            if (spiderMinion != null) {
                // The spider is placed at whatever findSafeSpawnLocation returns for this desired
                // point, with 3.0 and 5 as arguments. That position can differ from the ring
                // point.
                Vec3 safeSpawnPos = spiderMinion.findSafeSpawnLocation(player, desiredSpawnPos, 3.0, 5);
                spiderMinion.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);

                // Summon setup and targeting both finish before serverLevel.m_7967_ is called with
                // the spider.
                spiderMinion.initializeSummon(player);

                if (attacker != null) {
                    spiderMinion.m_6710_(attacker);
                }

                serverLevel.m_7967_(spiderMinion);

                // The burst is centred 0.3 above the spider's final position, so it follows any
                // move made by findSafeSpawnLocation.
                EffectCreationFactory.createParticleExplosion(serverLevel, spiderMinion.m_20182_().m_82520_(0, 0.3, 0), 
                        ParticleTypes.f_123753_, SPAWN_PARTICLE_COUNT);
            }
        }

        // The sound plays once per trigger after the loop. It plays even if m_20615_ returned null
        // for every spider.
        MethodCreationFactory.playSound(
                player,
                SoundEvents.f_12432_,
                SPAWN_SOUND_VOLUME,
                SPAWN_SOUND_PITCH
        );
    }

    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Clears the particle schedule for players before the parent's removal logic.
        if (pLivingEntity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }
}
