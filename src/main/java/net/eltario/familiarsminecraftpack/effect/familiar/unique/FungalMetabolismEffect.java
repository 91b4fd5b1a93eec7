/*
 * Moves a player between three numbered states that decide which bonus effects and amplifiers the
 * superclass grants: 0 gives none, 1 gives health and resistance, and 2 adds regeneration. On the
 * server, m_6742_ re-checks nearby blocks whenever currentTick is a multiple of 20, moving the
 * player between states 0 and 1 but never out of state 2. The static event handler
 * onFoodConsumption puts a player who has this effect into state 2 and adds extra food.
 * onStateChanged works out the proximity state again when a change leaves state 2. Poison
 * resistance is always on.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.unique;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;
import net.eltario.familiarsminecraftpack.familiars.database.unique.FamiliarBrownMooshroom;

/**
 * A dynamic player effect that changes behavior based on proximity to mushroom blocks.
 *
 * Features:
 * State 0: Normal (no mushroom nearby)
 * State 1: Near mushroom blocks - includes Health Boost and Resistance
 * State 2: After eating any food - includes Regeneration, Health Boost, and Resistance for 5 seconds,
 * after which the state follows mushroom proximity again.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FungalMetabolismEffect extends MobEffectFactory {

    /**
     * These numbers are exchanged with the superclass through setState and getCurrentState, and
     * they are matched in the hasEffectInState and getAmplifierInState switches, so their values
     * must stay in step.
     */
    private static final int NORMAL_STATE = 0;
    private static final int MUSHROOM_STATE = 1;
    private static final int REGENERATING_STATE = 2;

    private static final double MUSHROOM_DETECTION_RADIUS = 3.0;
    private static final int ADDITIONAL_HUNGER_RESTORATION = 2;  // 1 extra drumstick = 2 hunger points
    private static final float ADDITIONAL_SATURATION = 3.0f;
    /**
     * 5 * 20 = 100, passed to setState as the third argument when a player finishes eating;
     * proximity updates pass 0 there instead.
     */
    private static final int REGENERATION_DURATION = 5 * 20;


    private static final int TRANSFORMATION_PARTICLE_COUNT = 6;
    private static final float TRANSFORMATION_PARTICLE_SPREAD = 0.4f;
    /**
     * Volume and pitch of the sound played together with the food-triggered particles.
     */
    private static final float TRANSFORMATION_SOUND_VOLUME = 0.4f;
    private static final float TRANSFORMATION_SOUND_PITCH = 1.3f;

    public FungalMetabolismEffect(MobEffectCategory category, int color, ResourceLocation iconTexture, int iconColor) {
        super(category, color, iconTexture, iconColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:fungal_metabolism";
    }

    @Override
    protected boolean hasPoisonResistance() {
        return true;
    }
    
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // Matching uses exact strings. State 0 and any unknown state grant nothing, and state 2 is
        // state 1 plus "regeneration".
        return switch (state) {
            case MUSHROOM_STATE -> effectType.equals("health") || effectType.equals("resistance");
            case REGENERATING_STATE -> effectType.equals("health") || effectType.equals("resistance") || effectType.equals("regeneration");
            default -> false;
        };
    }
    
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        // Switches on the effect-type code, not on the state: code 0 gets 1 in states 1 and 2,
        // code 11 gets 1 only in state 2, and code 3 and every other code get 0. The global
        // amplifier is ignored.
        return switch (effectType) {
            case 0 -> (state == MUSHROOM_STATE || state == REGENERATING_STATE) ? 1 : 0;
            case 11 -> (state == REGENERATING_STATE) ? 1 : 0;
            case 3 -> 0;
            default -> 0;
        };
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        
        if (!(entity instanceof Player player) || MethodCreationFactory.isClientSide(player)) {
            return;
        }
        
        int currentTick = player.f_19797_;
        if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), currentTick)) {
            EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123757_);
            EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), currentTick);
        }
        
        // Proximity is checked only when currentTick is a multiple of 20, because each check reads
        // 245 block positions; for example, 40 and 60 check, while 41 to 59 do not.
        if (currentTick % 20 == 0) {
            boolean nearMushrooms = isNearMushroomBlocks(player);
            int currentState = getCurrentState(player);
            
            // State 2 is left alone here so proximity never cuts it short; leaving it is handled
            // through onStateChanged.
            if (currentState != REGENERATING_STATE) {
                int targetState = nearMushrooms ? MUSHROOM_STATE : NORMAL_STATE;
                // setState is called only on a real change, with 0 as its third argument.
                if (currentState != targetState) {
                    setState(player, targetState, 0);
                }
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


    /**
     * Scans a 7 by 5 by 7 box of 245 positions around m_142538_(), with x and z offsets from -3 to
     * 3 and y offsets from -2 to 2, and returns on the first match.
     */
    private boolean isNearMushroomBlocks(Player player) {
        BlockPos playerPos = player.m_142538_();
        for (int x = -3; x <= 3; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -3; z <= 3; z++) {
                    BlockPos checkPos = playerPos.m_142082_(x, y, z);
                    BlockState blockState = player.f_19853_.m_8055_(checkPos);
                    Block block = blockState.m_60734_();
                    // Any MushroomBlock subclass matches, as do three specific blocks compared by
                    // identity.
                    if (block instanceof MushroomBlock ||
                            block == Blocks.f_50195_ ||
                            block == Blocks.f_50072_ ||
                            block == Blocks.f_50073_) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void onStateChanged(Player player, int oldState, int newState) {
        // Only changes that leave state 2 are acted on. The new state is replaced by whichever of
        // 0 or 1 the block scan picks, and left as it is if it already matches.
        if (oldState == REGENERATING_STATE && newState != REGENERATING_STATE) {
            boolean nearMushrooms = isNearMushroomBlocks(player);
            int targetState = nearMushrooms ? MUSHROOM_STATE : NORMAL_STATE;
            if (newState != targetState) {
                setState(player, targetState, 0);
            }
        }
    }

    @SubscribeEvent
    public static void onFoodConsumption(LivingEntityUseItemEvent.Finish event) {
        // The handler is static and registered through the class-level subscriber annotation, so
        // it works on the registered FUNGAL_METABOLISM instance rather than on this.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!player.m_21023_(FamiliarBrownMooshroom.FUNGAL_METABOLISM.get())) return;

        ItemStack consumedItem = event.getItem();
        // Items for which m_41614_ is false stop here, before any food bonus or state change.
        if (!consumedItem.m_41614_()) return;

        // Adds 2 and 3.0 on top of whatever the item itself provides.
        player.m_36324_().m_38707_(ADDITIONAL_HUNGER_RESTORATION, ADDITIONAL_SATURATION);

        // The cast assumes FUNGAL_METABOLISM holds a FungalMetabolismEffect; any other type throws
        // ClassCastException here.
        FungalMetabolismEffect effect = (FungalMetabolismEffect) FamiliarBrownMooshroom.FUNGAL_METABOLISM.get();
        // Enters state 2 even if the player is already in it, passing 100 as the third argument.
        effect.setState(player, REGENERATING_STATE, REGENERATION_DURATION);

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // Particles and sound need a ServerLevel. If getServerLevel returns null, the food bonus
        // and state change still apply.
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0, 1.0, 0),
                    ParticleTypes.f_123748_, TRANSFORMATION_PARTICLE_COUNT);
            
            EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123757_, 1.5f, 4, 0.2);
            
            MethodCreationFactory.playSound(player, SoundEvents.f_12321_, TRANSFORMATION_SOUND_VOLUME, TRANSFORMATION_SOUND_PITCH);
        }
    }
}
