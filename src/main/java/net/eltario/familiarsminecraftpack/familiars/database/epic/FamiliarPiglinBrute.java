/*
 * Registers the Piglin Brute familiar and wires up its two quests and three ability handlers.
 * register() posts the familiar's data on the mod event bus, and the two static RegistryObject
 * fields register its beneficial status effects. The two quest methods listen to Forge events.
 * bastionWarlord counts brute kills made in a bastion and, once the target is reached, spawns a
 * ritual brute. warlordsTribute counts gold offerings handed to brutes. The slot-2 hotkey ability
 * replaces the player's golden warrior, and its linked ticking handler keeps the golden_frenzy
 * effect in step with that ability's cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.BrutalResilienceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GoldenFrenzySummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_piglin_brute",
        xpLevelCost = 50
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarPiglinBrute {
    private static final float MENU_SCALE = 20.0f;
    private static final int MENU_Y_OFFSET = 24;
    /**
     * The same namespace and path are built again as a new ResourceLocation inside bastionWarlord
     * rather than read from this field.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_piglin_brute");
    private static final int ABILITY_COLOR = 0xFFD700;

    /**
     * The familiar's entity type, display name, rarity, two numeric stats, pack name, texture list
     * and description translation key travel together in one event on the mod bus, so this must
     * run while that bus is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_PIGLIN_BRUTE_ENTITY,
                "Goldtusk, Bastion's Champion",
                FamiliarRarity.EPIC,
                30.0f,
                70,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_piglin_brute.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarPiglinBrute.description"));
    }

    /**
     * The effect is registered with no behaviour of its own. Its presence on the player acts only
     * as the ready marker maintained by goldenFrenzySummonVisual.
     */
    public static final RegistryObject<MobEffect> GOLDEN_FRENZY = ModEffects.MOB_EFFECTS.register("golden_frenzy",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/golden_frenzy.png"), ABILITY_COLOR));

    /**
     * This is the effect applied by brutalResilience. Its behaviour lives in
     * BrutalResilienceEffect.
     */
    public static final RegistryObject<MobEffect> BRUTAL_RESILIENCE = ModEffects.MOB_EFFECTS.register("brutal_resilience",
            () -> new BrutalResilienceEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/brutal_resilience.png"), ABILITY_COLOR));

    private static final String QUEST_NAME_BASTION = "bastionWarlord";
    /**
     * Ten qualifying kills complete the bastion quest and trigger the ritual spawn.
     */
    private static final int BASTION_TARGET_KILLS = 10;
    private static final int QUEST_COLOR_BASTION = 0xD4AF37;
    private static final int PARTICLE_COUNT_MEDIUM = 8;
    private static final double PARTICLE_Y_OFFSET = 1.0;
    /**
     * Used as the key under which RitualEntityHelper records the ritual entity's UUID. A null
     * lookup means no ritual brute exists yet for the player.
     */
    private static final String RITUAL_KEY = "RitualPiglinBrute";
    private static final String CUSTOM_MESSAGE = "{Name} acknowledges your strength!";
    private static final String ABILITY_NAME_RESILIENCE = "brutalResilience";
    private static final int EFFECT_AMPLIFIER = 0;


    private static final String QUEST_NAME_TRIBUTE = "warlordsTribute";
    private static final int TRIBUTE_TARGET_OFFERS = 5;
    private static final int QUEST_COLOR_TRIBUTE = 0xB8860B;
    private static final int PARTICLE_COUNT_SMALL = 6;


    private static final String ABILITY_NAME_SUMMON = "goldenFrenzySummon";
    private static final String GOLDEN_FRENZY_SUMMON_STRING = "Golden Warrior";
    private static final int GOLDEN_FRENZY_SUMMON_COLOR = 0xFFD700;
    private static final int GOLDEN_FRENZY_SUMMON_COOLDOWN = 200;
    /**
     * Passed to both raycasts, the summon's spawn point and the visual preview, so the preview
     * marks the same reach the summon uses.
     */
    private static final double RAYCAST_DISTANCE = 16.0;
    private static final double FALLBACK_DISTANCE = 5.0;
    private static final double HEIGHT_OFFSET = 1.0;
    private static final float SOUND_VOLUME = 0.8f;
    private static final float GOLDEN_RING_RADIUS = 2.0f;
    private static final int GOLDEN_PARTICLE_COUNT = 25;

    /**
     * Kill quest that unlocks the familiar. The method bails out at each guard and only counts a
     * kill once every check has passed. Progress is then read back, so a player who is already at
     * or past the target spawns the ritual brute again whenever no ritual UUID is stored.
     */
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 50
    )
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR_BASTION)
    @QuestProgress(
            targetInt = BASTION_TARGET_KILLS,
            currentInt = 0,
            targetString = "Piglin Brutes defeated in a Bastion")
    @SubscribeEvent
    public static void bastionWarlord(LivingDeathEvent event) {
        // Only deaths of piglin brutes count. The pattern variable keeps the dead brute for the
        // particle and spawn positions used later.
        if (!(event.getEntity() instanceof PiglinBrute brute)) return;
        // The kill must be credited to a Player. Any other killer, or no killer at all, ends the
        // handler.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // The handler returns whenever this level flag is set, so the quest logic runs only when
        // it is clear.
        if (player.f_19853_.f_46443_) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        // The structure lookup at the player's position counts only when it returns a start and
        // that start passes its own check. A null start leaves this false, and the block test
        // below then decides.
        boolean isInBastionStructure = false;
        StructureStart structureStart = serverLevel.m_8595_()
                .m_207791_(player.m_142538_(), BuiltinStructures.f_209863_);
        if (structureStart != null && structureStart.m_73603_()) {
            isInBastionStructure = true;
        }

        // Fallback: standing on typical bastion blocks in the Nether also counts
        boolean isOnBastionBlocks = player.f_19853_.m_46472_().equals(Level.f_46429_) &&
                (player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50734_) ||
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50706_) ||
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50735_) ||
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50737_) ||
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50736_) ||
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50707_) ||
                        player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50708_));

        // The kill counts if either the structure test or the block test passes.
        if (!isInBastionStructure && !isOnBastionBlocks) return;

        // The shared preemptive checks can veto tracking, for example when the quest should not
        // advance for this player.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME_BASTION)) return;

        // Adds one kill toward the target without completing the quest here. Completion is left to
        // the ritual entity, which receives the quest name and target below.
        boolean progressed = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME_BASTION, 1, BASTION_TARGET_KILLS);
        if (progressed) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        brute.m_20182_().m_82520_(0, PARTICLE_Y_OFFSET, 0), ParticleTypes.f_123744_, PARTICLE_COUNT_MEDIUM);
            }
        }
        // Re-reading the stored progress rather than trusting progressed means a player already at
        // 10 still reaches the spawn branch on later qualifying kills.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME_BASTION);
        if (currentProgress >= BASTION_TARGET_KILLS && RitualEntityHelper.getRitualEntityUUID(player, RITUAL_KEY) == null) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // A fresh vanilla brute is created as the ritual entity. If creation returns null,
                // nothing spawns and the next qualifying kill tries again.
                PiglinBrute ritualBrute = EntityType.f_20512_.m_20615_(level);
                if (ritualBrute != null) {
                    // The ritual brute is placed at the dead brute's coordinates before being
                    // added, so it appears where the kill happened.
                    ritualBrute.m_6034_(brute.m_20185_(), brute.m_20186_(), brute.m_20189_());
                    level.m_7967_(ritualBrute);

                    ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_piglin_brute");
                    String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
                    // Turns the spawned brute into the ritual entity tracked under RITUAL_KEY,
                    // with the coloured name shown overhead and in the message. The true flag,
                    // quest name and target are handed on with it.
                    RitualEntityHelper.transformToRitualEntity(
                            player, ritualBrute, RITUAL_KEY, overheadName,
                            overheadName + " acknowledges your strength!",
                            ParticleTypes.f_123744_, SoundEvents.f_12302_, true, QUEST_NAME_BASTION, BASTION_TARGET_KILLS);
                }
            }
        }
    }
    /**
     * Passive slot-1 ability. It applies Brutal Resilience at amplifier 0 with Integer.MAX_VALUE
     * as the duration, so the effect effectively never times out while it stays applied.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:brutal_resilience", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(targetString = "Brutal Resilience", color = ABILITY_COLOR)
    public static void brutalResilience(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_NAME_RESILIENCE)) return;
        EffectCreationFactory.applyPotionEffect(player, BRUTAL_RESILIENCE.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    /**
     * Quest that unlocks slot 2. Each right-click on a piglin brute while holding the checked item
     * consumes one item and counts one offering. For example, at 4 of 5 the fifth offering reaches
     * 5 and triggers the manual completion check.
     */
    @FamiliarsDefinition(
            questUnlocksSlot = 2,
            xpLevelCost = 30,
            slotUnlockedByDefault = false
    )
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR_TRIBUTE)
    @QuestProgress(currentInt = 0, targetInt = TRIBUTE_TARGET_OFFERS, targetString = "Gold blocks offered to Piglin Brutes")
    @SubscribeEvent
    public static void warlordsTribute(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // The quest checks run before the target and item tests, so they are evaluated for every
        // entity interaction the player makes.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME_TRIBUTE)) return;
        if (!(event.getTarget() instanceof PiglinBrute)) return;
        // The held stack in the interacting hand must be of the tribute item. Otherwise the event
        // is left uncancelled and normal interaction proceeds.
        if (!player.m_21120_(event.getHand()).m_150930_(Items.f_41912_)) return;
        ItemStack heldItem = player.m_21120_(event.getHand());
        // One item leaves the stack before tracking. The offering is therefore consumed even when
        // the tracker reports no progress.
        heldItem.m_41774_(1);
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME_TRIBUTE, 1, TRIBUTE_TARGET_OFFERS);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        event.getTarget().m_20182_().m_82520_(0, PARTICLE_Y_OFFSET, 0), ParticleTypes.f_123797_, PARTICLE_COUNT_SMALL);
            }
            // Unlike the bastion quest, completion here is checked only after a successful
            // increment, and is then triggered explicitly.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME_TRIBUTE);
            if (currentProgress >= TRIBUTE_TARGET_OFFERS) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_NAME_TRIBUTE, TRIBUTE_TARGET_OFFERS);
            }
        }
        // Every interaction that gets past the item test is cancelled, so the brute's normal
        // interaction does not happen.
        event.setCanceled(true);
    }

    /**
     * Discards every GoldenFrenzySummonEntity owned by this player within 200 blocks of the
     * player's bounding box. Warriors beyond that range, or with a null owner UUID, are left
     * alone.
     */
    private static void removeExistingGoldenWarrior(Player player) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        List<GoldenFrenzySummonEntity> existingWarriors = level.m_6443_(
                GoldenFrenzySummonEntity.class,
                player.m_142469_().m_82400_(200.0D),
                entity -> entity.getOwnerUUID() != null && entity.getOwnerUUID().equals(player.m_142081_())
        );
        for (GoldenFrenzySummonEntity warrior : existingWarriors) {
            warrior.m_146870_();
        }
    }

    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = GOLDEN_FRENZY_SUMMON_COOLDOWN)
    @LinkedAbilities(primed = "goldenFrenzySummonVisual")
    @AbilityFormat(targetString = GOLDEN_FRENZY_SUMMON_STRING, color = GOLDEN_FRENZY_SUMMON_COLOR)
    public static void goldenFrenzySummon(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_NAME_SUMMON)) return;
        // Spawning and entity removal happen on the server only. A client-side call stops after
        // the ability checks.
        if (MethodCreationFactory.isClientSide(player)) return;
        removeExistingGoldenWarrior(player);
        // The spawn point comes from a raycast of up to 16 blocks. The helper falls back to 5
        // blocks when the ray finds nothing and lifts the point by the height offset.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, RAYCAST_DISTANCE, FALLBACK_DISTANCE, HEIGHT_OFFSET);
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level != null) {
            EffectCreationFactory.createParticleExplosion(level, spawnPos, ParticleTypes.f_123797_, GOLDEN_PARTICLE_COUNT);
            level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, SoundEvents.f_12241_,
                    SoundSource.NEUTRAL, SOUND_VOLUME, 1.0f);

            GoldenFrenzySummonEntity goldenWarrior = new GoldenFrenzySummonEntity(
                    ModEntityTypes.GOLDEN_FRENZY_SUMMON_ENTITY.get(), level);
            // The owner is set before the warrior is added to the level.
            // removeExistingGoldenWarrior relies on its owner UUID to find it on the next cast.
            goldenWarrior.setOwner(player);
            goldenWarrior.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
            level.m_7967_(goldenWarrior);

            EffectCreationFactory.createParticleRing(level, spawnPos, ParticleTypes.f_123744_,
                    GOLDEN_RING_RADIUS, GOLDEN_PARTICLE_COUNT, 0.3f);
            MethodCreationFactory.displayPlayerMessage(player, "A golden warrior emerges to serve you!", ChatFormatting.GOLD);
            level.m_6263_(null, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, SoundEvents.f_12240_,
                    SoundSource.NEUTRAL, SOUND_VOLUME, 0.9f);
        }
    }

    /**
     * Ticking handler linked to the summon as its primed visual. It keeps GOLDEN_FRENZY present
     * exactly while the summon is off cooldown, and previews the spawn location while the summon
     * is ready.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:golden_frenzy", ticking = true)
    public static void goldenFrenzySummonVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_NAME_SUMMON)) return;
        // Throttles the work through shouldProcessTick with an interval argument of 1.
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, ABILITY_NAME_SUMMON);
        boolean hasEffect = player.m_21023_(GOLDEN_FRENZY.get());
        // Only the two mismatched states change anything. Ready without the effect adds it, and
        // cooling down with the effect removes it, so the effect is not reapplied on every tick.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, GOLDEN_FRENZY.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(GOLDEN_FRENZY.get());
        }
        // The preview uses the same distance and height offset as the summon, but without the
        // fallback distance.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, RAYCAST_DISTANCE, HEIGHT_OFFSET);
        }
    }
}
