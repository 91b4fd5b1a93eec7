/*
 * Defines a familiar by posting its registration event, registering four status effects, and
 * wiring event handlers that track its quests and run its abilities. Three quests each add 1 to a
 * counter through FamiliarDataFactory: killing a vex, standing near a vex for each counted
 * interval, and consuming a held item; once the highest progress reaches its target, the quest is
 * completed or handed to the ritual helper. The abilities give a permanent flight effect, summon
 * three vex allies, and temporarily carve 3x3 holes through blocks. Carved blocks are remembered
 * in the shared activeHoles map, and the server-tick, logout and server-stopping handlers put them
 * back.
 */
package net.eltario.familiarsminecraftpack.familiars.database.unique;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.PhaseWalkEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.VoidFlightEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.VexSummonEntity;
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
public class FamiliarVex {

    /**
     * Must run while the mod event bus is available, because the familiar is announced by posting
     * an event on that bus. The resource location here matches FAMILIAR_ID, which the ritual and
     * hole code use.
     */
    public static void register() {
        // Get the mod event bus
        net.minecraftforge.eventbus.api.IEventBus modEventBus = net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get().getModEventBus();

        // Post the event with all necessary parameters
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("familiarsminecraftpack", "familiar_vex"),
                ModEntityTypes.FAMILIAR_VEX_ENTITY,
                "The Cursed Spirit",
                FamiliarRarity.UNIQUE,
                20.0f,
                20,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_vex.png")),
                "familiar.familiarsminecraftpack.FamiliarVex.description"
        ));
    }

    /**
     * Each effect is registered lazily through ModEffects.MOB_EFFECTS, so get() on these objects
     * only works after registration has run. The abilities use these effects as long-lasting
     * markers.
     */
    public static final RegistryObject<MobEffect> VOID_FLIGHT = ModEffects.MOB_EFFECTS.register("void_flight", () -> new VoidFlightEffect(
            MobEffectCategory.BENEFICIAL,
            0x5C4B73,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/void_flight.png"),
            0x5C4B73
    ));

    public static final RegistryObject<MobEffect> PORTABLE_HOLES = ModEffects.MOB_EFFECTS.register("portable_holes", () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            0x800080,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/portable_holes.png"),
            0x800080
    ));

    public static final RegistryObject<MobEffect> VEX_SWARM = ModEffects.MOB_EFFECTS.register("vex_swarm", () -> new BaseEmptyEffect(
            MobEffectCategory.BENEFICIAL,
            0x2E2E4E,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/vex_swarm.png"),
            0x2E2E4E
    ));

    public static final RegistryObject<MobEffect> PHASE_WALK = ModEffects.MOB_EFFECTS.register("phase_walk", () -> new PhaseWalkEffect(
            MobEffectCategory.BENEFICIAL,
            0x9A8CC2,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/phase_walk.png"),
            0x9A8CC2
    ));

    /**
     * Quest keys passed to FamiliarDataFactory must stay identical everywhere they are used, or
     * progress is tracked under a different name.
     */
    private static final String ETHEREAL_DOMINION_QUEST = "etherealDominion";
    private static final int VEX_KILL_TARGET = 10;
    private static final int QUEST_COLOR = 0x5C4B73;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_vex");

    /**
     * The proximity quest adds 1 per processed 20-tick interval with a vex inside
     * VEX_DETECTION_RADIUS, so 60 counts make up the 60 seconds named in the label.
     */
    private static final String VEX_PROXIMITY_STRING = "Time Near Vex (seconds)";
    private static final int VEX_PROXIMITY_TARGET = 60;
    private static final double VEX_DETECTION_RADIUS = 8.0;

    private static final int VEX_SWARM_COOLDOWN = 600;

    private static final String CRYSTALLINE_APPETITE_QUEST = "crystallineAppetite";
    private static final int CRYSTALLINE_APPETITE_TARGET = 64;
    private static final int CRYSTALLINE_APPETITE_PARTICLES = 6;

    /**
     * A cooldown of 0 lets the hole ability be used again immediately, so one player can have
     * several holes open at once.
     */
    private static final int PORTABLE_HOLES_COOLDOWN = 0;
    /**
     * At 50 ms per tick, 100 ticks is 5000 ms of real time before a hole is restored. A radius of
     * 1 gives a 3x3 hole of 9 positions.
     */
    private static final int HOLE_DURATION_TICKS = 100;
    private static final int HOLE_RADIUS = 1;

    /**
     * Counts vex kills made by a player. Each kill adds 1 and plays a particle burst, and once the
     * highest progress reaches 10 a vex is spawned where the kill happened and passed to the
     * ritual helper.
     */
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = VEX_KILL_TARGET, currentInt = 0, targetString = "Vexes Defeated")
    @SubscribeEvent
    public static void etherealDominion(LivingDeathEvent event) {
        // Guards run in order: the damage source must resolve to a player, the quest must pass the
        // preemptive checks, and the victim must be a Vex. Any failure ends the handler with no
        // progress.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, ETHEREAL_DOMINION_QUEST)) return;
        if (!(event.getEntity() instanceof Vex vex)) return;

        // The position is captured before any effects run, so both the particles and the ritual
        // vex use the spot where the vex died.
        Vec3 killLocation = vex.m_20182_();
        // This adds 1 toward 10 without completing the quest. The return value only controls
        // whether the feedback particles play.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, ETHEREAL_DOMINION_QUEST, 1, VEX_KILL_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, killLocation.m_82520_(0, 0.5, 0), ParticleTypes.f_123771_, 6);
            }
        }

        // The completion branch reads the stored highest progress rather than the value just
        // added, so it also runs on any later kill once the count is already at or above 10.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, ETHEREAL_DOMINION_QUEST);
        if (currentProgress >= VEX_KILL_TARGET) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // The ritual vex is added to the level and made to glow first, then
                // RitualCreationUtil is given the quest key, target, familiar id and message,
                // which contains a {Name} placeholder.
                Vex ritualVex = new Vex(EntityType.f_20491_, serverLevel);
                ritualVex.m_6034_(killLocation.f_82479_, killLocation.f_82480_, killLocation.f_82481_);
                serverLevel.m_7967_(ritualVex);
                EffectCreationFactory.applyGlowingEffect(ritualVex, 60, 0);
                RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                        player,
                        ritualVex,
                        "etherealDominion",
                        VEX_KILL_TARGET,
                        "RitualVex",
                        FAMILIAR_ID,
                        ParticleTypes.f_123760_,
                        SoundEvents.f_12499_,
                        "The ethereal vex bends to your will. {Name} joins your journey."
                );
            }
        }
    }

    /**
     * Passive ability: after the ability checks pass, the void flight effect is applied at
     * amplifier 0 with Integer.MAX_VALUE duration, so it effectively never runs out while
     * reapplied.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:void_flight", amplifier = 0)
    @AbilityFormat(color = QUEST_COLOR)
    public static void voidFlight(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidFlight")) return;
        EffectCreationFactory.applyPotionEffect(player, VOID_FLIGHT.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Runs every player tick but only counts once per 20-tick interval and only while at least one
     * vex is within 8 blocks.
     */
    @QuestCategory(value = "timeQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = VEX_PROXIMITY_TARGET, currentInt = 0, targetString = VEX_PROXIMITY_STRING)
    @SubscribeEvent
    public static void vexProximityQuest(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // This quest-check overload also receives the tick event, unlike the other quests, which
        // pass only the player.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "vexProximityQuest", event)) return;
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;

        // An empty list ends the tick with no progress, so time away from vexes is never counted.
        List<Vex> nearbyVexes = MethodCreationFactory.findNearbyEntities(player, Vex.class, VEX_DETECTION_RADIUS);
        if (nearbyVexes.isEmpty()) return;

        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "vexProximityQuest", 1, VEX_PROXIMITY_TARGET);
        if (progressUpdated) {
            // The filter accepts every vex, so the nearest of the found vexes receives the
            // particle marker.
            Vex closestVex = MethodCreationFactory.findClosestEntity(player, nearbyVexes, vex -> true);
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null && closestVex != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, closestVex.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123760_, 4);
            }
        }

        // When the highest progress is 60 or more, the manual completion check is called. Reaching
        // the target alone does not complete the quest, because the tracker call above does not
        // complete it.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, "vexProximityQuest");
        if (currentProgress >= VEX_PROXIMITY_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, "vexProximityQuest", VEX_PROXIMITY_TARGET);
        }
    }

    /**
     * Hotkey ability: clears the player's existing summoned vexes, then spawns three new ones near
     * a raycast point. The linked vexSwarmVisual method shows its ready state.
     */
    @AbilityCategory(value = "hotkey", cooldown = VEX_SWARM_COOLDOWN)
    @LinkedAbilities(primed = "vexSwarmVisual")
    @AbilityFormat(targetString = "Vex Swarm", color = QUEST_COLOR)
    public static void vexSwarm(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "vexSwarm")) return;
        // Old summons are removed before the level check, so they are cleared even if no new vexes
        // can be spawned.
        removeExistingVexes(player);

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) return;
        // The base spawn point comes from a 16-block raycast, using the fallback arguments 5.0 and
        // 1.5 when nothing is hit.
        Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(player, 16.0, 5.0, 1.5);

        // All three vexes share one base point. Each one asks its own findSafeSpawnLocation, with
        // 3.0 and 5, for a final position, so they can land in different spots.
        for (int i = 0; i < 3; i++) {
            VexSummonEntity vex = new VexSummonEntity(ModEntityTypes.VEX_SUMMON_ENTITY.get(), player.f_19853_);
            Vec3 safeSpawnPos = vex.findSafeSpawnLocation(player, spawnPos, 3.0, 5);
            vex.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);
            // Ownership is set from the player here. removeExistingVexes later matches summons by
            // this owner UUID.
            vex.initializeSummon(player);

            // A main-hand item is set and that slot is given a 0.0 value before the vex is added
            // to the level.
            vex.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42388_));
            vex.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
            vex.m_20340_(false);

            serverLevel.m_7967_(vex);
            EffectCreationFactory.createParticleExplosion(serverLevel, vex.m_20182_(), ParticleTypes.f_123771_, 8);
        }

        MethodCreationFactory.playSound(player, SoundEvents.f_12499_, 0.8f, 1.2f);
    }

    /**
     * Walks every level on the player's server and every entity in it, discarding each
     * VexSummonEntity whose owner UUID equals this player's. Summons with a null owner are kept,
     * and nothing runs if the server reference is null.
     */
    private static void removeExistingVexes(Player player) {
        UUID playerUUID = player.m_142081_();
        if (player.m_20194_() != null) {
            for (ServerLevel level : player.m_20194_().m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof VexSummonEntity vexSummon) {
                        UUID ownerUUID = vexSummon.getOwnerUUID();
                        if (ownerUUID != null && ownerUUID.equals(playerUUID)) {
                            vexSummon.m_146870_();
                        }
                    }
                }
            }
        }
    }

    /**
     * Ticking visual for the swarm hotkey. It keeps the vex_swarm effect in step with the
     * cooldown: added when ready and missing, removed when cooling down and present. The two mixed
     * states leave it unchanged.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:vex_swarm", ticking = true)
    public static void vexSwarmVisual(Player player) {
        // The check uses the "vexSwarm" ability key, so this visual is active exactly when the
        // hotkey ability passes its checks.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "vexSwarm")) return;
        if (!MethodCreationFactory.shouldProcessTick(player, 1)) return;

        // Both values are read before any change, so one call at most adds or removes the effect.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "vexSwarm");
        boolean hasEffect = player.m_21023_(VEX_SWARM.get());

        if (!isOnCooldown && !hasEffect) {
            // Apply visual swarm effect when ready
            EffectCreationFactory.applyPotionEffect(player, VEX_SWARM.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            // Remove effect when on cooldown
            player.m_21195_(VEX_SWARM.get());
        }

        // Handle spawn particle preview
        if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
            FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, 1.5);
        }
    }

    /**
     * Each right-click with the matching item consumes it and counts 1 toward 64. At 64 or more
     * the manual completion check runs, and the click is cancelled so the item's normal use does
     * not happen.
     */
    @QuestCategory(value = "customQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = CRYSTALLINE_APPETITE_TARGET, currentInt = 0)
    @SubscribeEvent
    public static void crystallineAppetite(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getPlayer();
        // If the quest checks fail or the item does not match, the handler returns before
        // cancelling, so the click proceeds normally.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, CRYSTALLINE_APPETITE_QUEST)) return;

        ItemStack heldItem = event.getItemStack();
        if (!heldItem.m_150930_(Items.f_41904_)) return;

        // One item is removed only when this player check returns false. Otherwise the stack is
        // left as is, but progress is still counted.
        if (!player.m_7500_()) {
            heldItem.m_41774_(1);
        }

        // Both sounds play on every counted use, whether or not the tracker reports an update.
        MethodCreationFactory.playSound(player, SoundEvents.f_11912_, 1.0f, 1.0f);
        MethodCreationFactory.playSound(player, SoundEvents.f_11983_, 0.3f, 1.0f);

        // Progress only updates without completing here. The six item particles appear one block
        // above the player only when the tracker reports a change.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, CRYSTALLINE_APPETITE_QUEST, 1, CRYSTALLINE_APPETITE_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                Vec3 playerPos = player.m_20182_();
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        playerPos.m_82520_(0, 1.0, 0),
                        new net.minecraft.core.particles.ItemParticleOption(
                                ParticleTypes.f_123752_,
                                new ItemStack(Items.f_41904_)
                        ),
                        CRYSTALLINE_APPETITE_PARTICLES
                );
            }
        }

        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, CRYSTALLINE_APPETITE_QUEST);
        if (currentProgress >= CRYSTALLINE_APPETITE_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, CRYSTALLINE_APPETITE_QUEST, CRYSTALLINE_APPETITE_TARGET);
        }

        // Cancellation is the last step, after all quest work, and is reached only on a matching
        // item.
        event.setCanceled(true);
    }

    /**
     * Ticking visual for portable holes, checked every 5 ticks. It only re-adds the marker effect
     * when missing, and never removes it, since the ability has no cooldown.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:portable_holes", ticking = true)
    public static void portableHolesVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "portableHoles")) return;
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean hasEffect = player.m_21023_(PORTABLE_HOLES.get());

        if (!hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, PORTABLE_HOLES.get(), Integer.MAX_VALUE, 0, false, true);
        }
    }

    /**
     * Holes still open, grouped by owner UUID. A concurrent map is used because creation, the
     * server tick, logout and server stop all read or change it. Each per-player list is a plain
     * ArrayList.
     */
    private static final Map<UUID, List<PortableHole>> activeHoles = new ConcurrentHashMap<>();

    /**
     * One open hole: the level it lives in, its center and plane, the block states it removed, and
     * a wall-clock expiry. Restoring writes originalBlocks back, so only positions recorded here
     * are ever refilled.
     */
    private static class PortableHole {
        final UUID playerId;
        final ServerLevel level;
        final Map<BlockPos, BlockState> originalBlocks;
        final long expirationTime;
        final BlockPos centerPos;
        final String orientation;
        private long lastParticleTime = 0;

        PortableHole(UUID playerId, ServerLevel level, BlockPos center, String orientation) {
            this.playerId = playerId;
            this.level = level;
            this.centerPos = center;
            this.orientation = orientation;
            this.originalBlocks = new HashMap<>();
            // The expiry is computed once at creation: 100 ticks times 50 ms gives now plus 5000
            // ms. It uses wall-clock time, not level ticks, so it does not depend on server tick
            // rate.
            this.expirationTime = System.currentTimeMillis() + (HOLE_DURATION_TICKS * 50L);
        }

        boolean isExpired() {
            return System.currentTimeMillis() >= expirationTime;
        }

        /**
         * Throttled to one burst per 500 ms, even though the server tick calls it every tick. It
         * emits one particle at the center of each of the 9 hole positions that pass the state
         * check.
         */
        void updateParticles() {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastParticleTime < 500) return;
            lastParticleTime = currentTime;

            for (int i = -HOLE_RADIUS; i <= HOLE_RADIUS; i++) {
                for (int j = -HOLE_RADIUS; j <= HOLE_RADIUS; j++) {
                    BlockPos blockPos;

                    // The orientation string picks the plane: "horizontal" varies x and z,
                    // "vertical_x" varies y and z at a fixed x, and "vertical_z" varies x and y at
                    // a fixed z. Any other value falls back to horizontal. The same switch appears
                    // in createPortableHole and createHoleOutline and must stay in step with it.
                    switch (orientation) {
                        case "horizontal":
                            blockPos = centerPos.m_142082_(i, 0, j);
                            break;
                        case "vertical_x":
                            blockPos = centerPos.m_142082_(0, i, j);
                            break;
                        case "vertical_z":
                            blockPos = centerPos.m_142082_(i, j, 0);
                            break;
                        default:
                            blockPos = centerPos.m_142082_(i, 0, j);
                            break;
                    }

                    if (level.m_8055_(blockPos).m_60795_()) {
                        level.m_8767_(ParticleTypes.f_123810_,
                                blockPos.m_123341_() + 0.5,
                                blockPos.m_123342_() + 0.5,
                                blockPos.m_123343_() + 0.5,
                                1, 0.05, 0.05, 0.05, 0.01);
                    }
                }
            }
        }
    }

    /**
     * Ultimate ability: raycasts 10 blocks from the player and, only on a block hit, tries to
     * carve a hole there and reports the result as a chat message.
     */
    @AbilityCategory(value = "ultimate", cooldown = PORTABLE_HOLES_COOLDOWN)
    @LinkedAbilities(primed = "portableHolesVisual")
    @AbilityFormat(color = 0x800080)
    public static void portableHoles(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "portableHoles")) return;

        HitResult hitResult = player.m_19907_(10.0, 0.0f, false);

        if (hitResult.m_6662_() == HitResult.Type.BLOCK && hitResult instanceof BlockHitResult blockHit) {
            BlockPos targetPos = blockHit.m_82425_();
            // The failure message is unreachable in the shown code, because createPortableHole
            // only returns false when the player's level is not a ServerLevel.
            boolean success = createPortableHole(player, targetPos);

            if (success) {
                MethodCreationFactory.displayPlayerMessage(player, "Portable hole created!", ChatFormatting.DARK_PURPLE);
            } else {
                MethodCreationFactory.displayPlayerMessage(player, "Cannot create hole here!", ChatFormatting.RED);
            }
        } else {
            MethodCreationFactory.displayPlayerMessage(player, "No valid target!", ChatFormatting.RED);
        }
    }

    /**
     * Chooses a plane from the look direction, removes up to 9 blocks in it while recording their
     * states, and registers the hole for timed restore. The hole is registered even when no block
     * qualified.
     */
    private static boolean createPortableHole(Player player, BlockPos targetPos) {
        if (!(player.f_19853_ instanceof ServerLevel serverLevel)) return false;

        Vec3 lookDirection = player.m_20154_();
        String orientation;
        BlockPos adjustedCenter;

        // A steep look, with absolute y above 0.7, makes a floor or ceiling hole centered on the
        // hit block. Otherwise the larger horizontal component picks the wall plane. For example,
        // a look of (0.9, 0.1, 0.3) gives "vertical_x".
        if (Math.abs(lookDirection.f_82480_) > 0.7) {
            orientation = "horizontal";
            adjustedCenter = targetPos;
        } else if (Math.abs(lookDirection.f_82479_) > Math.abs(lookDirection.f_82481_)) {
            orientation = "vertical_x";
            // Both wall cases use the hit block's x and z, with a height taken from the player
            // plus one, so the 3x3 wall opening sits around the player's height rather than the
            // hit point's.
            adjustedCenter = new BlockPos(
                    targetPos.m_123341_(),
                    player.m_146904_() + 1,
                    targetPos.m_123343_()
            );
        } else {
            orientation = "vertical_z";
            adjustedCenter = new BlockPos(
                    targetPos.m_123341_(),
                    player.m_146904_() + 1,
                    targetPos.m_123343_()
            );
        }

        PortableHole hole = new PortableHole(player.m_142081_(), serverLevel, adjustedCenter, orientation);

        for (int i = -HOLE_RADIUS; i <= HOLE_RADIUS; i++) {
            for (int j = -HOLE_RADIUS; j <= HOLE_RADIUS; j++) {
                BlockPos blockPos;

                switch (orientation) {
                    case "horizontal":
                        blockPos = adjustedCenter.m_142082_(i, 0, j);
                        break;
                    case "vertical_x":
                        blockPos = adjustedCenter.m_142082_(0, i, j);
                        break;
                    case "vertical_z":
                        blockPos = adjustedCenter.m_142082_(i, j, 0);
                        break;
                    default:
                        blockPos = adjustedCenter.m_142082_(i, 0, j);
                        break;
                }

                BlockState blockState = serverLevel.m_8055_(blockPos);

                // A block is removed only if it fails the first state check, is not the block
                // named here, has no block entity, and passes the material test. Rejected
                // positions are left untouched and not recorded, so restore never overwrites them.
                if (!blockState.m_60795_() && !blockState.m_60713_(Blocks.f_50752_)) {
                    BlockEntity blockEntity = serverLevel.m_7702_(blockPos);
                    if (blockEntity == null && blockState.m_60767_().m_76333_()) {
                        // The state is recorded before the block is replaced, so restore can write
                        // back exactly what was removed. Flag 3 makes the change update neighbours
                        // and be sent to clients.
                        hole.originalBlocks.put(blockPos.m_7949_(), blockState);
                        //replace with air
                        serverLevel.m_7731_(blockPos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        // The map entry is created on first use for this player, and each new hole is appended, so
        // several holes per player can coexist.
        activeHoles.computeIfAbsent(player.m_142081_(), k -> new ArrayList<>()).add(hole);
        createHoleOutline(serverLevel, adjustedCenter, orientation);
        serverLevel.m_5594_(null, targetPos, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);

        return true;
    }

    /**
     * Purely visual. The first pass walks a 5x5 grid from -2 to 2 and keeps only the 16 border
     * positions, bursting particles on those that pass both state checks. The second pass puts
     * particles on all 9 inner positions.
     */
    private static void createHoleOutline(ServerLevel level, BlockPos centerPos, String orientation) {
        for (int i = -HOLE_RADIUS - 1; i <= HOLE_RADIUS + 1; i++) {
            for (int j = -HOLE_RADIUS - 1; j <= HOLE_RADIUS + 1; j++) {
                boolean isPerimeter = (i == -HOLE_RADIUS - 1 || i == HOLE_RADIUS + 1 ||
                        j == -HOLE_RADIUS - 1 || j == HOLE_RADIUS + 1);

                if (isPerimeter) {
                    BlockPos outlinePos;

                    switch (orientation) {
                        case "horizontal":
                            outlinePos = centerPos.m_142082_(i, 0, j);
                            break;
                        case "vertical_x":
                            outlinePos = centerPos.m_142082_(0, i, j);
                            break;
                        case "vertical_z":
                            outlinePos = centerPos.m_142082_(i, j, 0);
                            break;
                        default:
                            outlinePos = centerPos.m_142082_(i, 0, j);
                            break;
                    }

                    BlockState blockState = level.m_8055_(outlinePos);
                    if (!blockState.m_60795_() && blockState.m_60804_(level, outlinePos)) {
                        level.m_8767_(ParticleTypes.f_175830_,
                                outlinePos.m_123341_() + 0.5, outlinePos.m_123342_() + 0.5, outlinePos.m_123343_() + 0.5,
                                8, 0.3, 0.3, 0.3, 0.1);
                    }
                }
            }
        }

        for (int i = -HOLE_RADIUS; i <= HOLE_RADIUS; i++) {
            for (int j = -HOLE_RADIUS; j <= HOLE_RADIUS; j++) {
                BlockPos blockPos;

                switch (orientation) {
                    case "horizontal":
                        blockPos = centerPos.m_142082_(i, 0, j);
                        break;
                    case "vertical_x":
                        blockPos = centerPos.m_142082_(0, i, j);
                        break;
                    case "vertical_z":
                        blockPos = centerPos.m_142082_(i, j, 0);
                        break;
                    default:
                        blockPos = centerPos.m_142082_(i, 0, j);
                        break;
                }

                level.m_8767_(ParticleTypes.f_123810_,
                        blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5,
                        2, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }

    /**
     * Writes every recorded state back with flag 3 and plays a quieter, lower-pitched sound.
     * Blocks placed into the hole meanwhile are overwritten at recorded positions.
     */
    private static void restorePortableHole(PortableHole hole) {
        for (Map.Entry<BlockPos, BlockState> entry : hole.originalBlocks.entrySet()) {
            hole.level.m_7731_(entry.getKey(), entry.getValue(), 3);
        }
        hole.level.m_5594_(null, hole.centerPos, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 0.8f);
    }

    /**
     * Removing the player's list first stops the server tick from also restoring these holes. A
     * player with no holes is a no-op.
     */
    private static void restoreAllHolesForPlayer(UUID playerId) {
        List<PortableHole> playerHoles = activeHoles.remove(playerId);
        if (playerHoles != null) {
            for (PortableHole hole : playerHoles) {
                restorePortableHole(hole);
            }
        }
    }

    /**
     * Runs once per server tick, at the END phase only. Expired holes are restored and dropped,
     * the rest refresh their particles, and a player's entry is removed once their list is empty.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Iterator<Map.Entry<UUID, List<PortableHole>>> playerIterator = activeHoles.entrySet().iterator();

        while (playerIterator.hasNext()) {
            Map.Entry<UUID, List<PortableHole>> entry = playerIterator.next();
            List<PortableHole> holes = entry.getValue();

            Iterator<PortableHole> holeIterator = holes.iterator();
            while (holeIterator.hasNext()) {
                PortableHole hole = holeIterator.next();

                if (hole.isExpired()) {
                    restorePortableHole(hole);
                    // Removal goes through the iterators, so the inner ArrayList and the outer map
                    // are changed safely during iteration.
                    holeIterator.remove();
                } else {
                    hole.updateParticles();
                }
            }

            if (holes.isEmpty()) {
                playerIterator.remove();
            }
        }
    }

    /**
     * Restores all of a player's holes as soon as they log out, instead of waiting for expiry.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            restoreAllHolesForPlayer(serverPlayer.m_142081_());
        }
    }

    /**
     * Restores every open hole while the server is stopping, so removed blocks are put back before
     * shutdown.
     */
    @SubscribeEvent
    public static void onServerStop(ServerStoppingEvent event) {
        for (List<PortableHole> holes : activeHoles.values()) {
            for (PortableHole hole : holes) {
                restorePortableHole(hole);
            }
        }
        // Cleared only after every hole is restored, so no recorded block is lost.
        activeHoles.clear();
    }
}
