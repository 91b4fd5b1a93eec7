/*
 * Registers a common familiar, tracks the fishing quest that unlocks it, and provides one potion
 * ability. register() posts a RegisterFamiliarEvent on the mod event bus. codHarvester listens for
 * ItemFishedEvent and counts catches whose drops include Items.f_42526_ toward the codHarvester
 * quest. Once stored progress reaches five, it spawns a Cod at the bobber and hands it to
 * RitualCreationUtil for transformation. masterAngler applies the MASTER_ANGLER effect once the
 * ability checks pass. Quest and ability state are read and written through FamiliarDataFactory,
 * keyed by the player and the ids in this class's constants.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.MasterAnglerEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarCod {

    // Register Familiar
    public static void register() {
        // Posts the familiar's definition on the mod event bus: id, entity type, display name,
        // COMMON rarity, 22.0f, -1, pack label, texture list and description key. The id must
        // match FAMILIAR_ID, which is used for quest progress lookups.
        FMLJavaModLoadingContext.get().getModEventBus().post(
            new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_cod"),
                ModEntityTypes.FAMILIAR_COD_ENTITY,
                "Neptune, Master of Currents",
                FamiliarRarity.COMMON,
                22.0f,
                -1,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_cod.png")),
                "familiar.minecraftfamiliarspack.FamiliarCod.description"
            )
        );
    }

    // Master Angler effect registration
    public static final RegistryObject<MobEffect> MASTER_ANGLER = ModEffects.MOB_EFFECTS.register("master_angler",
            () -> new MasterAnglerEffect(
                    MobEffectCategory.BENEFICIAL,
                    2003199,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/master_angler.png"),
                    2003199));

    /**
     * Annotation values must be compile-time constants, so the quest values used by both the
     * annotations and the handler are kept as static final primitives and Strings.
     */
    private static final String COD_HARVESTER_STRING = "Cod";
    private static final int QUEST_COLOR = 2003199;
    private static final int COD_HARVESTER_TARGET = 5;
    private static final String QUEST_NAME = "codHarvester";
    /**
     * Quest progress is stored under this id together with QUEST_NAME, so it must stay equal to
     * the id posted in register().
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_cod");
    /**
     * Passed unchanged to the ritual helper as its message; the {Name} token is left for that
     * helper.
     */
    private static final String CUSTOM_MESSAGE = "{Name} rises \u2014 the favor of the king is yours.";

    /**
     * The annotations describe the quest as target 5 with the label "Cod", and reuse the same
     * constants the handler checks, so the display and the logic agree.
     */
    @QuestCategory(value = "fishQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = COD_HARVESTER_TARGET, currentInt = 0, targetString = COD_HARVESTER_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void codHarvester(ItemFishedEvent event) {
        Player player = event.getPlayer();

                    // Returns at once when the preemptive checks for this player and quest fail,
                    // so nothing is counted.
                    if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
                return;
            }

                    // Only catches whose drop list holds at least one stack matching
                    // Items.f_42526_ count; a catch with several matching stacks still adds a step
                    // of 1.
                    if (event.getDrops().stream().anyMatch(stack -> stack.m_150930_(Items.f_42526_))) {
                    boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, COD_HARVESTER_TARGET);

                        if (progressUpdated) {
                        // Re-reads stored progress after the update. For example, the fifth
                        // counted catch gives 5, and 5 >= 5 enters the spawn branch.
                        int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);

                            if (currentProgress >= COD_HARVESTER_TARGET) {
                            String entityKey = "RitualCod";

                                    // A ritual entity is only spawned when no UUID is recorded
                                    // under "RitualCod" for this player, so a further catch while
                                    // one is recorded spawns nothing.
                                    if (RitualEntityHelper.getRitualEntityUUID(player, entityKey) == null) {
                                // Get the bobber position for spawn location
                                net.minecraft.world.entity.projectile.FishingHook bobber = event.getHookEntity();
                                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);

                                        // Without a server level, nothing is spawned even though
                                        // progress was already counted.
                                        if (serverLevel != null) {
                                    // Spawn Cod at bobber location - transformation happens directly in checkProgressAndtransformCreatedEntity
                                    net.minecraft.world.entity.animal.Cod ritualCod = (net.minecraft.world.entity.animal.Cod)
                                        net.minecraft.world.entity.EntityType.f_20556_.m_20615_(player.f_19853_);

                                            // The created entity is null-checked before use, so a
                                            // failed creation skips the spawn, the particles and
                                            // the transform.
                                            if (ritualCod != null) {
                                        // Position entity at bobber location
                                        ritualCod.m_6034_(bobber.m_20185_(), bobber.m_20186_() + 0.1, bobber.m_20189_());

                                        // Adds the entity to the player's level first, so the
                                        // particle burst and the ritual helper act on a spawned
                                        // entity.
                                        player.f_19853_.m_7967_(ritualCod);

                                        // A burst of 15 particles of the same type the ritual
                                        // helper receives below.
                                        EffectCreationFactory.createParticleExplosion(serverLevel, ritualCod.m_20182_(), ParticleTypes.f_123769_, 15);

                                        // Transform the spawned cod directly into the ritual entity
                                        RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                                            player, ritualCod, QUEST_NAME, COD_HARVESTER_TARGET,
                                            entityKey, FAMILIAR_ID,
                                            ParticleTypes.f_123769_, SoundEvents.f_11760_,
                                            CUSTOM_MESSAGE
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
    }

    // Master Angler
    private static final String MASTER_ANGLER_STRING = "+3 Lure";
    /**
     * Same colour value as QUEST_COLOR and the MASTER_ANGLER effect registration.
     */
    private static final int MASTER_ANGLER_COLOR = 2003199;
    private static final ResourceLocation ABILITIES_DATA_ID =
        new ResourceLocation("minecraftfamiliarspack", "abilities");
    private static final String ABILITY_ID = "masterAngler";
    private static final String NEPTUNE_BOOSTED_TAG = "NeptuneBoosted";
    private static final String ORIGINAL_ENCHANTS_TAG = "OriginalEnchantments";
    /**
     * Evaluates to "masterAngler.HasBoostedRod".
     */
    private static final String HAS_BOOSTED_ROD_KEY = ABILITY_ID + ".HasBoostedRod";
    private static final int LURE_BONUS = 3;
    private static final int MAX_LURE_LEVEL = 5;
    private static final float ACTIVATION_VOLUME = 0.8f;
    private static final float ACTIVATION_PITCH = 1.2f;
    private static final float DEACTIVATION_VOLUME = 0.6f;
    private static final float DEACTIVATION_PITCH = 1.5f;
    private static final float SPLASH_VOLUME = 0.6f;
    private static final float SPLASH_PITCH = 1.0f;
    private static final SimpleParticleType ACTIVATION_PARTICLE = ParticleTypes.f_123803_;
    /**
     * The same particle type codHarvester uses for its spawn burst.
     */
    private static final SimpleParticleType SPLASH_PARTICLE = ParticleTypes.f_123769_;
    private static final SimpleParticleType BUBBLE_COLUMN_PARTICLE = ParticleTypes.f_123774_;
    private static final float HELIX_LENGTH = 2.0f;
    private static final float HELIX_RADIUS = 0.7f;
    /**
     * With 12 particles per coil, two coils give 24 particles.
     */
    private static final int HELIX_COILS = 2;
    private static final int HELIX_PARTICLES_PER_COIL = 12;
    private static final float HELIX_Y_OFFSET = -0.7f;
    private static final int DEACTIVATION_PARTICLE_COUNT = 15;
    private static final int SPLASH_PARTICLE_COUNT = 30;
    private static final float CATCH_HELIX_LENGTH = 2.0f;
    private static final float CATCH_HELIX_RADIUS = 0.5f;
    private static final int CATCH_HELIX_COILS = 2;
    /**
     * Two coils at 10 particles each give 20 particles.
     */
    private static final int CATCH_HELIX_PARTICLES_PER_COIL = 10;

    /**
     * Marks this as a potion ability tied to minecraftfamiliarspack:master_angler, whose path
     * matches the "master_angler" name registered for MASTER_ANGLER.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:master_angler")
    @AbilityFormat(targetString = MASTER_ANGLER_STRING, color = MASTER_ANGLER_COLOR)
    public static void masterAngler(Player player) {
        // Uses ABILITY_ID "masterAngler"; the effect is only applied when these checks pass.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, ABILITY_ID)) {
            return;
        }

        // Applies MASTER_ANGLER through the factory with Integer.MAX_VALUE, 0 and two flags.
        // MASTER_ANGLER.get() needs the effect registry to be filled when this runs.
        EffectCreationFactory.applyPotionEffect(player, MASTER_ANGLER.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
