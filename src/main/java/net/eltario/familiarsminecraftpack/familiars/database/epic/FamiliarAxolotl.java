/*
 * Registers an epic axolotl familiar, its two permanent potion abilities and the two quests that
 * unlock it and its second slot. register() posts a RegisterFamiliarEvent on the mod bus, and the
 * two RegistryObject fields add the Rejuvenating Tides and Depth Ward effects to
 * ModEffects.MOB_EFFECTS. Each ability method runs the unlock check first and only then applies
 * its effect. Quest 1 runs in two stages on the Forge event bus. guardianOfTheDepths only counts
 * qualifying kills and never completes the quest. guardianOfTheDepthsComplete waits until that
 * count reaches the target, then schedules a delayed search that hands the first axolotl it finds
 * to RitualCreationUtil for transformation.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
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
import net.eltario.familiarsminecraftpack.effect.familiar.epic.DepthWardEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.RejuvenatingTidesEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * Marina, Whisper of Waves (Epic)
 *
 * <p>Ritual-based familiar.
 *
 * <p><b>Abilities (Two-Slot Progressive System):</b>
 * <ul>
 *   <li>Slot 1: Rejuvenating Tides - permanent Rejuvenating Tides effect</li>
 *   <li>Slot 2: Depth Ward - permanent Depth Ward effect (quest-unlocked)</li>
 * </ul>
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_axolotl", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarAxolotl {

    // ========================================================================
    // MENU PREVIEW CONFIGURATION
    // ========================================================================
    private static final float MENU_SCALE = 30.0f;
    /**
     * Passed beside MENU_SCALE into the RegisterFamiliarEvent built in register(); the fox
     * familiar passes 25 in the same position.
     */
    private static final int MENU_Y_OFFSET = 0;
    /**
     * Spells the same namespace and path as the class-level familiarID string. It is used both to
     * register the familiar and to tell the ritual transformation which familiar to create.
     */
    private static final ResourceLocation FAMILIAR_ID =
        new ResourceLocation("familiarsminecraftpack", "familiar_axolotl");

    // ========================================================================
    // COLOR CONFIGURATION
    // ========================================================================
    private static final int REJUVENATING_TIDES_COLOR = 0x4FC3F7;    // light blue
    private static final int DEPTH_WARD_COLOR = 0x00FFFF;             // cyan/aqua

    // ========================================================================
    // QUEST CONFIGURATION
    // ========================================================================
    private static final String QUEST_NAME = "guardianOfTheDepths";
    private static final int GUARDIAN_DEPTHS_TARGET = 20;
    private static final int QUEST_COLOR = 0x1E90FF; // DodgerBlue

    /** Message shown upon quest completion */
    private static final String CUSTOM_MESSAGE =
        "The depths call to you. {Name} emerges from ancient waters to serve.";

    /** Visual effect configuration */
    private static final int PARTICLE_COUNT = 8;
    /**
     * Milliseconds the queued server task waits (as RITUAL_DELAY_MS / 50 ticks), so the search
     * waits 500 ms before looking for the axolotl.
     */
    private static final int RITUAL_DELAY_MS = 500;
    /**
     * Passed when the ritual task builds its search box around placedPos. A larger value lets an
     * axolotl farther from the clicked spot be found and picked.
     */
    private static final double AXOLOTL_SEARCH_RADIUS = 2.0;
    private static final int AXOLOTL_BUCKET_QUANTITY = 1;

    // ========================================================================
    // ABILITY CONFIGURATION
    // ========================================================================
    private static final int EFFECT_AMPLIFIER_1 = 0;

    // ========================================================================
    // QUEST 2 CONFIGURATION (Slot 2 Unlock)
    // ========================================================================
    private static final String SEA_RELICS_QUEST = "gatherSeaRelics";
    private static final int SEA_RELICS_TARGET = 32;
    private static final int SEA_RELICS_COLOR = 0x32CD32;

    // ========================================================================
    // SLOT 2 ABILITY CONFIGURATION
    // ========================================================================
    private static final int EFFECT_AMPLIFIER_2 = 0;

    // ========================================================================
    // REGISTRATION AND ABILITY LOGIC (SLOT 1: Rejuvenating Tides)
    // ========================================================================

    public static void register() {
        // FMLJavaModLoadingContext.get() gives the context of the mod currently loading.
        // register() therefore relies on being called during mod loading.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Post registration event
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_AXOLOTL_ENTITY,
            "Marina, Whisper of Waves",
            FamiliarRarity.EPIC,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(
                // Familiar texture
                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_axolotl.png"),
                // Vanilla Axolotl Skins
                new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_blue.png"),
                new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_cyan.png"),
                new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_gold.png"),
                new ResourceLocation("minecraft", "textures/entity/axolotl/axolotl_wild.png")
            ),
            "familiar.familiarsminecraftpack.FamiliarAxolotl.description"
        ));
    }

    /**
     * Rejuvenating Tides effect registration
     */
    public static final RegistryObject<MobEffect> REJUVENATING_TIDES = ModEffects.MOB_EFFECTS.register("rejuvenating_tides",
        () -> new RejuvenatingTidesEffect(
            MobEffectCategory.BENEFICIAL,
            REJUVENATING_TIDES_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/rejuvenating_tides.png"),
            REJUVENATING_TIDES_COLOR
        ));

    /**
     * Rejuvenating Tides
     * <p>Applies the Rejuvenating Tides effect with unlimited duration.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:rejuvenating_tides",
        amplifier = EFFECT_AMPLIFIER_1
    )
    @AbilityFormat(color = REJUVENATING_TIDES_COLOR)
    public static void rejuvenatingTides(Player player) {
        // Unlock check
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "rejuvenatingTides")) return;

        // Integer.MAX_VALUE ticks is the longest duration an int can hold, which makes the effect
        // unlimited. It is only reached after the unlock check above has passed.
        EffectCreationFactory.applyPotionEffect(
            player,
            REJUVENATING_TIDES.get(),
            Integer.MAX_VALUE,
            EFFECT_AMPLIFIER_1,
            false,
            true
        );
    }

    // ========================================================================
    // QUEST 1: Guardian of the Depths - Ritual
    // ========================================================================

    /**
     * Quest 1: Guardian of the Depths - Progress tracking
     * Category: killQuest
     * <p>Hook: Player slays a Drowned underwater while carrying an Axolotl Bucket
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = GUARDIAN_DEPTHS_TARGET)
    @SubscribeEvent
    public static void guardianOfTheDepths(LivingDeathEvent event) {
        // The pattern variable binds only when the damage source yields a Player. Deaths with no
        // player credited end here, before any quest bookkeeping runs.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // Always call first - updates unlock status
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Only the entity type compared here counts. This check comes after the preemptive quest
        // checks, so those checks run on every player-credited death, as the comment above asks.
        if (event.getEntityLiving().m_6095_() != EntityType.f_20562_) return;
        // A kill of the right type made while the player is not underwater adds nothing.
        if (!MethodCreationFactory.isPlayerUnderwater(player)) return;

        // NO_COMPLETION mode - track progress only, NEVER auto-complete
        // Ritual is handled by separate guardianOfTheDepthsComplete event
        boolean hasAxolotlBucket = MethodCreationFactory.playerHasItem(player, Items.f_151057_, 1);

        // Track progress and show particles on kill
        if (hasAxolotlBucket) {
            // Adds one per qualifying kill, counted against GUARDIAN_DEPTHS_TARGET, and never
            // completes the quest. The returned flag says whether stored progress actually
            // changed.
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, QUEST_NAME, 1, GUARDIAN_DEPTHS_TARGET);

            // Particles follow only a kill that changed progress, so a kill that the tracker does
            // not count gives no visual feedback.
            if (progressUpdated) {
                // This helper can return null, and the check below covers that case. When it does,
                // the kill is still counted but no particles appear.
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // Spawns PARTICLE_COUNT (8) particles at a point built from the dead entity
                    // with the offset (0.0, 0.5, 0.0).
                    EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        event.getEntityLiving().m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123772_,
                        PARTICLE_COUNT
                    );
                }
            }
        }
    }

    /**
     * Quest 1: Guardian of the Depths - Ritual placement
     * <p>Hook: Player uses an Axolotl Bucket on a block; a nearby Axolotl is transformed.
     */
    @SubscribeEvent
    public static void guardianOfTheDepthsComplete(PlayerInteractEvent.RightClickBlock event) {
        // Runs on every block right-click. Each check below exits early, so most clicks do
        // nothing.
        Player player = event.getPlayer();
        // The event is passed along so the helper can pick the held stack for this interaction.
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

        // This is the same item constant that the kill handler requires the player to carry.
        if (heldItem.m_41720_() != Items.f_151057_) return;

        // The highest stored progress decides whether the ritual may start. For example, 19 kills
        // returns at the next line, while 20 or more continues.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (currentProgress < GUARDIAN_DEPTHS_TARGET) return;
        // A UUID already stored under "RitualAxolotl" means this player has a ritual entity on
        // record, so a second ritual is refused. The same key is passed to the transformation
        // below.
        if (RitualEntityHelper.getRitualEntityUUID(player, "RitualAxolotl") != null) return;

        // Built from the clicked position and the clicked face. It is the centre of the later
        // search.
        BlockPos placedPos = event.getPos().m_142300_(event.getFace());
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // When no server level is available, nothing is scheduled and the event is left
        // uncancelled.
        if (serverLevel != null) {
            // The task waits RITUAL_DELAY_MS / 50 ticks, so 500 / 50 = 10 ticks. Because this is
            // integer division, any delay under 50 ms would become 0 ticks. The lambda captures
            // player, serverLevel and placedPos as they are at click time.
            serverLevel.m_142572_().m_6937_(new TickTask(RITUAL_DELAY_MS / 50, () -> {
                List<Axolotl> spawnedAxolotls = serverLevel.m_45976_(
                    Axolotl.class, new AABB(placedPos).m_82400_(AXOLOTL_SEARCH_RADIUS));

                // If no axolotl is inside the box when the task runs, nothing happens. The
                // right-click has already been cancelled by then.
                if (!spawnedAxolotls.isEmpty()) {
                    // When several axolotls are in range, whichever the search returns first is
                    // transformed.
                    Axolotl axolotl = spawnedAxolotls.get(0);
                    // Progress is checked again here because it is read ten ticks after the click.
                    // The helper receives the "RitualAxolotl" key, the familiar ID, the particle
                    // and sound to play, and CUSTOM_MESSAGE with its {Name} placeholder.
                    RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                        player, axolotl, QUEST_NAME, GUARDIAN_DEPTHS_TARGET,
                        "RitualAxolotl", FAMILIAR_ID, ParticleTypes.f_123795_,
                        SoundEvents.f_144065_, CUSTOM_MESSAGE);
                }
            }));
            // Cancellation happens at click time, long before the scheduled search runs. It only
            // happens on the path where a server level was found.
            event.setCanceled(true);
            // Reports the cancelled interaction as a success rather than a pass.
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    // ========================================================================
    // REGISTRATION AND ABILITY LOGIC (SLOT 2: Depth Ward - Quest 2 reward)
    // ========================================================================

    /**
     * Depth Ward effect registration
     */
    public static final RegistryObject<MobEffect> DEPTH_WARD = ModEffects.MOB_EFFECTS.register("depth_ward",
        () -> new DepthWardEffect(
            MobEffectCategory.BENEFICIAL,
            DEPTH_WARD_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/depth_ward.png"),
            DEPTH_WARD_COLOR
        ));

    // ========================================================================
    // QUEST 2: Gather Sea Relics - Unlocks Slot 2
    // ========================================================================

    /**
     * Quest 2: Gather Sea Relics - Collect the listed items (item quest)
     * Category: itemQuest
     * <p>Unlocks Slot 2 reward: Depth Ward
     */
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "itemQuest", titleColor = SEA_RELICS_COLOR)
    @QuestProgress(targetInt = SEA_RELICS_TARGET)
    public static Set<Item> gatherSeaRelics() {
        // Set.of throws IllegalArgumentException on duplicate elements, so these two constants
        // must stay distinct. The set has no defined order.
        return Set.of(Items.f_42695_, Items.f_42696_);
    }

    // ========================================================================
    // SLOT 2 ABILITY: Depth Ward
    // ========================================================================

    /**
     * Depth Ward
     * <p>Applies the Depth Ward effect with unlimited duration.
     * <p>Unlocks after Quest 2 completion (Gather Sea Relics) + 30 XP.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:depth_ward",
        amplifier = EFFECT_AMPLIFIER_2
    )
    @AbilityFormat(color = DEPTH_WARD_COLOR)
    public static void depthWard(Player player) {
        // Unlock check
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "depthWard")) return;

        // Follows the same pattern as slot 1: an unlimited duration at amplifier
        // EFFECT_AMPLIFIER_2 (0), applied only after the "depthWard" unlock check passes.
        EffectCreationFactory.applyPotionEffect(
            player,
            DEPTH_WARD.get(),
            Integer.MAX_VALUE,
            EFFECT_AMPLIFIER_2,
            false,
            true
        );
    }

}
