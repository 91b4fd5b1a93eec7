/*
 * Defines the Epic axolotl familiar. register() posts a RegisterFamiliarEvent on the mod event bus
 * and then passes the class to FamiliarMetadataRegistration, which receives the annotated quest
 * and ability methods below. guardianOfTheDepths adds one unit of progress per qualifying kill
 * under the key "guardianOfTheDepths". Once the highest stored progress reaches 20,
 * guardianOfTheDepthsComplete reacts to a block right-click with Items.f_151057_ in hand: it
 * searches near the clicked face and hands the first Axolotl it finds to RitualCreationUtil. The
 * two ability methods call get() on the effect registry objects declared here, so those effects
 * must already be registered when the abilities run.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createExpandingWave;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.getHeldItem;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.isPlayerUnderwater;
import static net.eltario.factory.MethodCreationFactory.playSound;
import static net.eltario.factory.MethodCreationFactory.playerHasItem;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.DepthWardEffect;
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.RejuvenatingTidesEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarAxolotl {


    // ===============================================================
    //                         FAMILIAR SETUP
    // ===============================================================
    /**
     * Represents an Epic-tier familiar
     */

    public static final RegistryObject<MobEffect> REJUVENATING_TIDES =
            ModEffects.MOB_EFFECTS.register("rejuvenating_tides",
                    () -> new RejuvenatingTidesEffect(MobEffectCategory.BENEFICIAL, FamiliarAxolotl.COLOR_REJUVENATING_TIDES,
                            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/rejuvenating_tides.png"), FamiliarAxolotl.COLOR_REJUVENATING_TIDES));
    
    /**
     * COLOR_DEPTH_WARD is a compile-time constant, so this lambda can name it even though it is
     * declared further down. The same holds for COLOR_REJUVENATING_TIDES in the effect above.
     */
    public static final RegistryObject<MobEffect> DEPTH_WARD =
            ModEffects.MOB_EFFECTS.register("depth_ward",
                    () -> new DepthWardEffect(MobEffectCategory.BENEFICIAL, FamiliarAxolotl.COLOR_DEPTH_WARD,
                            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/depth_ward.png"), FamiliarAxolotl.COLOR_DEPTH_WARD));

    // Registrierungsmethode
    public static void register() {
        // The ResourceLocation posted here is written as a separate literal from FAMILIAR_ID,
        // which the ritual transform receives. The two must stay identical, or the transformed
        // entity would point at an ID that was never registered.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        
        // Registriere das Familiar
        bus.post(new RegisterFamiliarEvent(
                // Eindeutige ID des Familiars
                new ResourceLocation("minecraftfamiliarspack", "familiar_axolotl"),
                
                // Entity
                ModEntityTypes.FAMILIAR_AXOLOTL_ENTITY,
                
                // Anzeigename
                "Marina, Whisper of Waves",
                FamiliarRarity.EPIC,
                
                30f,
                
                0,
                
                "Minecraft Pack",
                
                // Liste von Texturen
                List.of(
                    new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_axolotl.png"),
                        new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_blue.png"),
                        new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_cyan.png"),
                        new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_gold.png"),
                        new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_wild.png")
                        ),
                
                // Übersetzungskey für Beschreibung
                "familiar.minecraftfamiliarspack.FamiliarAxolotl.description"
        ));
        
        // Metadaten scannen
        FamiliarMetadataRegistration.registerBothTypes(FamiliarAxolotl.class);
    }

    // Familiar Constants
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_axolotl");
    /**
     * Passed unchanged, {Name} token included, as the last argument of
     * checkProgressAndtransformInteractedEntity when the ritual completes.
     */
    private static final String CUSTOM_MESSAGE = "The depths call to you. {Name} emerges from ancient waters to serve.";
    /**
     * Particle count for the burst at the victim's position each time guardianOfTheDepths records
     * progress.
     */
    private static final int QUEST_PARTICLE_COUNT = 15;
    private static final float QUEST_SOUND_VOLUME = 0.8f;
    private static final float QUEST_SOUND_PITCH = 1.0f;

    // Rejuvenating Tides Effect
    private static final String REJUVENATING_TIDES_STRING = "Rejuvenating Tides";
    private static final int COLOR_REJUVENATING_TIDES = 5227511;
    /**
     * Integer.MAX_VALUE is passed as the duration to applyPotionEffect, so the ability effect has
     * no practical expiry.
     */
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;

    // Depth Ward Effect
    private static final String DEPTH_WARD_STRING = "Depth Ward";
    private static final int COLOR_DEPTH_WARD = 0x00FFFF;
    private static final String DEPTH_WARD_QUEST = "gatherSeaRelics";
    private static final int SEA_RELICS_TARGET = 32;
    private static final int SEA_RELICS_COLOR = 3329330;
    private static final int DEPTH_WARD_DURATION = Integer.MAX_VALUE;
    private static final int DEPTH_WARD_AMPLIFIER = 0;

    // Quest
    private static final String GUARDIAN_DEPTHS_STRING = "Drowned kills while underwater with Axolotl";
    private static final int COLOR_GUARDIAN_OF_THE_DEPTHS = 0x1E90FF;
    /**
     * This single value is both the cap passed to zTRACKER_NoCompletion and the threshold in
     * guardianOfTheDepthsComplete. For example, a stored progress of 19 blocks the ritual, while
     * 20 or higher lets it start.
     */
    private static final int GUARDIAN_DEPTHS_TARGET = 20;
    /**
     * Shared key for the kill tracker, the completion check, getHighestQuestProgress and the
     * ritual transform. It matches the method name guardianOfTheDepths.
     */
    private static final String QUEST_NAME = "guardianOfTheDepths";

    // ===============================================================
    //                           GUIDE
    // ===============================================================
    /**
    * Quest that requires defeating drowned while underwater with an axolotl bucket
     * */
    @QuestCategory(
            value = "killQuest",
            titleColor = COLOR_GUARDIAN_OF_THE_DEPTHS
    )
    @QuestProgress(
            targetString = GUARDIAN_DEPTHS_STRING,
            targetInt = GUARDIAN_DEPTHS_TARGET,
            currentInt = 0
    )
    @SubscribeEvent
    public static void guardianOfTheDepths(LivingDeathEvent event) {
        // A null result from m_7639_() fails instanceof, so unattributed deaths return here. The
        // pattern also binds the player used by every later step.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }
                
        // Returns early whenever zInitializePreemptiveQuestChecks reports false for this quest
        // key, so no kill is counted.
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // Only deaths whose type is exactly EntityType.f_20562_ go on.
        if (event.getEntityLiving().m_6095_() != EntityType.f_20562_) {
            return;
        }
        
        if (!isPlayerUnderwater(player)) {
            return;
        }
        
        // A qualifying kill counts only when playerHasItem finds Items.f_151057_ with a count of 1
        // at the moment of the kill. Without it the handler ends without any progress or effects.
        boolean hasAxolotlBucket = playerHasItem(player, Items.f_151057_, 1);
        if (hasAxolotlBucket) {
            // Adds 1 toward GUARDIAN_DEPTHS_TARGET. No transformation happens here; reaching the
            // target is acted on only by guardianOfTheDepthsComplete.
            boolean progressUpdated = zTRACKER_NoCompletion(player, QUEST_NAME, 1, GUARDIAN_DEPTHS_TARGET);
            
            // Particles and sound play only when the tracker returns true, so a kill that records
            // nothing stays silent.
            if (progressUpdated) {
                var serverLevel = getServerLevel(player);
                // With no server level the effects are skipped, but the progress recorded on the
                // line above still stands.
                if (serverLevel != null) {
                    createParticleExplosion(serverLevel, event.getEntityLiving().m_20182_(), ParticleTypes.f_123772_, QUEST_PARTICLE_COUNT);
                    playSound(player, SoundEvents.f_11774_, 0.5f, 1.2f);
                }
            }
        }
    }
    
    /**
     * Handles quest completion - right-clicking a block with an axolotl bucket
     * - Looks for an axolotl near the placed position after a short delay
     * - Transforms the found axolotl into the familiar
     * */
    @SubscribeEvent
    public static void guardianOfTheDepthsComplete(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();
        
        // Runs before any item or progress check, using the same quest key as the kill handler.
        if (!zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }
        
        // The item comes from getHeldItem with both the player and the event, and it must be
        // exactly Items.f_151057_ by reference.
        var heldItem = getHeldItem(player, event);
        if (heldItem.m_41720_() != Items.f_151057_) {
            return;
        }
        
        // The highest recorded progress decides eligibility. A value of 25 passes the same as 20.
        int currentProgress = getHighestQuestProgress(player, QUEST_NAME);
        if (currentProgress >= GUARDIAN_DEPTHS_TARGET) {
            // A ritual starts only when no record exists under "RitualAxolotl" for this player. A
            // non-null record stops a second ritual from being queued.
            var ritualRecord = RitualEntityHelper.getRitualEntityUUID(player, "RitualAxolotl");
            if (ritualRecord == null) {
                // Built from the clicked block position and the clicked face, and captured by the
                // lambda below, so the search area is fixed at click time.
                var placedPos = event.getPos().m_142300_(event.getFace());
                var serverLevel = getServerLevel(player);
                
                if (serverLevel != null) {
                    // The search is queued as a tick task 10 ticks (about 500 ms) later, so it runs
                    // after this interaction has placed the axolotl, without holding up the server thread.
                    serverLevel.m_142572_().m_6937_(new TickTask(10, () -> {
                        
                        // Searches for Axolotl entities in a box made from placedPos and widened
                        // with m_82400_(2.0).
                        List<Axolotl> axolotls = serverLevel.m_45976_(
                                Axolotl.class, 
                                new AABB(placedPos).m_82400_(2.0)
                        );
                        
                        // An empty list ends the task quietly. If several axolotls are found, only
                        // the first one in the list is used.
                        if (!axolotls.isEmpty()) {
                            Axolotl foundAxolotl = axolotls.get(0);
                            
                            createExpandingWave(serverLevel, foundAxolotl.m_20182_(), ParticleTypes.f_123795_, 
                                              0.5f, 2.0f, 5, 0.1f);
                            playSound(player, SoundEvents.f_144065_, 0.8f, 1.0f);
                            
                            // The helper receives the quest name, target and ritual key again
                            // rather than a precomputed result, so it gets the state current when
                            // the task runs, not the state at the click.
                            RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, foundAxolotl, QUEST_NAME,
                                                         GUARDIAN_DEPTHS_TARGET, "RitualAxolotl", 
                                                         FAMILIAR_ID, ParticleTypes.f_123795_,
                                                         SoundEvents.f_144065_, CUSTOM_MESSAGE);
                        }
                    }));
                    
                    // Set right after queueing, before the search has run. The click reports
                    // SUCCESS even if no axolotl is found later. It is skipped only when
                    // serverLevel is null.
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
            }
        }
    }
    
    /**
     * Applies Rejuvenating Tides effect when ability is activated
     * - Uses minecraftfamiliarspack:rejuvenating_tides potion effect
     * */
    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:rejuvenating_tides",
            amplifier = EFFECT_AMPLIFIER
    )
    @AbilityFormat(
            targetString = REJUVENATING_TIDES_STRING,
            color = COLOR_REJUVENATING_TIDES
    )
    public static void rejuvenatingTides(Player player) {
        // The ability key "rejuvenatingTides" matches this method's name. The effect is applied
        // only when zInitializePreemptiveAbilityChecks returns true.
        if (!zInitializePreemptiveAbilityChecks(player, "rejuvenatingTides")) {
            return;
        }
        
        // REJUVENATING_TIDES.get() requires the effect to be registered. The duration is
        // Integer.MAX_VALUE and the amplifier is 0, the same value declared in @AbilityCategory.
        applyPotionEffect(player, REJUVENATING_TIDES.get(), EFFECT_DURATION, EFFECT_AMPLIFIER, false, true);
    }

    /**
     * Item quest: gather sea relics
     * */
    @QuestCategory(
            value = "itemQuest",
            titleColor = SEA_RELICS_COLOR
    )
    @QuestProgress(
            currentInt = 0,
            targetInt = SEA_RELICS_TARGET,
            targetString = "Sea Relics"
    )
    public static Set<Item> gatherSeaRelics() {
        // Set.of returns an immutable set and would throw on a duplicate element. These two items
        // are the ones counted toward the 32 in SEA_RELICS_TARGET.
        return Set.of(Items.f_42695_, Items.f_42696_);
    }

    /**
     * Applies Depth Ward effect when ability is activated
     * - Uses minecraftfamiliarspack:depth_ward potion effect
     * */
    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:depth_ward",
            amplifier = DEPTH_WARD_AMPLIFIER
    )
    @AbilityFormat(
            targetString = DEPTH_WARD_STRING,
            color = COLOR_DEPTH_WARD
    )
    public static void depthWard(Player player) {
        // Gated by the ability key "depthWard" in the same way as rejuvenatingTides.
        if (!zInitializePreemptiveAbilityChecks(player, "depthWard")) {
            return;
        }
        
        // Same call shape as rejuvenatingTides, with DEPTH_WARD and its own duration and amplifier
        // constants.
        applyPotionEffect(player, DEPTH_WARD.get(), DEPTH_WARD_DURATION, DEPTH_WARD_AMPLIFIER, false, true);
    }

}
