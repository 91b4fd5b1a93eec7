/*
 * Defines a mob effect registered as familiarsminecraftpack:fortune_of_the_depths. It asks the
 * MobEffectFactory base for one fishing-rod enchantment and adds visuals on top. On the server,
 * m_6742_ spawns ambient particles around an affected player, paced by a schedule keyed by the
 * player's UUID, and m_6386_ passes the same UUID to the cleanup call. A static handler on the
 * Forge event bus reacts to each ItemFishedEvent with particle bursts, a helix and two sounds at
 * the hook. It does this only for players that have the registered effect and pass the
 * fortuneOfTheDepths ability check.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.rare;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.rare.FamiliarTropicalFish;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FortuneOfTheDepthsEffect extends MobEffectFactory {

    public FortuneOfTheDepthsEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:fortune_of_the_depths";
    }

    @Override
    protected Map<Enchantment, Integer> getFishingRodEnchantments() {
        // A new map is built on every call, so a caller that edits it cannot change later results;
        // the level stays at 2 whatever the amplifier.
        Map<Enchantment, Integer> enchantments = new HashMap<>();
        enchantments.put(Enchantments.f_44953_, 2);
        return enchantments;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (entity instanceof Player player) {
            // Particles run on the server only; a client-side call returns here after the base
            // class has already run.
            if (MethodCreationFactory.isClientSide(player)) return;
            
            // A false result from the ability gate ends the call before any particle work, so the
            // schedule is left untouched.
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fortuneOfTheDepths")) return;
            
            UUID playerUuid = player.m_142081_();
            int currentTick = player.f_19797_;
            // Spawning and rescheduling go together: scheduleNextEnvironmentalParticle is called
            // only after a spawn, with the same UUID and tick that were tested.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(playerUuid, currentTick)) {
                EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123816_);
                EffectCreationFactory.scheduleNextEnvironmentalParticle(playerUuid, currentTick);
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

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onFishing(ItemFishedEvent event) {
        Player player = event.getPlayer();

        // The event fires for every player who fishes, so the handler first drops anyone for whom
        // m_21023_ is false with the effect held by FamiliarTropicalFish.
        if (!player.m_21023_(FamiliarTropicalFish.FORTUNE_OF_THE_DEPTHS_EFFECT.get())) return;

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fortuneOfTheDepths")) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // getServerLevel can yield null, and the handler then plays no particles or sounds.
        if (serverLevel == null) return;

        FishingHook hook = event.getHookEntity();
        Vec3 hookPos = hook.m_20182_();

        // The visuals stack in order: a 25-particle burst at the hook, a helix around the (0, 1,
        // 0) direction, then a 10-particle burst at the hook shifted by (0, 0.5, 0).
        EffectCreationFactory.createParticleExplosion(serverLevel, hookPos, ParticleTypes.f_123769_, 25);
        EffectCreationFactory.createHelixParticles(serverLevel, hookPos, new Vec3(0, 1, 0), ParticleTypes.f_123795_, 2.0f, 0.5f, 2, 10);
        EffectCreationFactory.createParticleExplosion(serverLevel, hookPos.m_82520_(0, 0.5, 0), ParticleTypes.f_123774_, 10);
        // Both sounds play at the hook position with a null first argument. The first uses volume
        // 0.6 and pitch 1.0, the second is quieter at 0.3 and higher at 1.5.
        serverLevel.m_6263_(null, hookPos.f_82479_, hookPos.f_82480_, hookPos.f_82481_, SoundEvents.f_12278_, SoundSource.PLAYERS, 0.6f, 1.0f);
        serverLevel.m_6263_(null, hookPos.f_82479_, hookPos.f_82480_, hookPos.f_82481_, SoundEvents.f_11768_, SoundSource.PLAYERS, 0.3f, 1.5f);
    }
}
