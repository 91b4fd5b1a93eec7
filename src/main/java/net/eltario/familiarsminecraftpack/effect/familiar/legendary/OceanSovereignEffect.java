/*
 * Configures a mob effect on MobEffectFactory with the swim-speed hook fixed at amplifier 1 and
 * water breathing enabled. On the server, each m_6742_ call for a player strips
 * MobEffects.f_19599_ from that player if it is present. A stripped effect is answered with a
 * small particle puff and a quiet sound. The same call also spawns ambient particles on
 * EffectCreationFactory's shared per-UUID schedule, and m_6386_ clears that schedule.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.legendary;

import java.util.UUID;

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
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class OceanSovereignEffect extends MobEffectFactory {

    public OceanSovereignEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int textColor) {
        super(category, color, iconTexture, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:ocean_sovereign";
    }

    @Override
    protected boolean hasSwimSpeed() {
        return true;
    }

    @Override
    protected boolean hasWaterBreathing() {
        return true;
    }

    @Override
    protected int getSwimSpeedAmplifier(int baseAmplifier) {
        // The base amplifier is ignored, so swim speed is always 1.
        return 1;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The base tick runs for every entity, including on the client; the player logic below
        // returns early on the client side.
        super.m_6742_(entity, amplifier);

        if (entity instanceof Player player) {
            if (MethodCreationFactory.isClientSide(player)) return;

            // This runs on every server tick with no interval, so a newly applied f_19599_ is
            // removed on the next call.
            processMiningFatigueImmunity(player);

            UUID playerUUID = player.m_142081_();
            int currentTick = player.f_19797_;

            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUUID, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123775_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUUID, currentTick);
            }
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    private void processMiningFatigueImmunity(Player player) {
        // m_21124_ gives null when the effect is absent, and then nothing happens at all,
        // including no feedback.
        MobEffectInstance miningFatigue = player.m_21124_(MobEffects.f_19599_);

        if (miningFatigue != null) {
            player.m_21195_(MobEffects.f_19599_);

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Three particles at the player's coordinates with 1 added to m_20186_(), using
                // spread 0.3 and speed 0.02; they are skipped, along with the sound, when there is
                // no server level.
                serverLevel.m_8767_(
                        ParticleTypes.f_123775_,
                        player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                        3, 0.3, 0.3, 0.3, 0.02
                );

                MethodCreationFactory.playSound(player, SoundEvents.f_11768_, 0.3f, 1.5f);
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            // Clears the per-UUID particle schedule before the base removal logic.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(entity, attributeMap, amplifier);
    }
}
