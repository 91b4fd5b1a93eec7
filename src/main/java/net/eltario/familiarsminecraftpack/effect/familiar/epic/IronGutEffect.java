/*
 * Runs a two-state effect for players: inactive by default, and active for IRON_GUT_DURATION after
 * an eating event. The static handler checks the "ironGut" ability, that the finished item passes
 * m_41614_ and that the player already has FamiliarPanda.IRON_GUT, then calls activateIronGut,
 * which calls setState. While active, the state tables enable "saturation" and "armor", and the
 * per-call hook spawns scheduled particles and adds saturation on every 40th value of f_19797_.
 * The removal hook clears particle scheduling and resets the state to inactive.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.epic;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.epic.FamiliarPanda;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class IronGutEffect extends MobEffectFactory {
    private static final int INACTIVE_STATE = 0;
    private static final int ACTIVE_STATE = 1;
    /**
     * Passed as the duration to setState on activation; the removal hook passes 0L instead.
     */
    private static final int IRON_GUT_DURATION = 2400;
    private static final int ACTIVATION_PARTICLE_COUNT = 12;
    private static final int DEACTIVATION_PARTICLE_COUNT = 8;
    /**
     * processEnhancedSaturation runs only when f_19797_ is a multiple of this, for example at 40,
     * 80 and 120.
     */
    private static final int SATURATION_PROCESS_INTERVAL = 40;
    private static final float BONUS_SATURATION_AMOUNT = 1.0f;

    public IronGutEffect(MobEffectCategory category, int color, ResourceLocation icon, int particleColor) {
        super(category, color, icon, particleColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:iron_gut";
    }

    @Override
    public int getDefaultState() {
        return INACTIVE_STATE;
    }

    /**
     * Only the active state enables anything, and only the two named types; an unknown state falls
     * to the default branch and enables nothing.
     */
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        switch (state) {
            case ACTIVE_STATE:
                return effectType.equals("saturation") || effectType.equals("armor");
            case INACTIVE_STATE:
            default:
                return false;
        }
    }

    /**
     * effectCheck values 1 and 13 give amplifier 1 while active and 0 otherwise, and every other
     * value gives 0. baseAmplifier is never read, so the effect level does not change these
     * results.
     */
    @Override
    public int getAmplifierInState(int state, int effectCheck, int baseAmplifier) {
        switch (effectCheck) {
            case 1:
            case 13:
                return state == ACTIVE_STATE ? 1 : 0;
            default:
                return 0;
        }
    }

    /**
     * Calling this again while active calls setState again with the full duration. The particle
     * burst and sound need a server level, but the state change and the message happen even
     * without one.
     */
    public void activateIronGut(Player player) {
        setState(player, ACTIVE_STATE, IRON_GUT_DURATION);
        player.m_5661_(new TextComponent("\u00a76Iron Gut Activated! Saturation + Armor for 2 minutes"), true);
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(
                level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123748_,
                ACTIVATION_PARTICLE_COUNT
            );
            MethodCreationFactory.playSound(player, SoundEvents.f_12321_, 0.8f, 1.2f);
        }
    }

    /**
     * Reacts only to the change from active to inactive, with a burst and an ended message.
     * Activation gets no feedback here because activateIronGut produces its own. Nothing happens
     * when no server level is found.
     */
    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        if (newState == INACTIVE_STATE && oldState == ACTIVE_STATE) {
            EffectCreationFactory.createParticleExplosion(
                level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123762_,
                DEACTIVATION_PARTICLE_COUNT
            );
            player.m_5661_(new TextComponent("\u00a77Iron Gut effect ended"), true);
        }
    }

    /**
     * Non-players are ignored, and the ability check runs before super, so a failing check skips
     * the base class behaviour too. The state is read once and used by both blocks below.
     */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity instanceof Player player) {
            if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironGut")) return;
            super.m_6742_(entity, amplifier);
            
            int currentState = getCurrentState(player);
            if (currentState == ACTIVE_STATE && !MethodCreationFactory.isClientSide(player)) {
                int currentTick = player.f_19797_;
                
                if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123748_);
                    EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
                }
            }

            // Unlike the particle block, this has no client-side check, so it runs on whichever
            // side makes the call.
            if (currentState == ACTIVE_STATE && player.f_19797_ % SATURATION_PROCESS_INTERVAL == 0) {
                processEnhancedSaturation(player);
            }
        }
    }

    /**
     * Adds 1.0 to the value from m_38722_, capped at the value from m_38702_, and does nothing
     * when m_38702_ gives 0 or less. For example, 3.0 with a cap of 5.0 becomes 4.0, and 4.6
     * becomes 5.0.
     */
    private void processEnhancedSaturation(Player player) {
        FoodData foodData = player.m_36324_();

        if (foodData.m_38702_() > 0) {
            float currentSaturation = foodData.m_38722_();
            float maxSaturation = foodData.m_38702_();

            float newSaturation = Math.min(currentSaturation + BONUS_SATURATION_AMOUNT, maxSaturation);
            foodData.m_38717_(newSaturation);
        }
    }

    /**
     * Eating only switches an effect the player already carries to the active state; without
     * FamiliarPanda.IRON_GUT it returns. The cast expects the registered object to be this class,
     * and the player receives two messages: the one inside activateIronGut and the one below.
     */
    @SubscribeEvent
    public static void onPlayerEatFood(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironGut")) return;

        if (!event.getItem().m_41614_()) return;

        MobEffectInstance ironGutEffect = player.m_21124_(FamiliarPanda.IRON_GUT.get());
        if (ironGutEffect == null) return;

        IronGutEffect effect = (IronGutEffect) FamiliarPanda.IRON_GUT.get();
        effect.activateIronGut(player);

        MethodCreationFactory.displayPlayerMessage(player, "Iron Gut activated!", ChatFormatting.GOLD);
    }

    /**
     * Returns true for every duration and amplifier.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /**
     * For players, particle scheduling is cleared and the state is forced to inactive with
     * duration 0L before the base class removal runs.
     */
    @Override
    public void m_6386_(LivingEntity entity, AttributeMap attributeMap, int amplifier) {
        if (entity instanceof Player player) {
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
            setState(player, INACTIVE_STATE, 0L);
        }

        super.m_6386_(entity, attributeMap, amplifier);
    }
}
