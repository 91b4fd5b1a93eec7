/*
 * Defines the Epic fox familiar. register() posts a RegisterFamiliarEvent and hands the class to
 * FamiliarMetadataRegistration. foxSpirit counts kills under the key "foxSpirit". Once the highest
 * progress reaches 20, a fox child bred by the player is queued for transformation through
 * RitualCreationUtil. worldWalker resets the "worldWalker" quest on any damage that passes its
 * checks. berryDash sends a dash vector to the client, and berryDashVisual, linked to it as its
 * primed ability, keeps the BERRY_DASH effect present only while berryDash is off cooldown.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;
import static net.eltario.factory.CooldownFactory.isOnCooldown;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createExpandingWave;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_ResetQuestProgress;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.playSound;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.StealthInstinctEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;
import net.eltario.minecraftfamiliarspack.network.ModNetworking;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.DashSyncPacket;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarFox {


    // ===============================================================
    //                         FAMILIAR SETUP
    // ===============================================================
    /**
     * Represents an Epic-tier familiar
     * */

    public static final RegistryObject<MobEffect> STEALTH_INSTINCT =
            ModEffects.MOB_EFFECTS.register("stealth_instinct",
                    () -> new StealthInstinctEffect(
                            MobEffectCategory.BENEFICIAL,
                            9109504,
                            9109504));

    /**
     * COLOR_BERRY_DASH is a compile-time constant, so the forward reference inside this lambda
     * compiles.
     */
    public static final RegistryObject<MobEffect> BERRY_DASH =
            ModEffects.MOB_EFFECTS.register("berry_dash",
                    () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, FamiliarFox.COLOR_BERRY_DASH,
                            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/berry_dash.png"), FamiliarFox.COLOR_BERRY_DASH));

    // Registrierungsmethode
    public static void register() {
        // The ID literal here must stay equal to FAMILIAR_ID, because FAMILIAR_ID is what
        // foxSpiritComplete passes to the ritual transform.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Registriere das Familiar
        bus.post(new RegisterFamiliarEvent(
                // Eindeutige ID des Familiars
                new ResourceLocation("minecraftfamiliarspack", "familiar_fox"),
                
                // Entity
                ModEntityTypes.FAMILIAR_FOX_ENTITY,
                
                // Anzeigename
                "Vixen The Fox Spirit",
                FamiliarRarity.EPIC,
                
                30f,
                
                25,
                
                "Minecraft Pack",
                
                // Liste von Texturen
                List.of(
                    new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_fox.png"),
                        new ResourceLocation("minecraft", "textures/entity/fox/snow_fox.png")
                        ),
                
                // Übersetzungskey für Beschreibung
                "familiar.minecraftfamiliarspack.FamiliarFox.description"
        ));
        
        // Metadaten scannen
        FamiliarMetadataRegistration.registerBothTypes(FamiliarFox.class);
    }

    // Familiar Constants
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_fox");
    /**
     * Handed unchanged, {Name} included, to checkProgressAndtransformInteractedEntity.
     */
    private static final String CUSTOM_MESSAGE = "The wild spirit awakens. {Name} emerges to guide your path.";
    private static final int QUEST_PARTICLE_COUNT = 12;
    private static final float QUEST_SOUND_VOLUME = 0.8f;
    private static final float QUEST_SOUND_PITCH = 1.0f;
    /**
     * Milliseconds to wait before the transform: 3000 is a three-second pause.
     */
    private static final int TRANSFORMATION_DELAY = 3000;

    // Stealth Instinct Effect
    private static final String STEALTH_INSTINCT_STRING = "Stealth Instinct";
    /**
     * Must equal the literal 9109504 written twice in the STEALTH_INSTINCT registration. The
     * annotation uses this constant while the effect itself uses the literal.
     */
    private static final int COLOR_STEALTH_INSTINCT = 9109504;
    /**
     * Integer.MAX_VALUE is the duration handed to applyPotionEffect for Stealth Instinct.
     */
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;

    // Movement Tracker Quest
    private static final String WORLD_WALKER_STRING = "Blocks Traveled";
    private static final int COLOR_MOVEMENT = 0xFF4500;
    /**
     * Key used by worldWalker both for its gate and for the reset. It matches the method name.
     */
    private static final String WORLD_WALKER_QUEST = "worldWalker";
    private static final int MOVEMENT_TARGET = 1000;
    private static final int RESET_PARTICLE_COUNT = 8;

    // Berry Dash Ability
    private static final String BERRY_DASH_STRING = "Berry Dash";
    private static final int COLOR_BERRY_DASH = 0xFFA500;
    private static final int DASH_COOLDOWN = 100;
    /**
     * Multiplier applied through m_82490_ to the look direction before the vector is sent to the
     * client.
     */
    private static final double DASH_STRENGTH = 2.0;
    private static final float DASH_SOUND_VOLUME = 1.0f;
    private static final float DASH_SOUND_PITCH = 1.0f;
    private static final int DASH_PARTICLE_COUNT = 15;

    // Fox Spirit Quest
    private static final String FOX_SPIRIT_STRING = "Fox kills";
    private static final int COLOR_FOX_SPIRIT = 0xFFA07A;
    /**
     * Serves both as the cap for zTRACKER_NoCompletion and as the threshold for breeding
     * completion. For example, 19 kills do not allow the ritual, while 20 or more do.
     */
    private static final int FOX_KILLS_TARGET = 20;
    /**
     * Shared by foxSpirit, foxSpiritComplete, getHighestQuestProgress and the ritual transform.
     */
    private static final String QUEST_NAME = "foxSpirit";

    // ===============================================================
    //                           GUIDE
    // ===============================================================
    /**
     * Quest: tracks fox kills
     * */
    @QuestCategory(
            value = "multiQuest",
            titleColor = COLOR_FOX_SPIRIT
    )
    @QuestProgress(
            targetInt = FOX_KILLS_TARGET,
            currentInt = 0,
            targetString = FOX_SPIRIT_STRING
    )
    @SubscribeEvent
    public static void foxSpirit(LivingDeathEvent event) {
        // Deaths not credited to a Player by m_7639_(), including a null result, return here.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }
        
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Any death of type EntityType.f_20452_ counts. Unlike the axolotl quest, there is no
        // location or item condition.
        if (event.getEntityLiving().m_6095_() != EntityType.f_20452_) {
            return;
        }
        
        // Adds 1 toward FOX_KILLS_TARGET. The transformation is left to foxSpiritComplete.
        boolean progressUpdated = zTRACKER_NoCompletion(player, QUEST_NAME, 1, FOX_KILLS_TARGET);
        
        // Effects play only when the tracker reports an update and a server level is available.
        if (progressUpdated) {
            var serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                createParticleExplosion(serverLevel, event.getEntityLiving().m_20182_(), ParticleTypes.f_123746_, QUEST_PARTICLE_COUNT);
                playSound(player, SoundEvents.f_11948_, 0.5f, 0.8f);
            }
        }
    }
    
    /**
     * Handles quest completion - breeding foxes once the kill target is reached
     * - Transforms the baby fox into the familiar after a delay
     * */
    @SubscribeEvent
    public static void foxSpiritComplete(BabyEntitySpawnEvent event) {
        // Only children that are Fox instances continue. foxBaby stays bound for the queued task.
        if (!(event.getChild() instanceof Fox foxBaby)) {
            return;
        }
        
        Player player = event.getCausedByPlayer();
        // Returns when the event has no causing player, so breeding without one never completes
        // the quest.
        if (player == null) {
            return;
        }
        
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }
        
        // Completion uses the highest stored progress, so any value of 20 or more is enough.
        int currentProgress = getHighestQuestProgress(player, QUEST_NAME);
        if (currentProgress >= FOX_KILLS_TARGET) {
            // The ritual is queued only when no "RitualFox" record exists for this player.
            var ritualRecord = RitualEntityHelper.getRitualEntityUUID(player, "RitualFox");
            if (ritualRecord == null) {
                var serverLevel = getServerLevel(player);
                if (serverLevel != null) {
                    // The TickTask gets 3000 / 50 = 60. The lambda captures foxBaby, so the
                    // transform targets this same child entity rather than searching again.
                    serverLevel.m_142572_().m_6937_(new TickTask(TRANSFORMATION_DELAY / 50, () -> {
                        
                        createExpandingWave(serverLevel, foxBaby.m_20182_(), ParticleTypes.f_123750_, 
                                          0.5f, 2.0f, 8, 0.1f);
                        playSound(player, SoundEvents.f_11950_, QUEST_SOUND_VOLUME, 1.0f);
                        
                        // Quest name, target and ritual key are passed again, so the helper works
                        // with the state as it stands when the task runs.
                        RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, foxBaby, QUEST_NAME,
                                                         FOX_KILLS_TARGET, "RitualFox", 
                                                         FAMILIAR_ID, ParticleTypes.f_123750_,
                                                         SoundEvents.f_11950_, CUSTOM_MESSAGE);
                    }));
                }
            }
        }
    }
    
    /**
     * Stealth Instinct ability
     * - Uses minecraftfamiliarspack:stealth_instinct potion effect
     * */
    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:stealth_instinct",
            amplifier = EFFECT_AMPLIFIER
    )
    @AbilityFormat(
            targetString = STEALTH_INSTINCT_STRING,
            color = COLOR_STEALTH_INSTINCT
    )
    public static void stealthInstinct(Player player) {
        // The ability key matches the method name. Nothing is applied unless
        // zInitializePreemptiveAbilityChecks returns true.
        if (!zInitializePreemptiveAbilityChecks(player, "stealthInstinct")) {
            return;
        }

        // STEALTH_INSTINCT.get() needs the effect to be registered. It is applied with
        // Integer.MAX_VALUE duration and amplifier 0.
        applyPotionEffect(player, STEALTH_INSTINCT.get(), EFFECT_DURATION, EFFECT_AMPLIFIER, false, true);
    }

    // ===============================================================
    //                     MOVEMENT TRACKER QUEST
    // ===============================================================
    
    /**
     * Movement Tracker Quest: Tracks blocks traveled
     * 
     * Progress resets when player takes damage
     * */
    @QuestCategory(
            value = "movementQuest", 
            titleColor = COLOR_MOVEMENT
    )
    @QuestProgress(
            targetString = WORLD_WALKER_STRING,
            targetInt = MOVEMENT_TARGET,
            currentInt = 0
    )
    @SubscribeEvent
    public static void worldWalker(LivingDamageEvent event) {
        // Only damage to a Player counts. Damage dealt by a player to others is ignored.
        if (!(event.getEntityLiving() instanceof Player player)) {
            return;
        }
        
        if (!zInitializePreemptiveQuestChecks(player, WORLD_WALKER_QUEST)) {
            return;
        }
        
        // Any damage event that passes the gate clears the quest, whatever the amount. For
        // example, 0.5 damage after 999 blocks resets it the same as a large hit.
        zTRACKER_ResetQuestProgress(player, WORLD_WALKER_QUEST, FAMILIAR_ID);
        
        var serverLevel = getServerLevel(player);
        if (serverLevel != null) {
            // The particles play on every reset that reaches this point with a server level, even
            // if progress was already empty.
            createParticleExplosion(serverLevel, player.m_20182_(), ParticleTypes.f_123792_, RESET_PARTICLE_COUNT);
        }
    }
    // ===============================================================
    //                        HOTKEY ABILITIES
    // ===============================================================

    /**
     * Berry Dash ability
     * - Hotkey ability
     * - Sends the dash vector to the client
     * - Creates visual effect when activated
     * - Shows effect while ready
     * */
    @AbilityCategory(
            value = "hotkey",
            cooldown = DASH_COOLDOWN
    )
    @LinkedAbilities(
            primed = "berryDashVisual"
    )
    @AbilityFormat(
            targetString = BERRY_DASH_STRING,
            color = COLOR_BERRY_DASH
    )
    public static void berryDash(Player player) {
        // The gate key "berryDash" is also the key that berryDashVisual checks, so both methods
        // stay tied to the same ability.
        if (!zInitializePreemptiveAbilityChecks(player, "berryDash")) {
            return;
        }

        var serverLevel = getServerLevel(player);
        // Returning here skips the packet as well as the effects. Nothing happens without a server
        // level.
        if (serverLevel == null) {
            return;
        }

        // The dash vector is the result of m_82541_() on m_20154_(), scaled by DASH_STRENGTH.
        Vec3 lookDirection = player.m_20154_().m_82541_();
        Vec3 dashVector = lookDirection.m_82490_(DASH_STRENGTH);

        // The packet goes only to this player, and only when it is a ServerPlayer. The particles
        // and sound below run either way.
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetworking.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new DashSyncPacket(dashVector.f_82479_, dashVector.f_82480_, dashVector.f_82481_)
            );
        }

        createParticleExplosion(serverLevel, player.m_20182_(), ParticleTypes.f_123766_, DASH_PARTICLE_COUNT);
        playSound(player, SoundEvents.f_12317_, DASH_SOUND_VOLUME, DASH_SOUND_PITCH);
    }

    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:berry_dash",
            ticking = true
    )
    public static void berryDashVisual(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, "berryDash")) {
            return;
        }
        // Returns unless shouldProcessTick(player, 5) is true, so the cooldown check below does
        // not run on every call.
        if(!shouldProcessTick(player, 5)) return;

        boolean onCooldown = isOnCooldown(player, "berryDash");
        boolean hasEffect = player.m_21023_(BERRY_DASH.get());

        // Of the four combinations, only two act: ready without the effect applies it with
        // Integer.MAX_VALUE duration, and on cooldown with the effect removes it through m_21195_.
        // The other two combinations change nothing.
        if (!onCooldown && !hasEffect) {
            applyPotionEffect(player, BERRY_DASH.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (onCooldown && hasEffect) {
            player.m_21195_(BERRY_DASH.get());
        }
    }

}
