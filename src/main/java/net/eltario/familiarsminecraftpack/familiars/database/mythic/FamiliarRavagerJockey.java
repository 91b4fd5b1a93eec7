/*
 * Defines the mythic Ravager Jockey familiar: it registers the familiar and its three mob effects,
 * and it runs three quests and four abilities through Forge events and annotated static methods.
 * Quest one watches each player's ticks for a dual-boss encounter with a Ravager and its illager
 * rider, and unlocks the familiar through a ritual once both are brought low. Quest two counts
 * deaths of Iron Golems tagged with a "boss_owner" UUID. Quest three counts kills made by the
 * player's summoned Pillager and Vindicator raiders. The raiderBattalion hotkey spawns those
 * raiders, and its ticking partner keeps an effect icon in step with the cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.mythic;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.MilitaryMightEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.mythic.RaidCommanderEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.PillagerSummonEntity;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.VindicatorSummonEntity;
import net.eltario.familiarsminecraftpack.familiars.helper.WorldBossEncounter;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarRavagerJockey {

    /**
     * Scale and vertical offset for the familiar's menu model; both are only passed on through
     * RegisterFamiliarEvent.
     */
    private static final float MENU_SCALE = 24.0f;
    private static final int MENU_Y_OFFSET = 80;

    /**
     * One identifier used in three roles: the registration key, the namespace for this familiar's
     * persistent counters, and the ritual's transformation target.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_ravager_jockey");

    private static final int ABILITY_COLOR_RAMPAGE = 0x654321;
    private static final int ABILITY_COLOR_COMMAND = 0x8B4513;
    private static final int ABILITY_COLOR_LEADERSHIP = 0xDC143C;

    /**
     * Posts the registration event on the mod event bus obtained from
     * FMLJavaModLoadingContext.get(), so this must run while the mod is loading.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_RAVAGER_JOCKEY_ENTITY,
                "The Raid Commander",
                FamiliarRarity.MYTHIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                java.util.List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ravager_jockey.png")),
                "familiar.familiarsminecraftpack.FamiliarRavagerJockey.description"
        ));
    }

    public static final RegistryObject<MobEffect> RAID_COMMANDER = ModEffects.MOB_EFFECTS.register("raid_commander",
            () -> new RaidCommanderEffect(MobEffectCategory.BENEFICIAL, 0x8B4513,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/raid_commander.png"), 0x8B4513));

    /**
     * Uses BaseEmptyEffect, so it acts only as an indicator; applyRaiderBattalionEffect adds and
     * removes it to match the cooldown.
     */
    public static final RegistryObject<MobEffect> RAIDER_BATTALION = ModEffects.MOB_EFFECTS.register("raider_battalion",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x8B4513,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/raider_battalion.png"), 0x8B4513));

    public static final RegistryObject<MobEffect> MILITARY_MIGHT = ModEffects.MOB_EFFECTS.register("military_might",
            () -> new MilitaryMightEffect(MobEffectCategory.BENEFICIAL, 0xDC143C,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/military_might.png"), 0xDC143C));

    private static final String QUEST_1_NAME = "tacticalDomination";
    private static final int QUEST_1_COLOR = 0x654321;
    /**
     * Passed to processDualBossEncounter as the health threshold at which the pair counts as
     * defeated and the callback below may run.
     */
    private static final float LOW_HP_THRESHOLD = 5.0f;
    /**
     * Length of the glowing effect put on both bosses once they are subdued.
     */
    private static final int VALIDATION_DURATION = 60;
    private static final String QUEST_1_MESSAGE = "The raid commander bows before your tactical supremacy. {Name} emerges from the chaos.";

    /**
     * The two boss bars are red for the Ravager and yellow for the Pillager; the two strings are
     * the challenge-accepted and fled-too-far messages.
     */
    private static final WorldBossEncounter.DualBossConfig RAVAGER_JOCKEY_CONFIG =
            new WorldBossEncounter.DualBossConfig(
                    "ravager_jockey",
                    new WorldBossEncounter.BossBarConfig.Builder("Raid Commander - Ravager")
                            .baseColor(net.minecraft.world.BossEvent.BossBarColor.RED).build(),
                    new WorldBossEncounter.BossBarConfig.Builder("Raid Commander - Pillager")
                            .baseColor(net.minecraft.world.BossEvent.BossBarColor.YELLOW).build(),
                    150.0f, 40.0f, 3.0, 64.0, true, true,
                    "The raid commander accepts your challenge! Eliminate this threat!",
                    "You fled too far! The raid commander returns to battle..."
            );

    /**
     * Tells the shared boss helper how to find candidate Ravagers near a player and how to pair
     * each one with a rider that qualifies.
     */
    private static final WorldBossEncounter.JockeyFinder<Ravager, AbstractIllager> RAVAGER_JOCKEY_FINDER =
            new WorldBossEncounter.JockeyFinder<Ravager, AbstractIllager>() {
                @Override
                public java.util.List<Ravager> findNearbyMounts(Player player, ServerLevel world, double radius) {
                    return MethodCreationFactory.findNearbyEntities(player, Ravager.class, radius);
                }

                @Override
                public AbstractIllager getRider(Ravager mount) {
                    // Returns null unless both checks pass, so a Ravager that fails either check
                    // yields no rider.
                    return !mount.m_20197_().isEmpty() &&
                            mount.m_146895_() instanceof AbstractIllager illager ? illager : null;
                }

                @Override
                public boolean isValidJockey(Ravager mount, AbstractIllager rider) {
                    // Only riders whose type is exactly EntityType.f_20513_ qualify; any other
                    // AbstractIllager on the mount is rejected.
                    return rider.m_6095_() == EntityType.f_20513_;
                }
            };

    private static final int ENHANCED_RAID_AMPLIFIER = 0;

    private static final String QUEST_2_NAME = "pillageOrders";
    private static final int PILLAGE_ORDERS_TARGET = 5;
    private static final int QUEST_2_COLOR = 0x8B4513;
    /**
     * Persistent counter key kept beside, but separate from, the quest tracker's own progress.
     */
    private static final String RAID_VICTORIES_KEY = "raid_victories";

    /**
     * Cooldown of the raiderBattalion hotkey, given in the annotation.
     */
    private static final int RAIDER_BATTALION_COOLDOWN = 200;
    private static final double RAIDER_SPAWN_DISTANCE = 4.0;
    /**
     * Half the side of the cube searched for old summons: ±50 on each axis makes a 100-block cube
     * centred on the player.
     */
    private static final double RAIDER_CLEAR_RADIUS = 50.0;

    private static final String QUEST_3_NAME = "battalionCarnage";
    private static final int BATTALION_CARNAGE_TARGET = 100;
    private static final int QUEST_3_COLOR = 0xDC143C;
    private static final String BATTALION_KILLS_KEY = "battalion_kills";

    /**
     * Quest one runs on every player tick but does its work only after the quest gate passes and
     * then only on every tenth tick, which keeps the entity scans cheap.
     */
    @QuestCategory(value = "customQuest", titleColor = QUEST_1_COLOR)
    @QuestProgress(targetInt = 1)
    @SubscribeEvent
    public static void tacticalDomination(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // Returns early when the quest does not apply to this player, before any tick counting or
        // world lookup.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME, event)) {
            return;
        }

        if (!MethodCreationFactory.processTickEveryInterval(event, 10)) {
            return;
        }

        // A null result stops the handler; boss activation and processing need a ServerLevel.
        net.minecraft.server.level.ServerLevel world = MethodCreationFactory.getServerLevel(player);
        if (world == null) return;

        // Activation runs before processing, so an encounter started on this tick is processed on
        // the same tick.
        WorldBossEncounter.checkForDualBossActivation(player, world, RAVAGER_JOCKEY_CONFIG, QUEST_1_NAME, RAVAGER_JOCKEY_FINDER);

        // The helper calls this lambda with the mount, the rider, the boss data, the player and
        // the world; returning true reports that the defeat was handled, and false, where either
        // entity is not a Mob, reports that it was not.
        WorldBossEncounter.processDualBossEncounter(player, world, RAVAGER_JOCKEY_CONFIG, LOW_HP_THRESHOLD,
                (mount, rider, bossData, p, w) -> {
                    if (mount instanceof net.minecraft.world.entity.Mob mountEntity &&
                        rider instanceof net.minecraft.world.entity.Mob riderEntity) {
                        // Calls m_21557_(true) and m_20331_(true) on both the mount and the rider,
                        // so that the pair is handled alike.
                        mountEntity.m_21557_(true);
                        mount.m_20331_(true);
                        riderEntity.m_21557_(true);
                        rider.m_20331_(true);

                        EffectCreationFactory.applyGlowingEffect(mount, VALIDATION_DURATION, 0);
                        EffectCreationFactory.applyGlowingEffect(rider, VALIDATION_DURATION, 0);

                        EffectCreationFactory.createParticleRing(w, mount.m_20182_(), ParticleTypes.f_123792_, 5.0f, 30, 1.0);
                        EffectCreationFactory.createParticleExplosion(w, mount.m_20182_().m_82520_(0.0, 1.5, 0.0),
                                ParticleTypes.f_123755_, 25);

                        // Adds 1 toward a target of 1, which fills the progress before the ritual
                        // check below reads it.
                        FamiliarDataFactory.zTRACKER_NoCompletion(p, QUEST_1_NAME, 1, 1);

                        // The ritual acts on the mount, not the rider, and checks for progress 1
                        // under the "RitualRavagerJockey1" key before turning it into this
                        // familiar with the QUEST_1_MESSAGE text.
                        RitualCreationUtil.checkProgressAndtransformInteractedEntity(p, mountEntity,
                                QUEST_1_NAME, 1, "RitualRavagerJockey1", FAMILIAR_ID,
                                ParticleTypes.f_123813_, SoundEvents.f_12359_, QUEST_1_MESSAGE);
                        return true;
                    }
                    return false;
                });
    }

    /**
     * Forwards each death to the encounter helper so it can act on the boss entities; deaths in a
     * level that is not a ServerLevel are ignored.
     */
    @SubscribeEvent
    public static void handleJockeyDeath(LivingDeathEvent event) {
        if (event.getEntity().f_19853_ instanceof net.minecraft.server.level.ServerLevel world) {
            WorldBossEncounter.handleEntityDeath(event, world);
        }
    }

    /**
     * Passive ability: on each call it applies RAID_COMMANDER for Integer.MAX_VALUE ticks at
     * amplifier 0.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:raid_commander", amplifier = ENHANCED_RAID_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR_RAMPAGE)
    public static void raidCommander(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "raidCommander")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(player, RAID_COMMANDER.get(), Integer.MAX_VALUE, ENHANCED_RAID_AMPLIFIER, false, true);
    }

    /**
     * Counts deaths of Iron Golems whose persistent data holds a "boss_owner" UUID, and credits
     * the owner of that UUID.
     */
    @QuestCategory(value = "customQuest", titleColor = QUEST_2_COLOR)
    @QuestProgress(targetInt = PILLAGE_ORDERS_TARGET)
    @SubscribeEvent
    public static void pillageOrders(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof IronGolem ironGolem)) return;
        // Golems without the tag are skipped at once, so ordinary Iron Golem deaths never reach
        // the player lookup.
        if (!ironGolem.getPersistentData().m_128441_("boss_owner")) return;

        Player player = null;
        UUID bossOwnerUUID = ironGolem.getPersistentData().m_128342_("boss_owner");
        net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) ironGolem.f_19853_;
        if (world == null) return;

        // Looks the owner up by UUID, and the next line returns when the lookup gives null, so no
        // progress is recorded then.
        player = world.m_142572_().m_6846_().m_11259_(bossOwnerUUID);
        if (player == null) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) {
            return;
        }

        // Example: a first credited golem reads the default 0 and stores 1; the fifth stores 5.
        int currentVictories = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, RAID_VICTORIES_KEY, 0);
        int newVictories = currentVictories + 1;
        PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, RAID_VICTORIES_KEY, newVictories);

        // Adds 1 toward a target of 5 without completing the quest; completion is checked on its
        // own below.
        FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_2_NAME, 1, PILLAGE_ORDERS_TARGET);

        EffectCreationFactory.createParticleExplosion(world, ironGolem.m_20182_().m_82520_(0.0, 1.0, 0.0),
                ParticleTypes.f_123767_, 30);
        EffectCreationFactory.createParticleRing(world, player.m_20182_(), ParticleTypes.f_175828_, 5.0f, 20, 1.0);

        // Completion reads the highest recorded progress rather than the raid_victories counter,
        // so the quest tracker alone decides when the quest ends.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_2_NAME);
        if (currentProgress >= PILLAGE_ORDERS_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_2_NAME, PILLAGE_ORDERS_TARGET);
        }
    }

    /**
     * The primed string names applyRaiderBattalionEffect below, which ties the ticking effect to
     * this hotkey.
     */
    @AbilityCategory(value = "hotkey", cooldown = RAIDER_BATTALION_COOLDOWN)
    @LinkedAbilities(primed = "applyRaiderBattalionEffect")
    @AbilityFormat(color = QUEST_2_COLOR)
    public static void raiderBattalion(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "raiderBattalion")) {
            return;
        }

        net.minecraft.server.level.ServerLevel world = MethodCreationFactory.getServerLevel(player);
        if (world == null) return;

        EffectCreationFactory.createParticleRing(world, player.m_20182_().m_82520_(0.0, 0.1, 0.0),
                ParticleTypes.f_123762_, 3.0f, 25, 0.1f);
        MethodCreationFactory.playSound(player, SoundEvents.f_12308_, 1.0f, 0.8f);

        // Clearing first means that each use replaces the player's previous raiders within range
        // instead of adding to them.
        clearExistingRaiderSummons(player, world);

        spawnRaiderBattalion(player, world);

        // This message is sent even when a single raider fails to spawn, since each spawn failure
        // is caught on its own.
        MethodCreationFactory.displayPlayerMessage(player, "Elite raiders answer your call to arms!", ChatFormatting.DARK_RED);
    }

    /**
     * Runs on each processed tick and keeps the RAIDER_BATTALION icon in step with the hotkey
     * cooldown.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:raider_battalion", ticking = true)
    public static void applyRaiderBattalionEffect(Player player) {
        // Gates on the "raiderBattalion" ability, not on this method's own name, so it is active
        // exactly when the hotkey ability is.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "raiderBattalion")) {
            return;
        }

        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "raiderBattalion");
        boolean hasEffect = player.m_21023_(RAIDER_BATTALION.get());

        // Example: on cooldown with the effect shown removes it; off cooldown without it reapplies
        // it; the two matching states do nothing, so the effect stays present only while the
        // ability is ready.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, RAIDER_BATTALION.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(RAIDER_BATTALION.get());
        }

        // Calls FamiliarSummonHandler.raycastSpawnLocation with reach 16.0 and 0.5, as
        // spawnRaiderBattalion does, only while the ability is ready and only off the client side.
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 0.5);
        }
    }

    /**
     * Removes only the PillagerSummonEntity and VindicatorSummonEntity instances whose owner UUID
     * equals this player's; other players' raiders and summons outside the cube stay.
     */
    private static void clearExistingRaiderSummons(Player player, net.minecraft.server.level.ServerLevel world) {
        UUID playerUUID = player.m_142081_();

        // The filter checks for a null owner first, so summons without an owner are never matched
        // or removed.
        java.util.List<PillagerSummonEntity> existingPillagers = world.m_6443_(PillagerSummonEntity.class,
                new net.minecraft.world.phys.AABB(player.m_20182_().m_82520_(-RAIDER_CLEAR_RADIUS, -RAIDER_CLEAR_RADIUS, -RAIDER_CLEAR_RADIUS),
                        player.m_20182_().m_82520_(RAIDER_CLEAR_RADIUS, RAIDER_CLEAR_RADIUS, RAIDER_CLEAR_RADIUS)),
                pillager -> pillager.getOwnerUUID() != null && pillager.getOwnerUUID().equals(playerUUID));

        for (PillagerSummonEntity pillager : existingPillagers) {
            EffectCreationFactory.spawnParticlesAtEntity(pillager, ParticleTypes.f_123762_, 8);
            // DISCARDED removes the entity without it dying, so no LivingDeathEvent for it reaches
            // battalionCarnage.
            pillager.m_142687_(Entity.RemovalReason.DISCARDED);
        }

        java.util.List<VindicatorSummonEntity> existingVindicators = world.m_6443_(VindicatorSummonEntity.class,
                new net.minecraft.world.phys.AABB(player.m_20182_().m_82520_(-RAIDER_CLEAR_RADIUS, -RAIDER_CLEAR_RADIUS, -RAIDER_CLEAR_RADIUS),
                        player.m_20182_().m_82520_(RAIDER_CLEAR_RADIUS, RAIDER_CLEAR_RADIUS, RAIDER_CLEAR_RADIUS)),
                vindicator -> vindicator.getOwnerUUID() != null && vindicator.getOwnerUUID().equals(playerUUID));

        for (VindicatorSummonEntity vindicator : existingVindicators) {
            EffectCreationFactory.spawnParticlesAtEntity(vindicator, ParticleTypes.f_123762_, 8);
            vindicator.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * Places the three raiders around one raycast point: two pillagers to the sides behind and a
     * vindicator straight behind, relative to the angle from m_146908_.
     */
    private static void spawnRaiderBattalion(Player player, net.minecraft.server.level.ServerLevel world) {
        // Raycasts up to 16.0 and falls back to a point RAIDER_SPAWN_DISTANCE away when the
        // raycast finds nothing.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, 16.0, RAIDER_SPAWN_DISTANCE, 0.5);
        double playerYaw = Math.toRadians(player.m_146908_());

        // Example: with an angle of 0, the first pillager sits at 3π/4 (135°) and the second at
        // −3π/4; the vindicator sits at π.
        spawnPillagerRaider(player, world, spawnPos, playerYaw + (3 * Math.PI / 4), 1);
        spawnPillagerRaider(player, world, spawnPos, playerYaw - (3 * Math.PI / 4), 2);
        spawnVindicatorRaider(player, world, spawnPos, playerYaw + Math.PI);
    }

    private static void spawnPillagerRaider(Player player, net.minecraft.server.level.ServerLevel world, Vec3 pos,
                                          double angle, int raiderNum) {
        // Each spawn has its own try, so a failure in one raider leaves the others untouched and
        // shows only a small particle burst at the player.
        try {
            // Puts the raider 4 blocks from pos in the horizontal plane; for an angle of 3π/4 the
            // offset is about (−2.83, 0, 2.83), and for π it is (−4, 0, 0).
            Vec3 offset = new Vec3(Math.cos(angle) * RAIDER_SPAWN_DISTANCE, 0, Math.sin(angle) * RAIDER_SPAWN_DISTANCE);
            Vec3 spawnPos = pos.m_82549_(offset);

            PillagerSummonEntity raider = ModEntityTypes.PILLAGER_SUMMON_ENTITY.get().m_20615_(world);
            // A null from m_20615_ returns silently, without the fallback particles.
            if (raider == null) return;

            // The raw offset point is only a starting guess; findSafeSpawnLocation searches around
            // it with 3.0 and 5 and the result replaces it.
            spawnPos = raider.findSafeSpawnLocation(player, spawnPos, 3.0, 5);
            raider.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

            // Sets the owner before the entity joins the world, so the owner UUID that
            // clearExistingRaiderSummons and battalionCarnage read is already in place.
            raider.initializeSummon(player);
            raider.m_6593_(new TextComponent(PillagerSummonEntity.getRandomPillagerName(world.f_46441_)));
            raider.m_20340_(true);

            world.m_7967_(raider);

            EffectCreationFactory.createParticleExplosion(world, raider.m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123796_, 12);
        } catch (Exception e) {
            EffectCreationFactory.spawnParticlesAtEntity(player, ParticleTypes.f_123762_, 5);
        }
    }

    /**
     * Same steps as spawnPillagerRaider, but with the vindicator type and name pool and no raider
     * number.
     */
    private static void spawnVindicatorRaider(Player player, net.minecraft.server.level.ServerLevel world, Vec3 pos, double angle) {
        try {
            Vec3 offset = new Vec3(Math.cos(angle) * RAIDER_SPAWN_DISTANCE, 0, Math.sin(angle) * RAIDER_SPAWN_DISTANCE);
            Vec3 spawnPos = pos.m_82549_(offset);

            VindicatorSummonEntity raider = ModEntityTypes.VINDICATOR_SUMMON_ENTITY.get().m_20615_(world);
            if (raider == null) return;

            // The position is chosen through findSafeSpawnLocation before m_6034_, so the raider
            // is placed at the searched spot rather than the raw offset.
            spawnPos = raider.findSafeSpawnLocation(player, spawnPos, 3.0, 5);
            raider.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);

            raider.initializeSummon(player);
            raider.m_6593_(new TextComponent(VindicatorSummonEntity.getRandomVindicatorName(world.f_46441_)));
            raider.m_20340_(true);

            world.m_7967_(raider);

            EffectCreationFactory.createParticleExplosion(world, raider.m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123796_, 12);
        } catch (Exception e) {
            EffectCreationFactory.spawnParticlesAtEntity(player, ParticleTypes.f_123762_, 5);
        }
    }

    /**
     * Counts kills made by the player's summoned raiders; the credit goes to the summon's owner,
     * not to whoever killed the summon.
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_3_COLOR)
    @QuestProgress(targetInt = BATTALION_CARNAGE_TARGET)
    @SubscribeEvent
    public static void battalionCarnage(LivingDeathEvent event) {
        // Uses the event source's m_7639_ result as the killer; a result that is not a
        // LivingEntity yields no credit.
        if (!(event.getSource().m_7639_() instanceof net.minecraft.world.entity.LivingEntity killer)) {
            return;
        }

        java.util.UUID ownerUUID = null;
        boolean isRaiderKill = false;

        if (killer instanceof PillagerSummonEntity pillager) {
            ownerUUID = pillager.getOwnerUUID();
            isRaiderKill = true;
        } else if (killer instanceof VindicatorSummonEntity vindicator) {
            ownerUUID = vindicator.getOwnerUUID();
            isRaiderKill = true;
        }

        // Any other killer type, or a summon with no owner, stops here, so only owned Pillager or
        // Vindicator summons count.
        if (!isRaiderKill || ownerUUID == null) {
            return;
        }

        net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) event.getEntityLiving().f_19853_;
        if (world == null) return;

        // An owner who is not found returns here, so no kill is recorded for them.
        Player player = world.m_142572_().m_6846_().m_11259_(ownerUUID);
        if (player == null) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_3_NAME)) {
            return;
        }

        // Example: the first credited kill stores 1; the hundredth stores 100.
        int currentKills = PersistentDataFactory.getPersistentInt(player, FAMILIAR_ID, BATTALION_KILLS_KEY, 0);
        int newKills = currentKills + 1;
        PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, BATTALION_KILLS_KEY, newKills);

        // Particles show only when the tracker reports that progress changed.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_3_NAME, 1, BATTALION_CARNAGE_TARGET);

        if (progressUpdated) {
            EffectCreationFactory.createParticleExplosion(world, event.getEntityLiving().m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123784_, 8);
        }

        // As in pillageOrders, completion reads the tracker's highest progress against the target
        // of 100.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_3_NAME);
        if (currentProgress >= BATTALION_CARNAGE_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_3_NAME, BATTALION_CARNAGE_TARGET);
        }
    }

    /**
     * Passive ability like raidCommander, applying MILITARY_MIGHT for Integer.MAX_VALUE ticks at
     * amplifier 0 once its gate passes.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:military_might", amplifier = ENHANCED_RAID_AMPLIFIER)
    @AbilityFormat(targetString = "Military Might", color = QUEST_3_COLOR)
    public static void militaryMight(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "militaryMight")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(player, MILITARY_MIGHT.get(), Integer.MAX_VALUE, ENHANCED_RAID_AMPLIFIER, false, true);
    }
}
