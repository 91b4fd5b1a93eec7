/*
 * Defines an epic familiar tied to vindicators: register() posts its registration event, two mob
 * effects share one color, and two LivingDeathEvent handlers run kill quests. Both handlers take
 * the player from the damage source, pass FamiliarDataFactory's quest gate and record one kill per
 * qualifying death. axeOfRetribution also needs the item from player.m_21205_() to be one of six
 * axe Items. At five kills, it spawns a Vindicator where the victim died and turns it into the
 * ritual entity through RitualEntityHelper, while maraudersTrial counts ten kills toward unlocking
 * slot 2 and its ability.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.BerserkerRageEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.WoodlandWarriorEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID string equals the namespace and path of FAMILIAR_ID, which the registration and
 * getColoredFamiliarName both use.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_vindicator", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarVindicator {
    // Register centralized constants
    private static final float MENU_SCALE = 30f; 
    /**
     * Handed positionally to RegisterFamiliarEvent; its consumer decides the menu placement.
     */
    private static final int MENU_Y_OFFSET = 70;

    // Central ResourceLocation
    private static final ResourceLocation FAMILIAR_ID = 
        new ResourceLocation("familiarsminecraftpack", "familiar_vindicator");

    private static final int ABILITY_COLOR = 0x8B0000; // Dark Red
    
    private static final int QUEST_COLOR = 0xFF6347; // Tomato
    private static final int SECONDARY_QUEST_COLOR = 0x8B4513; // Saddle Brown
    
    /**
     * Packs the display name, rarity, menu values, one texture and a description key into one
     * event and posts it on the mod event bus.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
        	    FAMILIAR_ID,
        	    ModEntityTypes.FAMILIAR_VINDICATOR_ENTITY,
        	    "Vengir, Woodland Avenger",
        	    FamiliarRarity.EPIC,
        	    MENU_SCALE,
        	    MENU_Y_OFFSET,
        	    "Minecraft Pack",
        	    List.of(new ResourceLocation(
        	        "familiarsminecraftpack",
        	        "textures/entity/familiars/familiar_vindicator.png"
        	    )),
        	    "familiar.familiarsminecraftpack.FamiliarVindicator.description"
        	));

    }

    // Define local effect constants
    public static final RegistryObject<MobEffect> WOODLAND_WARRIOR = ModEffects.MOB_EFFECTS.register(
            "woodland_warrior",
            () -> new WoodlandWarriorEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/woodland_warrior.png"),
                    ABILITY_COLOR
            )
    );

    /**
     * get() is called in berserkerRage at use time, because the RegistryObject is empty until the
     * registry fires; "berserker_rage" matches the path in that ability's potionEffect string.
     */
    public static final RegistryObject<MobEffect> BERSERKER_RAGE = ModEffects.MOB_EFFECTS.register(
            "berserker_rage",
            () -> new BerserkerRageEffect(
                    MobEffectCategory.BENEFICIAL,
                    ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/berserker_rage.png"),
                    ABILITY_COLOR
            )
    );

    // Quest 1
    private static final String QUEST_1_NAME = "axeOfRetribution";
    private static final int AXE_OF_RETRIBUTION_TARGET = 5;
    private static final int AXE_PARTICLE_COUNT = 6;
    /**
     * Its {Name} is replaced with the colored familiar name before it goes to
     * transformToRitualEntity.
     */
    private static final String CUSTOM_MESSAGE_1 = "A fierce bond forged in battle. {Name} acknowledges your warrior's might and pledges their axe to your cause.";
    
    // Quest 2
    private static final int EFFECT_AMPLIFIER = 0;
    /**
     * Storage key for the second kill quest in FamiliarDataFactory.
     */
    private static final String QUEST_2_NAME = "maraudersTrial";
    private static final int MARAUDERS_TRIAL_TARGET = 10;
    private static final int TRIAL_PARTICLE_COUNT = 5;

    /**
     * The cheap type and killer checks run before the quest gate and the item check. Progress
     * counts only kills made with a listed axe, and the spawn block runs on stored progress, so
     * later kills also reach it.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = AXE_OF_RETRIBUTION_TARGET)
    @SubscribeEvent
    public static void axeOfRetribution(LivingDeathEvent event) {
        // instanceof also accepts subclasses of Vindicator, whereas maraudersTrial compares the
        // exact EntityType.
        if (!(event.getEntity() instanceof Vindicator)) {
            return;
        }

        // A null result fails instanceof as well, so deaths with no attributable entity end here.
        if (!(event.getSource().m_7639_() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getSource().m_7639_();

        // Run the preemptive quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_1_NAME)) {
            return;
        }

        // Check if the player is holding a valid axe
        Set<Item> validAxes = Set.of(
                Items.f_42423_, Items.f_42428_, Items.f_42386_,
                Items.f_42433_, Items.f_42391_, Items.f_42396_);

        // Example: a Vindicator killed with any item outside the six-item set adds no progress and
        // cannot trigger the ritual.
        if (!validAxes.contains(player.m_21205_().m_41720_())) {
            return;
        }

        // Update the quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                QUEST_1_NAME,
                1,
                AXE_OF_RETRIBUTION_TARGET);

        // Particles appear one block above the victim's position, and only when the tracker
        // reports a change.
        if (progressUpdated) {
            // Create particle effect for progress
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    event.getEntity().m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123792_,
                    AXE_PARTICLE_COUNT);
            }
        }

        // Check if target progress has been met to spawn Vindicator
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_1_NAME);
        // Every qualifying kill at or past five kills enters this branch, not only the kill that
        // reaches five.
        if (currentProgress >= AXE_OF_RETRIBUTION_TARGET) {
            // Check if ritual entity already exists
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualVindicator") != null) {
                // A stored UUID for "RitualVindicator" means a ritual entity is already recorded,
                // and this stops a second one from spawning on later kills.
                return;
            }

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // Without a server level, no entity is created, although the progress above is already
            // saved.
            if (serverLevel == null)
                return;

            // Create and spawn Vindicator entity
            Vindicator ritualVindicator = EntityType.f_20493_.m_20615_(serverLevel);
            // No ritual takes place if creation yields no entity.
            if (ritualVindicator == null)
                return;

            // Uses the victim's coordinates so the ritual Vindicator appears where the killed one
            // died.
            ritualVindicator.m_6034_(
                    event.getEntity().m_20185_(),
                    event.getEntity().m_20186_(),
                    event.getEntity().m_20189_());

            // Added to the level before the transform, so the helper gets an entity already in the
            // world.
            serverLevel.m_7967_(ritualVindicator);

            // Transform the entity to ritual entity
            String overheadName = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);
            // One overheadName serves as both the entity's name and the {Name} text. Example: the
            // message becomes "... <colored name> acknowledges your warrior's might ...".
            RitualEntityHelper.transformToRitualEntity(
                    player,
                    ritualVindicator,
                    "RitualVindicator",
                    overheadName,
                    CUSTOM_MESSAGE_1.replace("{Name}", overheadName),
                    ParticleTypes.f_123792_,
                    SoundEvents.f_12577_,
                    true,
                    QUEST_1_NAME,
                    AXE_OF_RETRIBUTION_TARGET);
        }
    }

    /**
     * Returns with no effect if the ability gate fails. Otherwise it applies WOODLAND_WARRIOR for
     * Integer.MAX_VALUE ticks with EFFECT_AMPLIFIER, the same constant as the annotation.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:woodland_warrior", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void woodlandWarrior(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "woodlandWarrior")) {
            return;
        }

        // Use the locally registered WOODLAND_WARRIOR effect
        EffectCreationFactory.applyPotionEffect(player, WOODLAND_WARRIOR.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

    /**
     * This quest has no item requirement and spawns no entity. Reaching ten recorded Vindicator
     * kills triggers the completion check that unlocks slot 2.
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = SECONDARY_QUEST_COLOR)
    @QuestProgress(targetInt = MARAUDERS_TRIAL_TARGET)
    @SubscribeEvent
    public static void maraudersTrial(LivingDeathEvent event) {
        // Check if the killed entity is a Vindicator
        if (event.getEntity().m_6095_() != EntityType.f_20493_) {
            // The exact type comparison excludes subclasses of Vindicator that axeOfRetribution's
            // instanceof would accept.
            return;
        }

        if (!(event.getSource().m_7639_() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getSource().m_7639_();

        // Run the preemptive quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_2_NAME)) {
            return;
        }

        // Update the quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                QUEST_2_NAME,
                1,
                MARAUDERS_TRIAL_TARGET);

        // The particle burst marks only kills that changed the stored progress.
        if (progressUpdated) {
            // Create particle explosion effect
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    event.getEntity().m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123797_,
                    TRIAL_PARTICLE_COUNT);
            }
        }

        // Check if the player has met the quest target
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_2_NAME);
        // Example: at nine kills, the check is skipped; the tenth kill reaches 10 and runs
        // zTRACKER_ManualCompletionCheck, as does every later kill.
        if (currentProgress >= MARAUDERS_TRIAL_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, QUEST_2_NAME, MARAUDERS_TRIAL_TARGET);
        }
    }

    /**
     * Mirrors woodlandWarrior for slot 2, which starts locked and is opened by maraudersTrial
     * through questUnlocksSlot = 2.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:berserker_rage", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void berserkerRage(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "berserkerRage")) {
            return;
        }

        // Use the locally registered BERSERKER_RAGE effect
        EffectCreationFactory.applyPotionEffect(player, BERSERKER_RAGE.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
