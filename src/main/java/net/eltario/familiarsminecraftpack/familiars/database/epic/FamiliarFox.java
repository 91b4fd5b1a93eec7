package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.StealthInstinctEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.network.ModNetworking;
import net.eltario.familiarsminecraftpack.network.ability.hotkey.DashSyncPacket;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * Vixen, Shadow of the Wild (Epic)
 *
 * <p><b>MOB ENTITY TRANSFER:</b>
 * <ul>
 *   <li>MobEntityName: "RitualFox" - The spawned Fox entity that gets transformed</li>
 *   <li>Fox_Trigger_Event: BabyEntitySpawnEvent - The event when Fox child spawns</li>
 * </ul>
 *
 * <p><b>Abilities (Two-Slot Progressive System):</b>
 * <ul>
 *   <li>Slot 1: Stealth Instinct - permanent Stealth Instinct effect</li>
 *   <li><b>Slot 2: Berry Dash</b> - hotkey dash in the look direction with particles and sound;
 *       the Berry Dash effect is shown while the dash is off cooldown.</li>
 * </ul>
 *
 * <p><b>Quests:</b>
 * <ul>
 *   <li>Quest 1: Fox Spirit - Kill 20 Foxes, then breed a Fox (multiQuest)</li>
 *   <li>Quest 2: World Walker - Move 250 blocks (movementQuest, unlocks Slot 2)</li>
 * </ul>
 *
 * <p><b>Custom Message:</b> "The wild spirit awakens. {Name} emerges to guide your path."
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_fox", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarFox {

    // ========================================================================
    // MENU PREVIEW CONFIGURATION
    // ========================================================================
    private static final float MENU_SCALE = 30.0f;
    /**
     * Moves the menu preview down by 25 from the default offset.
     */
    private static final int MENU_Y_OFFSET = 25;
    private static final ResourceLocation FAMILIAR_ID =
        new ResourceLocation("familiarsminecraftpack", "familiar_fox");

    // ========================================================================
    // COLOR CONFIGURATION
    // ========================================================================
    private static final int STEALTH_INSTINCT_COLOR = 0x8B0000;  // dark red - stealth
    private static final int BERRY_DASH_COLOR = 0xFFA500;        // orange - berry dash

    // ========================================================================
    // QUEST 1 CONFIGURATION: Fox Spirit (Kill Foxes)
    // ========================================================================
    private static final String QUEST_NAME = "foxSpirit";
    /**
     * The kill count must reach 20 before a fox born from breeding is transformed; the check
     * happens inside the ritual utility.
     */
    private static final int FOX_KILLS_TARGET = 20;
    private static final int QUEST_COLOR = 0xFFA07A;

    /** Message shown upon quest completion */
    private static final String CUSTOM_MESSAGE =
        "The wild spirit awakens. {Name} emerges to guide your path.";

    /** Visual effect configuration */
    private static final int TRANSFORMATION_DELAY = 3000;
    /**
     * The number of particles shown at each counted fox kill.
     */
    private static final int FOX_PARTICLE_COUNT = 8;

    // ========================================================================
    // ABILITY CONFIGURATION
    // ========================================================================
    private static final int EFFECT_AMPLIFIER_1 = 0;

    // ========================================================================
    // QUEST 2 CONFIGURATION: World Walker (Move And Unlock Slot 2)
    // ========================================================================

    private static final String WORLD_WALKER_QUEST = "worldWalker";
    private static final int MOVEMENT_TARGET = 250;
    private static final int MOVEMENT_COLOR = 0xFF4500;

    // Movement tracking constants
    private static final String LAST_X_KEY = "worldWalkerLastX";
    private static final String LAST_Z_KEY = "worldWalkerLastZ";
    /**
     * Each tick in which the player has moved at least 1.0 block since the stored position adds 1,
     * so 250 progress needs at least 250 such moves.
     */
    private static final double MIN_TRAVEL_DISTANCE = 1.0;

    // ========================================================================
    // SLOT 2 ABILITY CONFIGURATION: Berry Dash
    // ========================================================================
    private static final int DASH_COOLDOWN = 100; // 5 seconds - BASE COOLDOWN
    /**
     * Multiplies the normalized look vector; looking straight along +x gives a dash of (2.0, 0.0,
     * 0.0).
     */
    private static final double DASH_STRENGTH = 2.0; // BASE DASH
    private static final float DASH_SOUND_VOLUME = 1.0f;
    private static final float DASH_SOUND_PITCH = 1.0f;
    /**
     * The number of particles in the burst shown at the player's position on each dash.
     */
    private static final int DASH_PARTICLE_COUNT = 15;

    // ========================================================================
    // REGISTRATION AND ABILITY LOGIC (SLOT 1: Stealth Instinct)
    // ========================================================================

    public static void register() {
        // Registration goes out as an event on the mod bus, so this must run while that bus is
        // available during mod loading.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Post registration event
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_FOX_ENTITY,
            "Vixen, Shadow of the Wild", //name
            FamiliarRarity.EPIC,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(
                // Familiar texture
                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_fox.png"),
                // Vanilla Fox skins (named by CLIENT filename)
                new ResourceLocation("minecraft", "textures/entity/fox/snow_fox.png")
                // Note: Vanilla Fox has Red (default) and Arctic (snow_fox) variants only!
            ),
            "familiar.familiarsminecraftpack.FamiliarFox.description"
        ));
    }

    /**
     * Stealth Instinct effect registration
     */
    public static final RegistryObject<MobEffect> STEALTH_INSTINCT = ModEffects.MOB_EFFECTS.register("stealth_instinct",
        () -> new StealthInstinctEffect(
            MobEffectCategory.BENEFICIAL,
            STEALTH_INSTINCT_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/stealth_instinct.png"),
            STEALTH_INSTINCT_COLOR
        ));

    /**
     * Stealth Instinct
     * <p>Applies the Stealth Instinct effect with unlimited duration.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:stealth_instinct",
        amplifier = EFFECT_AMPLIFIER_1
    )
    @AbilityFormat(color = STEALTH_INSTINCT_COLOR)
    public static void stealthInstinct(Player player) {
        // A locked or unavailable slot exits here before any effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "stealthInstinct")) return;

        // Duration Integer.MAX_VALUE keeps Stealth Instinct on indefinitely.
        EffectCreationFactory.applyPotionEffect(
            player,
            STEALTH_INSTINCT.get(),
            Integer.MAX_VALUE,
            EFFECT_AMPLIFIER_1,
            false,
            true
        );
    }

    // ========================================================================
    // QUEST 1: Fox Spirit - Summon Fox (multiQuest)
    // ========================================================================

    /**
     * Quest 1: Fox Spirit — Kill Foxes for Ritual Summon
     * Category: multiQuest
     * XP: 50 levels
     * <p>Hook: Player slays a Fox → progress increases by one.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "multiQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = FOX_KILLS_TARGET)
    @SubscribeEvent
    public static void foxSpirit(LivingDeathEvent event) {
        // Only deaths with a player as the source entity are counted.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // Always call first - updates unlock status
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // The type filter runs after the preemptive checks, so unlock status still updates on
        // non-fox kills.
        if (event.getEntityLiving().m_6095_() != EntityType.f_20452_) return;

        // NO_COMPLETION mode - track progress only, NEVER auto-complete
        // Ritual is handled by separate foxSpiritComplete event
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
            player, QUEST_NAME, 1, FOX_KILLS_TARGET);

        // Particles on kill
        if (progressUpdated) {
            // Progress is already saved at this point; a missing server level only skips the
            // particles.
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // The particles are raised 0.5 blocks above the dead fox's position.
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    event.getEntityLiving().m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123746_,
                    FOX_PARTICLE_COUNT
                );
            }
        }
    }

    /**
     * Quest 1: Fox Spirit — Ritual Summon on Fox Child Spawn
     * <p>Hook: BabyEntitySpawnEvent caused by a player
     * <ol>
     *   <li>The baby fox is kept at baby age and marked with "PreventAging"</li>
     *   <li>One tick later, if it is still alive, quest progress is checked and the
     *       baby fox is transformed into the familiar</li>
     * </ol>
     */
    @SubscribeEvent
    public static void foxSpiritComplete(BabyEntitySpawnEvent event) {
        // Only handle Fox baby spawns
        if (!(event.getChild() instanceof Fox foxBaby)) return;

        // Requires a breeding player
        Player player = event.getCausedByPlayer();
        // Foxes bred without a player cause are left untouched.
        if (player == null) return;

        // Keep the fox a baby
        foxBaby.m_146762_(-24000);
        // Sets the "PreventAging" tag in the fox's persistent data; the handling that reads it is
        // elsewhere.
        foxBaby.getPersistentData().m_128379_("PreventAging", true);

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // These guards run after the age change, so a fox that exits here stays a baby and keeps
        // the tag anyway.
        if (level == null) return;

        // Without a server instance there is no task queue to schedule the ritual on.
        if (level.m_142572_() == null) return;

        // Schedule a one-tick-delayed check on the server task queue
        level.m_142572_().m_6937_(new TickTask(1, () -> {
                // The child may die or be removed before the one-tick task runs; transforming it
                // then is skipped.
                if (!foxBaby.m_6084_() || foxBaby.m_146910_()) return;

                // The kill target is checked inside this call, so breeding before 20 kills leaves
                // the baby fox as it is.
                RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                    player,
                    foxBaby,
                    QUEST_NAME,
                    FOX_KILLS_TARGET,
                    "RitualFox",           // ritual entity key
                    FAMILIAR_ID,
                    ParticleTypes.f_123750_,
                    SoundEvents.f_11950_,
                    CUSTOM_MESSAGE
                );
            })
        );
    }

    // ========================================================================
    // SLOT 2: Berry Dash UNLOCKED VIA Quest 2: World Walker (movementQuest)
    // ========================================================================

    /**
     * Quest 2: World Walker — progress increases each time the player has moved
     * at least MIN_TRAVEL_DISTANCE since the last recorded position.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "movementQuest", titleColor = MOVEMENT_COLOR)
    @QuestProgress(targetInt = MOVEMENT_TARGET)
    @SubscribeEvent
    public static void worldWalker(TickEvent.PlayerTickEvent event) {
        // END phase only, every tick.
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, 1)) return;
        // Only the END phase counts, once per tick, so the same position is not sampled twice
        // within a tick.
        Player player = event.player;

        // Preemptive quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, WORLD_WALKER_QUEST, event)) return;

        // The last X and Z positions are stored in persistent data under these keys, so only
        // horizontal distance is measured.
        PersistentDataFactory.MovementTrackingResult movement = PersistentDataFactory.trackPlayerMovement(
            player,
            FAMILIAR_ID,
            LAST_X_KEY,
            LAST_Z_KEY,
            MIN_TRAVEL_DISTANCE
        );

        // Moves shorter than MIN_TRAVEL_DISTANCE add no progress.
        if (movement.movedEnough()) {
            // Track progress, then complete explicitly once the target is reached
            FamiliarDataFactory.zTRACKER_NoCompletion(player, WORLD_WALKER_QUEST, 1, MOVEMENT_TARGET);
            // Progress is re-read after tracking so completion is triggered on the same tick the
            // target is reached.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, WORLD_WALKER_QUEST);
            if (currentProgress >= MOVEMENT_TARGET) {
                // This explicit call is the only place this quest completes, because the tracker
                // above never completes it.
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, WORLD_WALKER_QUEST, MOVEMENT_TARGET);
            }
        }
    }

    /**
     * Slot 2 Ability: Berry Dash — hotkey dash with cast visuals.
     * Cooldown: 5 seconds. Strength: 2.0. Requires quest completion.
     * <p>The dash vector is sent to the client via DashSyncPacket.
     * <p>Unlocks after Quest 2 completion (World Walker) + 30 XP
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(
        value = "hotkey",
        cooldown = DASH_COOLDOWN
    )
    @LinkedAbilities(primed = "berryDashVisual")
    @AbilityFormat(color = BERRY_DASH_COLOR)
    public static void berryDash(Player player) {
        // Unlock check
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "berryDash")) return;

        // Without a server level, the dash ends before any packet, particles or sound are
        // produced.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // Direction unit vector scaled by DASH_STRENGTH, sent as
        // (vx, vy, vz) on the DashSyncPacket channel.
        Vec3 direction = player.m_20154_().m_82541_();
        // Normalizing first keeps the dash length equal to DASH_STRENGTH whatever the look
        // vector's length.
        Vec3 dashVector = direction.m_82490_(DASH_STRENGTH);
        // The dash is sent to that player's own client, which applies the motion; a player that is
        // not a ServerPlayer gets no packet but still sees particles and sound.
        if (player instanceof ServerPlayer serverPlayer) {
            ModNetworking.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new DashSyncPacket(
                    dashVector.f_82479_, dashVector.f_82480_, dashVector.f_82481_
                )
            );
        }

        // DASH PARTICLES
        EffectCreationFactory.createParticleExplosion(
            serverLevel,
            player.m_20182_(),
            ParticleTypes.f_123766_,
            DASH_PARTICLE_COUNT
        );

        // DASH SOUND
        MethodCreationFactory.playSound(
            player,
            SoundEvents.f_12317_,
            DASH_SOUND_VOLUME,
            DASH_SOUND_PITCH
        );
    }

    /**
     * Visual toggle paired with berryDash via {@code @LinkedAbilities}.
     * <p>Shows the Berry Dash effect while the dash is off cooldown and removes it while on cooldown.
     */
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:berry_dash",
        ticking = true
    )
    public static void berryDashVisual(Player player) {
        // Skip guard — abort the entire tick when slot 2 is locked
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "berryDash")) return;

        // The cooldown and effect state is checked only on every 5th tick that shouldProcessTick
        // allows, which limits the work done each tick.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        // The cooldown key must match the ability name "berryDash" used by the hotkey ability.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "berryDash");
        boolean hasEffect = player.m_21023_(BERRY_DASH.get());

        // Applying or removing only when state and effect disagree avoids reapplying the effect on
        // every check.
        if (!isOnCooldown && !hasEffect) {
            // Off-cooldown + no effect → apply the indicator
            EffectCreationFactory.applyPotionEffect(
                player,
                BERRY_DASH.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
            );
        } else if (isOnCooldown && hasEffect) {
            // On-cooldown + effect armed → remove for the duration
            player.m_21195_(BERRY_DASH.get());
        }
        // On-cooldown + no effect → stays cleared
        // Off-cooldown + effect → stays applied waiting for cast
    }

    /**
     * Berry Dash indicator effect, toggled by berryDashVisual.
     */
    public static final RegistryObject<MobEffect> BERRY_DASH = ModEffects.MOB_EFFECTS.register(
        "berry_dash",
        () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            BERRY_DASH_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/berry_dash.png"),
            BERRY_DASH_COLOR
        )
    );
}
