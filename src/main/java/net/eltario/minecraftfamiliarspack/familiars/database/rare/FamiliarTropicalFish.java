package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.TropicalFish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.FortuneOfTheDepthsEffect;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.SuperiorAnglerEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

/**
 * Tropical Fish Familiar Database
 *
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarTropicalFish {

    /**
     * -Ability Potion Effect Registration-
     * {ModEffects.#} {SUPERIOR_ANGLER & FORTUNE_OF_THE_DEPTHS} = Ability Potion Effect Registry
     * {net.eltario.minecraftfamiliarspack.effect.familiar.rare} = Custom Effect Location
     */
    public static final RegistryObject<MobEffect> SUPERIOR_ANGLER = ModEffects.MOB_EFFECTS.register("superior_angler",
            () -> new SuperiorAnglerEffect(MobEffectCategory.BENEFICIAL, 0xCED1,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/superior_angler.png"), 0xCED1));

    public static final RegistryObject<MobEffect> FORTUNE_OF_THE_DEPTHS = ModEffects.MOB_EFFECTS.register("fortune_of_the_depths",
            () -> new FortuneOfTheDepthsEffect(MobEffectCategory.BENEFICIAL, 0x1E90FF,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/fortune_of_the_depths.png"), 0x1E90FF));

    /**
     * -Familiar Creation-
     */
    public static void register() {
        // Posts on the mod event bus, not the Forge bus, so register() has to be called while the
        // mod loading context is active.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_tropical_fish"),
                ModEntityTypes.FAMILIAR_TROPICAL_FISH_ENTITY,
                "The Vibrant Tidecaller",
                FamiliarRarity.RARE,
                20.0f,
                0,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_tropical_fish.png")),
                "familiar.minecraftfamiliarspack.FamiliarTropicalFish.description"
        ));
    }

    // Master Angler
    private static final String MASTER_ANGLER_STRING = "Fish Caught";
    /**
     * Constants used in annotations must be compile-time constants, which is why these are static
     * final primitives and strings. 0xCED1 is 52945 in decimal.
     */
    private static final int MASTER_ANGLER_COLOR = 0xCED1;
    private static final int MASTER_ANGLER_TARGET = 25;
    /**
     * Must be the same string in every tracker, check and getQuestProgress call below. A mismatch
     * splits progress across two quest keys.
     */
    private static final String MASTER_ANGLER_QUEST_NAME = "masterAngler";

    // Ritual-specific constants
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_tropical_fish");
    /**
     * Key used both to look up an existing ritual entity and to register the new one. Changing it
     * means earlier ritual entities are no longer found, so a second one can spawn.
     */
    private static final String RITUAL_TAG = "RitualTropicalFish";
    /**
     * {Name} is left as a literal placeholder here. It is handed to RitualCreationUtil together
     * with the fish, and substitution happens there.
     */
    private static final String CUSTOM_MESSAGE = "The waters have acknowledged your skill. {Name} swirls around you, drawn to your angling prowess!";
    private static final int RITUAL_PARTICLE_COUNT = 20;
    private static final float RITUAL_SOUND_VOLUME = 0.8F;
    private static final float RITUAL_SOUND_PITCH = 1.0F;

    /**
     * -Quest 1: Master Angler-
     * <p>
     * This is a quest, not an ability.
     * <p>
     * {@link QuestCategory} represents the category of the quests this quest belongs to.
     * <p>
     * {@param value} the category name of the quest.
     * {@param titleColor} the color of the title of the quest notification in decimal format.
     * <p>
     * {@link QuestProgress} represents a progress bar with an integer target.
     * {@param targetInt} the target value of the progress bar.
     * {@param currentInt} the current progress value. (should always be 0)
     * {@param targetString} the text after the progress bar in the quest tooltip.
     * {@param IntxInt_String} A boolean to format the progress bar in the quest tooltip.
     */
    @QuestCategory(value = "fishingQuest", titleColor = MASTER_ANGLER_COLOR)
    @QuestProgress(targetInt = MASTER_ANGLER_TARGET, currentInt = 0, targetString = MASTER_ANGLER_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void masterAngler(ItemFishedEvent event) {
        // Get the player who performed the action
        Player player = event.getPlayer();

        // Check if quest has already been completed
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, MASTER_ANGLER_QUEST_NAME)) {
            // Returning here skips tracking, the bobber particles and the ritual spawn for this
            // event.
            return;
        }

        // Track quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, MASTER_ANGLER_QUEST_NAME, 1, MASTER_ANGLER_TARGET);

        // Add visual feedback when progress is made
        if (progressUpdated) {
            // Create particle effects at the fishing bobber's position
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // The field on player is read for a position, so it is null-checked together with the
            // level. When either is null, progress still counts and only the particles are
            // skipped.
            if (level != null && player.f_36083_ != null) {
                Vec3 bobberPos = player.f_36083_.m_20182_();
                EffectCreationFactory.createParticleExplosion(
                        level,
                        bobberPos,
                        ParticleTypes.f_123795_,
                        8);

                // Water splash effect
                level.m_8767_(
                        ParticleTypes.f_123769_,
                        bobberPos.f_82479_, bobberPos.f_82480_, bobberPos.f_82481_,
                        5, 0.2, 0.0, 0.2, 0.1);
            }
        }

        // Ritual Tropical Fish Creation
        // Check if quest is completed
        int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, MASTER_ANGLER_QUEST_NAME);
        // Uses >= rather than ==, so any catch at or past the target (25 of 25, 26 of 25, ...)
        // reaches the ritual branch. Progress is tracked without completing the quest, so the
        // check at 122 does not stop later catches. The ritual-entity lookup below is what keeps a
        // second fish from spawning.
        if (currentProgress >= MASTER_ANGLER_TARGET) {
            // Check if player already has a ritual entity
            if (RitualEntityHelper.getRitualEntityUUID(player, RITUAL_TAG) == null) {
                // The level is fetched again because the earlier variable only exists inside the
                // progress block. A target can be reached on an event where progressUpdated was
                // false.
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null) {
                    // Use vanilla tropical fish entity
                    TropicalFish ritualFish = EntityType.f_20489_.m_20615_(level);
                    // Creation can return null. In that case nothing is spawned and the ritual is
                    // not registered, so the next catch tries again.
                    if (ritualFish != null) {
                        // Spawn the fish above the player
                        Vec3 spawnPos = player.m_20182_().m_82520_(0, 0.5, 0);
                        ritualFish.m_146884_(spawnPos);
                        // The fish is added to the level before RitualCreationUtil is called, so
                        // the helper receives an entity that is already in the world.
                        level.m_7967_(ritualFish);

                        // Create spawning particle effects
                        EffectCreationFactory.createParticleExplosion(
                                level,
                                spawnPos.m_82520_(0, 0.5, 0),
                                ParticleTypes.f_123774_,
                                RITUAL_PARTICLE_COUNT);

                        // Play spawning sound
                        level.m_6263_(
                                null,
                                spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                                SoundEvents.f_12526_,
                                SoundSource.NEUTRAL,
                                RITUAL_SOUND_VOLUME,
                                RITUAL_SOUND_PITCH);

                        // Use RitualCreationUtil to register the ritual
                        RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                                player,
                                ritualFish,
                                MASTER_ANGLER_QUEST_NAME,
                                MASTER_ANGLER_TARGET,
                                RITUAL_TAG,
                                FAMILIAR_ID,
                                ParticleTypes.f_123795_,
                                SoundEvents.f_12526_,
                                CUSTOM_MESSAGE);
                    }
                }
            }
        }
    }

    /**
     * -Ability 1: Superior Angler-
     *
     * This is an ability, not a quest.
     * <p>
     * {@link AbilityCategory} represents the category of the abilities this ability is a part of.
     * <p>
     * {@param value} the category name of the ability.
     * {@link AbilityFormat} represents the format of the ability display.
     * <p>
     * {@param targetString} the text after the icon in the ability tooltip.
     * {@param color} the color of the ability text in decimal format.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:superior_angler")
    @AbilityFormat(targetString = SUPERIOR_ANGLER_STRING, color = SUPERIOR_ANGLER_COLOR)
    public static void superiorAngler(Player player) {

        // Check if ability is unlocked
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "superiorAngler")) {
            return; // Ability blocked, stop here
        }

        // Duration Integer.MAX_VALUE with amplifier 0 makes the effect effectively permanent at
        // level I. Each call applies it again, and the call does nothing if the ability checks
        // fail.
        EffectCreationFactory.applyPotionEffect(player, SUPERIOR_ANGLER.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // Superior Angler
    private static final String SUPERIOR_ANGLER_STRING = "+5 Lure";
    /**
     * Same color as the Master Angler quest and the SUPERIOR_ANGLER effect. The tooltip shows this
     * as text only; the lure value is not read from this string.
     */
    private static final int SUPERIOR_ANGLER_COLOR = 0xCED1;

    // Bucket Harvester
    private static final String BUCKET_HARVESTER_STRING = "Fish Caught With Buckets";
    /**
     * 0x1E90FF is 2003199 in decimal. It matches the Fortune of the Depths color, so quest 2 and
     * ability 2 share a tint.
     */
    private static final int BUCKET_HARVESTER_COLOR = 0x1E90FF;
    private static final int BUCKET_HARVESTER_TARGET = 10;
    private static final String BUCKET_HARVESTER_QUEST_NAME = "bucketHarvester";

    // Particle
    private static final int PROGRESS_PARTICLE_COUNT = 12;
    /**
     * Volume and pitch for the progress sound only. The ritual sound uses RITUAL_SOUND_VOLUME and
     * RITUAL_SOUND_PITCH.
     */
    private static final float PROGRESS_SOUND_VOLUME = 0.7F;
    private static final float PROGRESS_SOUND_PITCH = 1.1F;

    /**
     * -Quest 2: Bucket Harvester-
     * <p>
     * This is a quest, not an ability.
     * <p>
     * {@link QuestCategory} represents the category of the quests this quest belongs to.
     * <p>
     * {@param value} the category name of the quest.
     * {@param titleColor} the color of the title of the quest notification in decimal format.
     * <p>
     * {@link QuestProgress} represents a progress bar with an integer target.
     * {@param targetInt} the target value of the progress bar.
     * {@param currentInt} the current progress value. (should always be 0)
     * {@param targetString} the text after the progress bar in the quest tooltip.
     * {@param IntxInt_String} A boolean to format the progress bar in the quest tooltip.
     */
    @QuestCategory(value = "bucketQuest", titleColor = BUCKET_HARVESTER_COLOR)
    @QuestProgress(targetInt = BUCKET_HARVESTER_TARGET, currentInt = 0, targetString = BUCKET_HARVESTER_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void bucketHarvester(PlayerInteractEvent.EntityInteract event) {
        // Get the player who performed the action
        Player player = event.getPlayer();

        // Check if quest has already been completed
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, BUCKET_HARVESTER_QUEST_NAME)) {
            // Already completed or blocked quests stop here, before any check on the target or the
            // held item.
            return;
        }

        // Check if the target is a fish (any type that can be caught in a bucket)
        if (!(event.getTarget() instanceof AbstractFish fish)) {
            // Only interactions with an AbstractFish count. Other entities are ignored even when
            // the player holds a bucket.
            return;
        }

        // Get the held item
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

        // Check if player is using a bucket
        if (!heldItem.m_150930_(Items.f_42447_)) {
            return;
        }

        // Check which filled fish bucket this fish goes into
        if (fish.m_28282_().m_41720_() instanceof BucketItem) {
            Item bucketItem = fish.m_28282_().m_41720_();
            // Only these four items count. Any other BucketItem for the fish adds no progress.
            if (bucketItem == Items.f_42459_ ||
                    bucketItem == Items.f_42458_ ||
                    bucketItem == Items.f_42457_ ||
                    bucketItem == Items.f_42456_) {

                // Track quest progress using the tracker
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                        player, BUCKET_HARVESTER_QUEST_NAME, 1, BUCKET_HARVESTER_TARGET);

                // Add particle effect
                if (progressUpdated) {
                    // When the level is null, progress has already been recorded, and only the
                    // particles and sound are skipped.
                    ServerLevel level = MethodCreationFactory.getServerLevel(player);
                    if (level != null) {
                        EffectCreationFactory.createParticleExplosion(
                                level,
                                player.m_20182_().m_82520_(0, 1, 0),
                                ParticleTypes.f_123769_,
                                PROGRESS_PARTICLE_COUNT);

                        // Particle ring for added effect
                        EffectCreationFactory.createParticleRing(
                                level,
                                player.m_20182_().m_82520_(0, 0.5, 0),
                                ParticleTypes.f_123795_,
                                0.8F, 10, 0.2F);

                        // Play sound on progress
                        MethodCreationFactory.playSound(player, SoundEvents.f_11782_,
                                PROGRESS_SOUND_VOLUME, PROGRESS_SOUND_PITCH);
                    }
                }

                // Check if we've reached the target
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, BUCKET_HARVESTER_QUEST_NAME, BUCKET_HARVESTER_TARGET);
            }
        }
    }
    /**
     * -Ability 2: Fortune of the Depths-
     *
     * This is an ability, not a quest.
     * <p>
     * {@link AbilityCategory} represents the category of the abilities this ability is a part of.
     * <p>
     * {@param value} the category name of the ability.
     * {@link AbilityFormat} represents the format of the ability display.
     * <p>
     * {@param targetString} the text after the icon in the ability tooltip.
     * {@param color} the color of the ability text in decimal format.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:fortune_of_the_depths")
    @AbilityFormat(targetString = FORTUNE_DEPTHS_STRING, color = FORTUNE_DEPTHS_COLOR)
    public static void fortuneOfTheDepths(Player player) {

        // Check if ability is unlocked
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fortuneOfTheDepths")) {
            // Returning here leaves any effect already on the player untouched. Nothing is removed
            // when the ability is blocked.
            return; // Ability blocked, stop here
        }

        // Same pattern as superiorAngler: infinite duration at amplifier 0, applied again on each
        // unlocked call.
        EffectCreationFactory.applyPotionEffect(player, FORTUNE_OF_THE_DEPTHS.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // Fortune of the Depths
    private static final String FORTUNE_DEPTHS_STRING = "Fortune of the Depths";
    private static final int FORTUNE_DEPTHS_COLOR = 0x1E90FF;
}
