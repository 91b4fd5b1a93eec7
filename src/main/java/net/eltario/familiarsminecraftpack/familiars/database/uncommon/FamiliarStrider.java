/*
 * Registers an uncommon familiar and drives its traversal quest, the ritual that unlocks it, and
 * its ability. register() posts a RegisterFamiliarEvent, and LAVA_WALKER adds the effect to
 * ModEffects.MOB_EFFECTS. lavaCrossing runs on player ticks while the player rides a Strider over
 * the checked fluid. It keeps a last X/Z position in persistent data under FAMILIAR_ID and adds
 * one progress point for each move of at least 1.0 from that position, up to 100. Once progress is
 * at 100, onStriderInteract lets the player use either checked item on a Strider to run
 * RitualCreationUtil on it. lavaWalker applies the effect when the ability checks pass.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.PersistentDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.LavaWalkerEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * Uncommon familiar.
 * This class registers a custom familiar with the familiar system
 * and implements the Emberstride, the Molten Walker familiar with
 * lava walking ability and lava crossing quest.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_strider",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarStrider {

    // ==========================================
    // SUMMONING AND UI PARAMETERS
    // ==========================================

    private static final float MENU_SCALE = 26.0F;
    private static final int MENU_Y_OFFSET = 60;

    // ==========================================
    // REPEATED HARDCODED VALUES
    // ==========================================

    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_strider");
    private static final int ABILITY_COLOR = 0xFF4500; // Orange red

    /**
     * Must run while FMLJavaModLoadingContext.get() returns the active loading context; MENU_SCALE
     * and MENU_Y_OFFSET go into the event by position.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(
                new RegisterFamiliarEvent(
                        FAMILIAR_ID,
                        ModEntityTypes.FAMILIAR_STRIDER_ENTITY,
                        "Emberstride, the Molten Walker",
                        FamiliarRarity.UNCOMMON,
                        MENU_SCALE,
                        MENU_Y_OFFSET,
                        "Minecraft Pack",
                        List.of(
                                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_strider.png")
                        ),
                        "familiar.familiarsminecraftpack.FamiliarStrider.description"
                )
        );
    }

    /**
     * The entry is added to ModEffects.MOB_EFFECTS when this class is initialised, and
     * LAVA_WALKER.get() in lavaWalker depends on that registry having been filled.
     */
    public static final RegistryObject<MobEffect> LAVA_WALKER = ModEffects.MOB_EFFECTS.register("lava_walker", () -> new LavaWalkerEffect(
            MobEffectCategory.BENEFICIAL,
            0xFF4500, // Orange red
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/lava_walker.png"),
            ABILITY_COLOR
    ));

    // ==========================================
    // LAVA CROSSING CONFIGURATION
    // ==========================================

    private static final String QUEST_NAME = "lavaCrossing";
    /**
     * Shared by the annotation, the tracker cap, and the gate in onStriderInteract, so 100 counted
     * moves both finish the quest and enable the ritual.
     */
    private static final int LAVA_CROSSING_TARGET = 100;
    private static final int QUEST_COLOR = 0xFF4500; // Orange red title color
    private static final String CUSTOM_MESSAGE = "{Name} acknowledges your mastery of the lava seas!";

    /**
     * The distance to the stored position must reach this value before a move counts; the stored
     * values are whole block coordinates from Math.floor.
     */
    private static final double MIN_TRAVEL_DISTANCE = 1.0;
    /**
     * Compared with player.f_19797_ modulo 10, so the pop only plays on counted moves that fall
     * when that counter is a multiple of 10.
     */
    private static final int PARTICLE_INTERVAL = 10;
    private static final float LAVA_POP_VOLUME = 0.01f;
    /**
     * Volume and pitch handed to MethodCreationFactory.playSound for the pop.
     */
    private static final float LAVA_POP_PITCH = 0.8f;

    // ==========================================
    // PERSISTENT DATA KEYS
    // ==========================================

    private static final String LAST_X_KEY = "lavaCrossingLastX";
    /**
     * Both keys are stored under FAMILIAR_ID, and distance tracking only starts when both exist.
     */
    private static final String LAST_Z_KEY = "lavaCrossingLastZ";

    /**
     * The number of particles in the burst shown for each point of progress.
     */
    private static final int LAVA_PROGRESS_PARTICLES = 5;

    // ==========================================
    // ABILITY CONFIGURATION
    // ==========================================

    private static final int EFFECT_AMPLIFIER = 0; // Effect level (0 = level I)

    /**
     * Traversal quest; every check below must pass before a tick can add progress.
     */
    @FamiliarsDefinition(
            questUnlocksFamiliar = true,
            xpLevelCost = 20
    )
    @QuestCategory(
            value = "traversalQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(targetInt = LAVA_CROSSING_TARGET)
    @SubscribeEvent
    public static void lavaCrossing(TickEvent.PlayerTickEvent event) {
        // Process every tick, at the end phase
        if (!MethodCreationFactory.processTickEveryIntervalPhaseEnd(event, 1)) {
            // An interval of 1 means every tick that passes the phase filter is processed.
            return;
        }
        Player player = event.player;

        // Use bundled initialization check for quest-specific checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            // This overload of the quest checks also receives the tick event.
            return;
        }

        // Check if player is riding a Strider
        if (!player.m_20159_() || !(player.m_20202_() instanceof Strider)) {
            // The player must be riding, and the m_20202_ result must be a Strider.
            return;
        }

        // Check if currently walking on lava
        BlockPos belowPos = player.m_142538_().m_7495_();
        // Returns unless the fluid state at the block under the player's position matches
        // Fluids.f_76195_ through m_192917_.
        if (!player.f_19853_.m_6425_(belowPos).m_192917_(Fluids.f_76195_)) {
            return;
        }

        // Track movement for distance-based progress
        int currentX = (int) Math.floor(player.m_20185_());
        // The floored coordinates are only stored on the first pass; once the keys exist,
        // updatePositionIfMoved handles the stored position.
        int currentZ = (int) Math.floor(player.m_20189_());

        // Use updatePositionIfMoved for distance tracking
        if (PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_X_KEY)
                && PersistentDataFactory.hasPersistentKey(player, FAMILIAR_ID, LAST_Z_KEY)) {

            // This method never clears the stored position when the player leaves the fluid or
            // dismounts, so a later pass measures from the last stored spot.
            double distance = PersistentDataFactory.getDistanceToPreviousPosition(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY);

            // Below 1.0 nothing happens, so standing still or shifting within the same small area
            // adds no progress and spawns no particles.
            if (distance >= MIN_TRAVEL_DISTANCE) {
                // Update position and only proceed if moved far enough
                PersistentDataFactory.updatePositionIfMoved(player, FAMILIAR_ID, LAST_X_KEY, LAST_Z_KEY, MIN_TRAVEL_DISTANCE);

                // Update quest progress
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME,
                    1, LAVA_CROSSING_TARGET);
                // Create particle explosion on progress update
                if (progressUpdated) {
                    // A null server level skips the burst, but the progress point already added
                    // stays.
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        // The burst is placed half a block above the player's m_20182_ position.
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                            player.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123744_, LAVA_PROGRESS_PARTICLES);
                    }
                }

                // Lava pop particles and sound at intervals
                if (player.f_19797_ % PARTICLE_INTERVAL == 0) {
                    // This is checked inside the counted-move branch, so the pop never plays on
                    // ticks where the player did not move far enough.
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        // A single particle at the player's position together with the quiet,
                        // low-pitched pop sound.
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                            player.m_20182_(), ParticleTypes.f_123756_, 1);
                        // Play lava pop sound
                        MethodCreationFactory.playSound(player,
                            SoundEvents.f_12032_, LAVA_POP_VOLUME, LAVA_POP_PITCH);
                    }
                }
            }
            // If movement < MIN_TRAVEL_DISTANCE, do nothing (don't spam particles)
        } else {
            // First time setup - just store position
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_X_KEY, currentX);
            // The first qualifying tick only records the starting point and adds no progress; the
            // first point needs a later move of at least 1.0.
            PersistentDataFactory.setPersistentInt(player, FAMILIAR_ID, LAST_Z_KEY, currentZ);
        }
    }

    /**
     * Event handler for feeding fungus to Strider entities.
     * Once the quest is complete, feeding a Strider fungus ejects its riders
     * and transforms it through the ritual.
     */
    @SubscribeEvent
    public static void onStriderInteract(PlayerInteractEvent.EntityInteract event) {
        // The interacting player, who is checked against the quest progress below.
        Player player = event.getPlayer();

        // Only handle server-side interactions
        if (MethodCreationFactory.isClientSide(player)) {
            // Only the server side runs the ritual, so the client does not consume the item or
            // transform the entity.
            return;
        }

        // Check if target is a Strider
        if (!(event.getTarget() instanceof Strider strider)) {
            // Binds strider for the rider removal and the ritual call.
            return;
        }

        // Check quest completion
        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

        // Below the target, the event is left uncancelled and the interaction proceeds as normal.
        if (progress >= LAVA_CROSSING_TARGET) {
            // Get the held item
            ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);

            // Check if holding crimson fungus or warped fungus
            boolean isHoldingFungus = heldItem.m_150930_(Items.f_41955_) ||
                                      heldItem.m_150930_(Items.f_41954_);

            // Matches either of the two checked items. The item is consumed before rider removal
            // and the ritual call, and the event is then cancelled with SUCCESS so the interaction
            // does nothing further.
            if (isHoldingFungus) {
                // Use the centralized interaction method that handles all the ritual steps
                MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
                // Remove any riders before the transformation
                if (strider.m_20160_()) {
                    // m_20153_ is called on the Strider only when m_20160_ is true, and it happens
                    // before the transformation.
                    strider.m_20153_();
                }
                // The interacted Strider is passed directly; no new entity is spawned, unlike the
                // kill-based ritual.
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player,
                        strider,
                        QUEST_NAME,
                        LAVA_CROSSING_TARGET,
                        "RitualStrider",
                        FAMILIAR_ID,
                        ParticleTypes.f_123756_,
                        SoundEvents.f_12459_,
                        CUSTOM_MESSAGE
                );
                // Stop event propagation
                event.setCanceled(true);
                // Return success result
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }


    /**
     * Slot-1 potion ability; the annotation and the applyPotionEffect call share EFFECT_AMPLIFIER,
     * and the duration is Integer.MAX_VALUE.
     */
    @FamiliarsDefinition(
            abilitySlot = 1
    )
    @AbilityCategory(
            value = "potion",
            potionEffect = "familiarsminecraftpack:lava_walker",
            amplifier = EFFECT_AMPLIFIER
    )
    @AbilityFormat(
            color = ABILITY_COLOR
    )
    public static void lavaWalker(Player player) {
        // Use bundled initialization check
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "lavaWalker")) {
            // No effect is applied when the ability checks for "lavaWalker" fail.
            return;
        }

        // Apply the effect
        EffectCreationFactory.applyPotionEffect(
                player,
                LAVA_WALKER.get(),
                Integer.MAX_VALUE,
                EFFECT_AMPLIFIER,
                false,
                true
        );
    }
}
