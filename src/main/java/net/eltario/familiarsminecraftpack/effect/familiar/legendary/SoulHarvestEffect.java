/*
 * Heals nearby players when a non-player mob that carries MobEffects.f_19615_ dies, and gives
 * ambient particles to players holding the effect. The static LivingDeathEvent handler runs for
 * every death in the world. It finds players in a box around the dead mob and keeps those that
 * pass FamiliarDataFactory's "soulHarvest" check and hold this effect, found by its registry name.
 * Each of them regains up to HEALING_AMOUNT health, capped at max health, and gets particle and
 * sound feedback. m_6742_ handles only the per-UUID ambient particle schedule, which m_6386_
 * clears.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class SoulHarvestEffect extends MobEffectFactory {

    /**
     * Used to inflate the dead mob's bounding box by 6 in each direction, so the search area is a
     * box and not a sphere.
     */
    private static final double HARVEST_RADIUS = 6.0;
    private static final float HEALING_AMOUNT = 6.0f;

    public SoulHarvestEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:soul_harvest";
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        // Ambient particles are limited to server-side players.
        if (entity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int currentTick = player.f_19797_;

            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123745_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        // Returns when the dead entity's level has its f_46443_ flag set.
        if (event.getEntity().f_19853_.f_46443_) return;
        if (event.getEntity() instanceof Player) return;

        LivingEntity deadEntity = event.getEntityLiving();
        // The effect that matters here is one on the dead mob, not on the player, so mobs without
        // f_19615_ heal no one.
        if (!deadEntity.m_21023_(MobEffects.f_19615_)) return;

        deadEntity.f_19853_.m_45976_(Player.class, deadEntity.m_142469_().m_82400_(HARVEST_RADIUS))
                .stream()
                .filter(player -> FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "soulHarvest"))
                .filter(player -> hasEffectByName(player, "familiarsminecraftpack:soul_harvest"))
                .forEach(player -> {
                    float currentHealth = player.m_21223_();
                    float maxHealth = player.m_21233_();
                    // Capped at max health; for example 16 health with a max of 20 gives min(22,
                    // 20) = 20, so a player near full gains less than 6.
                    float newHealth = Math.min(currentHealth + HEALING_AMOUNT, maxHealth);

                    player.m_21153_(newHealth);

                    // Particles need a server level, but the sound below plays even when none is
                    // found.
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                                player.m_20182_().m_82520_(0, 1, 0),
                                ParticleTypes.f_123746_,
                                5);

                        EffectCreationFactory.createParticleRing(serverLevel,
                                player.m_20182_().m_82520_(0, 0.5, 0),
                                ParticleTypes.f_123745_,
                                1.0f, 3, 0.2);
                    }

                    MethodCreationFactory.playSound(player, SoundEvents.f_12404_, 0.3f, 1.2f);
                });
    }

    private static boolean hasEffectByName(Player player, String effectName) {
        // Effects whose registry name is null are skipped rather than dereferenced, and the first
        // effect whose name string matches ends the search.
        return player.m_21220_().stream()
                .anyMatch(effect -> effect.m_19544_().getRegistryName() != null &&
                        effect.m_19544_().getRegistryName().toString().equals(effectName));
    }
}
