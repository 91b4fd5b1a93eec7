/*
 * Defines a rare pufferfish familiar with its registration, two mob effects, two quests and two
 * abilities. register posts the familiar's data on the mod bus, and the two effects are registered
 * lazily through ModEffects.MOB_EFFECTS. The first quest counts damage events a player takes while
 * holding Items.f_42456_. Once that count reaches its target, right-clicking a block with that
 * item queues a delayed task that finds a nearby Pufferfish and hands it to RitualCreationUtil.
 * The second quest counts kills credited to a player through a "thorns" damage source and then
 * completes the quest with particle effects, while spineburst and swellshield each apply their
 * effect after an ability check.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.SpineburstEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.SwellshieldEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_pufferfish", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarPufferfish {

    private static final float MENU_SCALE = 28F;

    private static final int MENU_Y_OFFSET = 20;

    /**
     * The same id goes to RegisterFamiliarEvent and to the ritual transform, so both paths refer
     * to one familiar.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_pufferfish");

    /**
     * The colour constants are also used in annotations, which need compile-time constants, so
     * they must stay static final primitives.
     */
    private static final int ABILITY_COLOR = 0x00FF00;

    private static final int QUEST_COLOR = 0xFFD700;

    /**
     * FMLJavaModLoadingContext.get() returns the context of the mod being loaded, so this relies
     * on being called during mod loading. MENU_SCALE and MENU_Y_OFFSET are only used here.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_PUFFERFISH_ENTITY,
                "Aurelox the Brined Warden",
                FamiliarRarity.RARE,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pufferfish.png")),
                "familiar.familiarsminecraftpack.FamiliarPufferfish.description"
        ));
    }

    /**
     * The supplier runs when the deferred register fires, so SPINEBURST.get() in spineburst only
     * works after registration. ABILITY_COLOR is passed both as the effect colour and as the last
     * constructor argument.
     */
    public static final RegistryObject<MobEffect> SPINEBURST = ModEffects.MOB_EFFECTS.register("spineburst",
            () -> new SpineburstEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/spineburst.png"),
                    ABILITY_COLOR
            ));
    private static final int SWELLSHIELD_COLOR = 0xADD8E6;

    public static final RegistryObject<MobEffect> SWELLSHIELD = ModEffects.MOB_EFFECTS.register("swellshield",
            () -> new SwellshieldEffect(
                    MobEffectCategory.BENEFICIAL,
                    SWELLSHIELD_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/swellshield.png"),
                    SWELLSHIELD_COLOR
            ));

    /**
     * This key ties bitterEndurance's tracker to the progress read in bitterEnduranceComplete, so
     * both must use the same string.
     */
    private static final String QUEST_NAME = "bitterEndurance";
    
    /**
     * Each qualifying damage event adds 1, so 20 hits are needed. The value also sets the
     * annotation's targetInt.
     */
    private static final int BITTER_ENDURANCE_TARGET = 20;
    private static final String RITUAL_ENTITY_KEY = "RitualPufferfish";
    private static final String CUSTOM_MESSAGE = "Through bitter pain, {Name} awakens from the brined depths to stand as your stalwart defender.";

    private static final int PARTICLE_COUNT = 8;
    /**
     * Divided by 50 when queued, so 500 becomes 10.
     */
    private static final int RITUAL_DELAY_MS = 500;
    /**
     * Radius of the search around the position derived from the clicked block and face.
     */
    private static final double ENTITY_SEARCH_RADIUS = 2.0;

    private static final int GLOWING_DURATION = 60;

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @QuestCategory(value = "combatQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BITTER_ENDURANCE_TARGET)
    @SubscribeEvent
    public static void bitterEndurance(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Events with zero or negative damage are skipped, so they never count toward the quest.
        if (event.getAmount() <= 0.0F) return;

        // Either hand qualifies; see isHoldingPufferfishBucket.
        if (!isHoldingPufferfishBucket(player)) return;

        // A false result from the framework's quest checks stops the handler before any progress
        // is written.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;
        
        // Adds 1 toward 20 without completing the quest. Completion happens later through the
        // right-click ritual. The returned flag only gates the particle feedback.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BITTER_ENDURANCE_TARGET);
        
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // Particles are skipped when no ServerLevel is returned.
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level, 
                    player.m_20182_().m_82520_(0, 0.5, 0), 
                    net.minecraft.core.particles.ParticleTypes.f_123795_, 
                    8
                );
            }
        }
    }

    @SubscribeEvent
    public static void bitterEnduranceComplete(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();
        // Client-side calls return early, so the ritual task is queued once, on the server.
        if (MethodCreationFactory.isClientSide(player)) return;

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        if (heldItem.m_41720_() != Items.f_42456_) return;

        // The highest stored progress is compared with the target. For example, 19 leaves normal
        // item use untouched, while 20 or more starts the ritual.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        boolean isQuestReady = (currentProgress >= BITTER_ENDURANCE_TARGET);
        
        if (isQuestReady) {
            BlockPos placedPos = event.getPos().m_142300_(event.getFace());
            // Runs later on the server executor so the bucket's own right-click handling, which
            // this event has not yet cancelled when queued, can place the fish first.
            // Queued as a tick task about RITUAL_DELAY_MS later, so the bucket's pufferfish has
            // time to spawn without holding up the server thread.
            player.f_19853_.m_142572_().m_6937_(new TickTask(RITUAL_DELAY_MS / 50, () -> {
                // The lambda captures player and placedPos and reads player.f_19853_ when it runs,
                // not when it is queued.
                List<Pufferfish> spawnedPufferfish = MethodCreationFactory.findEntitiesAroundPos(
                    player.f_19853_,
                    placedPos,
                    Pufferfish.class,
                    ENTITY_SEARCH_RADIUS
                );

                // If no Pufferfish is found, nothing happens and the quest progress is left as it
                // was.
                if (!spawnedPufferfish.isEmpty()) {
                    // With several matches, the first one in list order is transformed.
                    Pufferfish pufferfish = spawnedPufferfish.get(0);
                    // The target is passed again so the helper can check progress itself before
                    // transforming the entity.
                    RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                        player, pufferfish, QUEST_NAME, BITTER_ENDURANCE_TARGET,
                        RITUAL_ENTITY_KEY, FAMILIAR_ID,
                        net.minecraft.core.particles.ParticleTypes.f_123795_,
                        net.minecraft.sounds.SoundEvents.f_12291_,
                        CUSTOM_MESSAGE
                    );
                }
            }));

            // Cancelling only happens when the quest is ready; otherwise the click goes through
            // normal handling.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Checks the stack from m_36056_ and the first element of f_35976_ against the same item that
     * bitterEnduranceComplete requires.
     */
    private static boolean isHoldingPufferfishBucket(Player player) {
        ItemStack mainHand = player.m_150109_().m_36056_();
        ItemStack offHand = player.m_150109_().f_35976_.get(0);
        return mainHand.m_150930_(Items.f_42456_) || offHand.m_150930_(Items.f_42456_);
    }

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:spineburst")
    @AbilityFormat(targetString = "Spineburst", color = ABILITY_COLOR)
    public static void spineburst(Player player) {
        // The string id must match the effect name used in the annotation and in the registration.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "spineburst")) return;

        // A duration of Integer.MAX_VALUE with amplifier 0 keeps the effect at base strength until
        // it is removed some other way.
        EffectCreationFactory.applyPotionEffect(player, SPINEBURST.get(), Integer.MAX_VALUE, 0, false, true);
    }

    private static final String DEATH_BY_BARBS_NAME = "deathByBarbs";
    private static final int DEATH_BY_BARBS_TARGET = 10;
    private static final int DEATH_BY_BARBS_COLOR = 0xDC143C;
    private static final int KILL_PARTICLE_COUNT = 8;
    private static final float COMPLETION_SPHERE_RADIUS = 2.0F;
    private static final int COMPLETION_SPHERE_DENSITY = 50;
    /**
     * Three waves are queued with tick values 0, 10 and 20 (i * WAVE_DELAY_TICKS).
     */
    private static final int WAVE_COUNT = 3;
    private static final int WAVE_DELAY_TICKS = 10;
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = DEATH_BY_BARBS_COLOR)
    @QuestProgress(targetInt = DEATH_BY_BARBS_TARGET)
    @SubscribeEvent
    public static void deathByBarbs(LivingDeathEvent event) {
        // Comparing from the literal's side means a null result from m_19385_ simply fails the
        // check.
        if (!"thorns".equals(event.getSource().m_19385_())) return;

        Entity source = event.getSource().m_7639_();
        // Kills credited to a non-player source are ignored.
        if (!(source instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, DEATH_BY_BARBS_NAME)) return;

        // Progress moves by 1 toward 10. The particle burst is drawn at the victim, not at the
        // player.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, DEATH_BY_BARBS_NAME, 1, DEATH_BY_BARBS_TARGET);

        if (progressUpdated) {
            LivingEntity victim = (LivingEntity) event.getEntity();
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                    level,
                    victim.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123772_,
                    KILL_PARTICLE_COUNT
                );
            }
        }

        // Progress is read after the update, so the kill that brings the count to 10 takes the
        // completion branch straight away.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, DEATH_BY_BARBS_NAME);

        if (currentProgress >= DEATH_BY_BARBS_TARGET) {
            // The tracker above never completes the quest, so completion is triggered explicitly
            // here.
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, DEATH_BY_BARBS_NAME, DEATH_BY_BARBS_TARGET);

            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleSphere(
                    level,
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123811_,
                    COMPLETION_SPHERE_RADIUS,
                    COMPLETION_SPHERE_DENSITY
                );

                // waveIndex is a final copy of i so the lambda can capture it. Wave 0 starts at
                // height offset 0.0 with outer size 3.0; wave 2 has offset 0.2 and size 5.0.
                for (int i = 0; i < WAVE_COUNT; i++) {
                    final int waveIndex = i;
                    level.m_142572_().m_6937_(new net.minecraft.server.TickTask(i * WAVE_DELAY_TICKS, () -> {
                        EffectCreationFactory.createExpandingWave(
                            level,
                            player.m_20182_().m_82520_(0, 0.1 * waveIndex, 0),
                            ParticleTypes.f_123795_,
                            0.5F,
                            3.0F + waveIndex,
                            5,
                            0.2F
                        );
                    }));
                }
            }
        }
    }

    /**
     * This slot starts locked; deathByBarbs's annotation names slot 2 as the one its quest
     * unlocks.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:swellshield")
    @AbilityFormat(color = SWELLSHIELD_COLOR)
    public static void swellshield(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "swellshield")) return;

        // Same arguments as spineburst, applied with the SWELLSHIELD effect instead.
        EffectCreationFactory.applyPotionEffect(player, SWELLSHIELD.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
