package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.MoltenSkinEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.MagmaCubeMinionEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

/**
 * FamiliarMagmaCube - Familiar definition for Embercore, Molten Fragment
 *
 * Registers the familiar, its quests and its abilities.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarMagmaCube {
    /**
     * Registered through the shared effect register, so it must run before that register is bound
     * and frozen.
     */
    public static final RegistryObject<MobEffect> MOLTEN_SKIN = ModEffects.MOB_EFFECTS.register("molten_skin",
            () -> new MoltenSkinEffect(MobEffectCategory.BENEFICIAL,
                    0xFF4500, 0xFF4500));

    public static final RegistryObject<MobEffect> MAGMA_DEFENDERS = ModEffects.MOB_EFFECTS.register("magma_defenders",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL,
                    0xFF4500, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/magma_defenders.png"),
                    0xFF4500));

    public static void register() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        eventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_magma_cube"),
                ModEntityTypes.FAMILIAR_MAGMA_CUBE_ENTITY,
                "Embercore, Molten Fragment",
                FamiliarRarity.EPIC,
                36f,
                40,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/" + "familiar_magma_cube.png")),
                "familiar.minecraftfamiliarspack.FamiliarMagmaCube.description"
        ));
        // Runs after the event is posted so the annotated quest and ability methods of this class
        // are registered for the familiar.
        FamiliarMetadataRegistration.registerBothTypes(FamiliarMagmaCube.class);
    }

    /// MAIN SETTINGS ///

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_magma_cube");
    /**
     * Used as the search radius around the player in the quest check; a larger value makes the
     * ten-cube target easier to reach.
     */
    private static final double DETECTION_RADIUS = 4.0; // 4 blocks radius for detection
    private static final String CUSTOM_MESSAGE = "The molten core recognizes your gathering. {Name} emerges from the heat."; // Custom message for when familiar is acquired
    private static final int QUEST_PARTICLE_COUNT = 5; // Number of particles to spawn during quest progress
    private static final float QUEST_SOUND_VOLUME = 1.0f; // Volume of the magma cube sound during quest progress
    private static final float QUEST_SOUND_PITCH = 1.0f; // Pitch of the magma cube sound during quest progress
    private static final int COMPLETION_PARTICLE_COUNT = 10; // Number of particles to spawn around the other magma cubes when the familiar is acquired

    /// QUEST SETTINGS ///

    private static final String MAGMA_GATHERING_STRING = "Magma Cubes in Radius";
    private static final int QUEST_COLOR = 0xFF4500; // Orange-red color for molten theme
    /**
     * Also the required count passed to the transformation call, so the annotation and completion
     * check always agree.
     */
    private static final int MAGMA_CUBES_TARGET = 10; // Target number of magma cubes to gather

    /// QUEST IMPLEMENTATION ///

    private static final String QUEST_NAME = "magmaGathering";

    /**
     * Multi-Quest method that checks for Magma Cubes in the player's surroundings.
     *
     * Demonstrates:
     * - QuestCategory annotation with multi quest category
     * - QuestProgress annotation with target and current values
     * - Using processTickEveryInterval to control when the quest checks for progress
     * - Using findNearbyEntities to search for entities around the player
     * - Using zTRACKER_ResetQuestProgress and zTRACKER_NoCompletion to update quest progress without completing it
     * - Using checkProgressAndtransformInteractedEntity to complete quest and transform entity
     * - Using getHighestQuestProgress to check the quest progress
     */
    @QuestCategory(value = "multiQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = MAGMA_CUBES_TARGET, currentInt = 0, targetString = MAGMA_GATHERING_STRING)
    @SubscribeEvent
    public static void magmaGathering(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // The preemptive checks come first so players without this quest active, or outside the
        // right context, skip the entity scan.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) return;

        // Quest work runs once per 20 player ticks, about once a second, since it scans entities
        // and resets progress each time.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;

        List<MagmaCube> nearbyMagmaCubes = MethodCreationFactory.findNearbyEntities(player, MagmaCube.class, DETECTION_RADIUS);

        // Progress is reset every check, so the count reflects only the cubes within
        // DETECTION_RADIUS right now; cubes seen on earlier seconds do not accumulate, and walking
        // away drops progress back to zero.
        FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, FAMILIAR_ID);
        int magmaCubeCount = nearbyMagmaCubes.size();
        // With no cubes nearby the reset above stands and nothing else runs, so an empty radius
        // never reaches the completion branch.
        if (magmaCubeCount == 0) return;

        boolean progressUpdated =
                FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, magmaCubeCount, MAGMA_CUBES_TARGET);

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Particles show only when the tracker reports a change, so a steady count does not spray
        // particles every second.
        if (serverLevel != null && progressUpdated) {
            for (MagmaCube magmaCube : nearbyMagmaCubes) {
                EffectCreationFactory.createParticleExplosion(serverLevel, magmaCube.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123756_, QUEST_PARTICLE_COUNT);
            }
        }

        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // The isEmpty test repeats the zero check above, so reaching this point always means at
        // least one cube, and get(0) below cannot fail.
        if (currentProgress >= MAGMA_CUBES_TARGET && !nearbyMagmaCubes.isEmpty()) {
            // A ritual entity already recorded for this player means a transformation is under
            // way; returning here keeps a second cube from being transformed on the next check
            // while the quest still reads as complete.
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualMagmaCube") != null) {
                return;
            }

            // Sorting by squared distance to the player puts the nearest cube at index 0; it is
            // the one handed to the transformation, and the loop below excludes it by reference so
            // only the other cubes get completion particles.
            nearbyMagmaCubes.sort(Comparator.comparingDouble(cube -> cube.m_20280_(player)));
            MagmaCube closestMagmaCube = nearbyMagmaCubes.get(0);

            if (serverLevel != null) {
                for (MagmaCube magmaCube : nearbyMagmaCubes) {
                    if (magmaCube != closestMagmaCube) {
                        EffectCreationFactory.createParticleExplosion(serverLevel, magmaCube.m_20182_().m_82520_(0, 0.5, 0),
                                ParticleTypes.f_123756_, COMPLETION_PARTICLE_COUNT);
                    }
                }
            }

            RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player, closestMagmaCube, QUEST_NAME, MAGMA_CUBES_TARGET,
                "RitualMagmaCube", FAMILIAR_ID,
                ParticleTypes.f_123756_, SoundEvents.f_12112_,
                CUSTOM_MESSAGE
        );
        }
    }

    private static final String MAGMA_CREAM_STRING = "Magma Cream Collected";
    private static final int ITEM_QUEST_COLOR = 0xFF4500; // Orange-red color for magma cream theme
    private static final int MAGMA_CREAM_TARGET = 20; // Target number of magma cream items to collect

    /**
     * Item Collection Quest method that tracks magma cream items in the player's inventory.
     *
     * Demonstrates:
     * - QuestCategory annotation with itemQuest category
     * - QuestProgress annotation for tracking collected items
     */
    @QuestCategory(value = "itemQuest", titleColor = ITEM_QUEST_COLOR)
    @QuestProgress(currentInt = 0, targetInt = MAGMA_CREAM_TARGET, targetString = MAGMA_CREAM_STRING)
    public static Set<Item> magmaCreamCollector() {
        // The set holds only magma cream, so only that item counts toward MAGMA_CREAM_TARGET.
        return Set.of(Items.f_42542_);
    }

    /// ABILITY SETTINGS ///

    private static final String MAGMA_DEFENDERS_STRING = "Magma Defenders";
    private static final int MAGMA_DEFENDERS_COLOR = 0xFF4500; // Orange-red color for molten theme
    private static final int DEFENDERS_COOLDOWN_SECONDS = 5; // Cooldown in seconds between summons
    /**
     * 20 ticks per second, so 5 seconds is 100 ticks; the same value feeds the annotation and
     * setCooldown.
     */
    private static final int DEFENDERS_COOLDOWN = 20 * DEFENDERS_COOLDOWN_SECONDS; // Cooldown in ticks (5 seconds)
    private static final int MAX_MAGMA_CUBES = 3; // Maximum number of magma cube minions a player may own
    private static final double SPAWN_OFFSET_RANGE = 2.0; // Range for random spawn offset from player position
    private static final float DEFENDERS_SOUND_VOLUME = 1.0f; // Volume of the magma cube sound when spawning
    private static final float DEFENDERS_SOUND_PITCH = 1.0f; // Pitch of the magma cube sound when spawning
    private static final int SPAWN_PARTICLE_COUNT = 10; // Number of particles to spawn around each summoned minion
    private static final int FLAME_PARTICLE_COUNT = 5; // Number of secondary particles to spawn around each summoned minion

    /**
     * Custom Ability method that summons magma cube minions when the player is attacked by a mob.
     * Demonstrates:
     * - LinkedAbilities annotation for linking to another ability
     * - AbilityCategory annotation with custom category
     * - AbilityFormat annotation
     * - SubscribeEvent annotation for attack events
     * - Using getServerLevel to get the server level
     * - Using playSound to play sound effects
     * - Using createParticleExplosion to create particle effects
     * - Using isOnCooldown and setCooldown for ability cooldown management
     */
    @AbilityCategory(value = "custom", cooldown = DEFENDERS_COOLDOWN)
    @LinkedAbilities(primed = "magmaDefendersVisual")
    @AbilityFormat(targetString = MAGMA_DEFENDERS_STRING, color = MAGMA_DEFENDERS_COLOR)
    @SubscribeEvent
    public static void magmaDefenders(LivingAttackEvent event) {
        // LivingAttackEvent fires for every living entity, so non-players are dropped before any
        // familiar lookups.
        if (!(event.getEntity() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "magmaDefenders")) return;
        // Only attacks whose source entity is a Mob trigger a summon; players, projectiles without
        // a mob owner and environmental damage are ignored, and the mob found here becomes every
        // new minion's target.
        if (!(event.getSource().m_7639_() instanceof Mob mobAttacker)) return;
        if (CooldownFactory.isOnCooldown(player, "magmaDefenders")) return;

        int currentMagmaCubeCount = countMagmaCubeMinions(player);
        // Minions already owned count against MAX_MAGMA_CUBES, so a summon only tops up to three;
        // with three alive the attack does nothing and no cooldown is started.
        if (currentMagmaCubeCount >= MAX_MAGMA_CUBES) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;

        MethodCreationFactory.playSound(player, SoundEvents.f_12112_,
                DEFENDERS_SOUND_VOLUME, DEFENDERS_SOUND_PITCH);

        // Example: one surviving minion gives 3 - 1 = 2 new minions.
        int neededMagmaCubes = MAX_MAGMA_CUBES - currentMagmaCubeCount;
        for (int i = 0; i < neededMagmaCubes; i++) {
            MagmaCubeMinionEntity magmaCube = ModEntityTypes.MAGMA_CUBE_MINION_ENTITY.get().m_20615_(player.f_19853_);

            if (magmaCube != null) {
                // nextDouble() is in [0, 1), so shifting by 0.5 and scaling by 2.0 places each
                // minion within one block of the player on X and Z, at the player's own height.
                double offsetX = (player.m_21187_().nextDouble() - 0.5) * SPAWN_OFFSET_RANGE;
                double offsetZ = (player.m_21187_().nextDouble() - 0.5) * SPAWN_OFFSET_RANGE;

                magmaCube.m_6034_(
                        player.m_20185_() + offsetX,
                        player.m_20186_(),
                        player.m_20189_() + offsetZ
                );

                magmaCube.setOwner(player);
                magmaCube.setAttackTarget(mobAttacker);

                String randomName = MAGMA_CUBE_NAMES[player.m_21187_().nextInt(MAGMA_CUBE_NAMES.length)];
                magmaCube.m_6593_(new TextComponent(randomName));
                magmaCube.m_20340_(true);

                // Position, owner, target and name are all set before the entity is added to the
                // world, so the minion never appears unowned or without a target.
                player.f_19853_.m_7967_(magmaCube);

                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        magmaCube.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123756_,
                        SPAWN_PARTICLE_COUNT
                );
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        magmaCube.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123744_,
                        FLAME_PARTICLE_COUNT
                );
            }
        }

        // The cooldown is set after the loop and only when the early returns were passed; a null
        // minion from create still uses up the summon.
        CooldownFactory.setCooldown(player, "magmaDefenders", DEFENDERS_COOLDOWN);
    }

    /**
     * Ability method that, every 5 ticks, shows the magma defenders effect while the ability is ready
     * and removes it while the ability is on cooldown.
     *
     * Demonstrates:
     * - AbilityCategory annotation with potion and ticking category
     * - Using shouldProcessTick to control when the ability applies the effect to the player
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:magma_defenders", ticking = true)
    public static void magmaDefendersVisual(Player player) {
        // Uses the "magmaDefenders" id, not its own method name, so the visual follows the same
        // activation and cooldown as the summon ability it is linked to.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "magmaDefenders")) return;
        // The cooldown check and effect toggle run once per 5 ticks rather than every tick.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "magmaDefenders");
        boolean hasEffect = player.m_21023_(MAGMA_DEFENDERS.get());

        // The effect is added only when missing and removed only when present, so the icon tracks
        // readiness without reapplying each pass; Integer.MAX_VALUE keeps it from running out
        // while the ability is ready.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, MAGMA_DEFENDERS.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(MAGMA_DEFENDERS.get());
        }
    }

    private static int countMagmaCubeMinions(Player player) {
        // Without a server, as on the client, no minions are counted.
        if (player.m_20194_() == null) return 0;

        int count = 0;
        // Every loaded level is scanned, so minions the player owns in another dimension still
        // count toward the limit; minions in unloaded chunks are not seen.
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // Ownership is matched by UUID against the player, so minions left unowned are
                // never counted.
                if (entity instanceof MagmaCubeMinionEntity magmaCube &&
                        player.m_142081_().equals(magmaCube.getOwnerUUID())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * One name is picked at random per minion, so two minions can share a name.
     */
    private static final String[] MAGMA_CUBE_NAMES = {
            "Ember Jumper", "Lava Leaper", "Scorch Bouncer",
            "Flame Blob", "Molten Hopper", "Inferno Cube",
            "Burning Jelly", "Magma Melt",
            "Blaze Blobber", "Sizzle Slime", "Fiery Cube",
            "Hot Bounce", "Magma Walker", "Cinder Cube",
            "Ash Clumper", "Flame Jiggler", "Lava Drop",
            "Hell Hopper", "Sear Bouncer", "Char Slurp",
            "Molten Mass", "Fire Glob", "Heat Cube",
            "Scorch Squish", "Brimstone Bounder", "Nether Blob",
            "Obsidian Maker", "Glowing Goop", "Spark Substance",
            "Cinder Slimer"
    };

    /**
     * Permanent Potion Ability method that applies a potion effect to the player.
     *
     * Demonstrates:
     * - AbilityCategory annotation with potion category and amplifier
     * - AbilityFormat annotation
     */
    private static final String MOLTEN_SKIN_STRING = "Molten Skin";
    private static final int MOLTEN_SKIN_COLOR = 0xFF4500; // Orange-red color for molten theme
    private static final int EFFECT_DURATION = Integer.MAX_VALUE; // Duration of the effect in ticks
    private static final int EFFECT_AMPLIFIER = 0; // Amplifier

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:molten_skin", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(targetString = MOLTEN_SKIN_STRING, color = MOLTEN_SKIN_COLOR)
    public static void moltenSkin(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "moltenSkin")) return;
        // Reapplied with Integer.MAX_VALUE duration each time this runs, so the effect does not
        // run out while the ability stays active.
        EffectCreationFactory.applyPotionEffect(player, MOLTEN_SKIN.get(), EFFECT_DURATION, EFFECT_AMPLIFIER, false, true);
    }
}
