/*
 * Defines the epic Shulker familiar. It registers the familiar and two mob effects, and holds its
 * quests and abilities as static methods that the familiars API and the Forge event bus call. Two
 * quests keep per-player progress through FamiliarDataFactory. Killing Shulkers counts toward
 * spawning a ritual Shulker that becomes the familiar, and taking Shulker damage counts toward
 * unlocking slot 2, with the player's death resetting that count. The slot 2 hotkey saves the
 * player's block position and dimension in persistent data, and eating chorus fruit while Void
 * Carapace is active teleports the player back to that saved anchor.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.epic.VoidCarapaceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_shulker",
        xpLevelCost = 50
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarShulker {

    // === FAMILIAR REGISTRATION ===

    public static void register() {
        // The event goes on the mod bus, not the game bus, so only mod-bus listeners for
        // RegisterFamiliarEvent receive this familiar.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Arguments are positional: id, entity type, display name, rarity, two numeric settings,
        // pack name, selectable textures (the mod's own first, then the vanilla shulker colour
        // variants) and a translation key for the description.
        modBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("familiarsminecraftpack", "familiar_shulker"),
                ModEntityTypes.FAMILIAR_SHULKER_ENTITY,
                "Levitex, Keeper of the Void",
                FamiliarRarity.EPIC,
                50.0F,
                44,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_shulker.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_purple.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_black.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_blue.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_brown.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_cyan.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_gray.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_green.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_light_blue.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_light_gray.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_lime.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_magenta.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_orange.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_pink.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_red.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_white.png"),
                        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_yellow.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarShulker.description"
        ));
    }

    // === POTION EFFECT ===

    public static final RegistryObject<MobEffect> VOID_CARAPACE = ModEffects.MOB_EFFECTS.register(
            "void_carapace",
            () -> new VoidCarapaceEffect(
                    MobEffectCategory.BENEFICIAL,
                    0x8A2BE2,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/void_carapace.png"),
                    0x8A2BE2
            )
    );

    // === STRING CONSTANTS ===

    private static final String VOID_CARAPACE_STRING = "Void Carapace";
    /**
     * Kept as a compile-time constant because annotation attributes such as AbilityFormat.color
     * accept only constants.
     */
    private static final int VOID_CARAPACE_COLOR = 0x8A2BE2;

    // === ASCENDANT'S RITE - Kill Shulkers to unlock familiar ===

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "killQuest", titleColor = 0x9370DB)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Shulkers defeated")
    @SubscribeEvent
    public static void ascendantsRite(LivingDeathEvent event) {
        // Any death fires this handler, so non-Shulker deaths leave at once; shulkersAscentDeath
        // listens to the same event and filters for players instead.
        if (!(event.getEntity() instanceof Shulker)) return;

        // Only kills credited to a player through the damage source's m_7639_ entity count; the
        // pattern binds that player for the rest of the method.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        // If the shared quest checks fail for this player and quest, nothing is counted or
        // spawned.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "ascendantsRite")) return;

        // Adds 1 toward a target of 10 without completing the quest; completion is left to the
        // ritual transformation below.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "ascendantsRite", 1, 10);
        // Particles appear only when the tracker reports that the kill counted.
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, event.getEntity().m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123810_, 6);
            }
        }

        // Progress is read again after the update, so the tenth kill both counts and triggers the
        // ritual in the same call.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, "ascendantsRite");
        // Every qualifying kill at or above 10 passes this test, each one spawning a new ritual
        // Shulker.
        if (currentProgress >= 10) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EntityType<Shulker> shulkerType = EntityType.f_20521_;
                // The created entity is placed at the dead Shulker's coordinates and added to the
                // level before any transformation happens.
                Shulker ritualShulker = shulkerType.m_20615_(serverLevel);
                if (ritualShulker != null) {
                    ritualShulker.m_6034_(event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_());
                    serverLevel.m_7967_(ritualShulker);

                    // The transformation runs as a server task rather than inline, so it acts on a
                    // Shulker that is already in the level. It passes the quest id and the target
                    // of 10 so the helper can tie the ritual to this quest.
                    player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
                        RitualEntityHelper.transformToRitualEntity(
                                player,
                                ritualShulker,
                                "RitualShulker",
                                RitualEntityHelper.getColoredFamiliarName(
                                        new ResourceLocation("familiarsminecraftpack", "familiar_shulker")
                                ),
                                "The void recognizes your strength. Levitex, Keeper of the Void emerges from the end!",
                                ParticleTypes.f_123810_,
                                SoundEvents.f_12407_,
                                true,
                                "ascendantsRite",
                                10
                        );
                    }));
                }
            }
        }
    }

    // === VOID CARAPACE - Applies Void Carapace effect ===

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:void_carapace")
    @AbilityFormat(targetString = VOID_CARAPACE_STRING, color = VOID_CARAPACE_COLOR)
    public static void voidCarapace(Player player) {
        // The same guard used by the other abilities; when it fails, no effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidCarapace")) {
            return;
        }

        // A duration of Integer.MAX_VALUE keeps Void Carapace on indefinitely; it is also the
        // effect that onChorusFruitTeleport requires before it will teleport.
        EffectCreationFactory.applyPotionEffect(player, VOID_CARAPACE.get(), Integer.MAX_VALUE, 0, false, true);
    }

    // === SHULKER'S ASCENT - Take damage from Shulkers ===

    @FamiliarsDefinition(
            questUnlocksSlot = 2,
            xpLevelCost = 30,
            slotUnlockedByDefault = false
    )
    @QuestCategory(value = "killQuest", titleColor = 0x663399)
    @QuestProgress(targetInt = 20, currentInt = 0, targetString = "Take damage from Shulkers without dying")
    @SubscribeEvent
    public static void shulkersAscent(LivingHurtEvent event) {
        // Only player damage is tracked; the player is bound here for the rest of the method.
        if (!(event.getEntity() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "shulkersAscent")) return;

        // The Shulker check comes after the quest checks, so non-quest players and non-Shulker
        // damage both stop before any progress changes.
        if (!(event.getSource().m_7639_() instanceof Shulker)) return;

        // Each Shulker-attributed hit adds 1 toward 20, whatever the damage amount.
        boolean progressed = FamiliarDataFactory.zTRACKER_NoCompletion(player, "shulkersAscent", 1, 20);

        if (progressed) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123799_, 5);
            }
        }

        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, "shulkersAscent");
        // Completion is requested explicitly once progress reaches 20, unlike ascendantsRite,
        // which leaves completion to the ritual helper.
        if (currentProgress >= 20) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, "shulkersAscent", 20);
        }
    }

    // === DEATH HANDLER FOR SHULKER'S ASCENT ===

    @SubscribeEvent
    public static void shulkersAscentDeath(LivingDeathEvent event) {
        // Any player death while the quest checks pass clears progress, so all 20 hits must be
        // taken within one life.
        if (!(event.getEntity() instanceof Player player)) return;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "shulkersAscent")) return;

        ResourceLocation shulkerFamiliarId = new ResourceLocation("familiarsminecraftpack", "familiar_shulker");
        // Resets progress under this familiar's id, which the reset call requires in addition to
        // the quest name.
        FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, "shulkersAscent", shulkerFamiliarId);
    }

    // === DIMENSIONAL ANCHOR - Set position for chorus fruit teleportation ===

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_shulker");
    /**
     * Prefix under which storePersistentPosition saves the anchor coordinates;
     * getPersistentPosition must read with the same prefix.
     */
    private static final String ANCHOR_PREFIX = "anchor_";
    /**
     * Separate key for the anchor's dimension, saved as the dimension id's text form so
     * teleportToAnchor can parse it back.
     */
    private static final String ANCHOR_DIMENSION_KEY = "anchor_dimension";
    /**
     * Shared by the AbilityCategory annotation and the setCooldown call, so both give the same
     * cooldown length.
     */
    private static final int ANCHOR_COOLDOWN = 100;

    /**
     * Slot 2 stays locked until shulkersAscent completes, since that quest declares
     * questUnlocksSlot = 2.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "hotkey", cooldown = ANCHOR_COOLDOWN)
    @LinkedAbilities(primed = "dimensionalAnchorVisual")
    @AbilityFormat(targetString = DIMENSIONAL_ANCHOR_STRING, color = DIMENSIONAL_ANCHOR_COLOR)
    public static void dimensionalAnchor(Player player) {
        // When the ability checks fail, neither the anchor nor the cooldown is set.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "dimensionalAnchor")) {
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // No server level means no anchor is stored and no cooldown is started.
        if (level == null) return;

        setDimensionalAnchor(player, level);
        // The cooldown starts after the anchor is stored; dimensionalAnchorVisual watches this
        // cooldown to remove and restore the anchor effect.
        CooldownFactory.setCooldown(player, "dimensionalAnchor", ANCHOR_COOLDOWN);
    }

    private static void setDimensionalAnchor(Player player, ServerLevel level) {
        // The anchor is the player's block position from m_142538_, and teleportToAnchor later
        // offsets it to a block centre.
        BlockPos currentPos = player.m_142538_();

        // Position and dimension are saved as a pair; setting a new anchor overwrites both, so
        // only the latest anchor is kept.
        PersistentDataFactory.storePersistentPosition(player, FAMILIAR_ID, ANCHOR_PREFIX, currentPos);
        PersistentDataFactory.setPersistentString(player, FAMILIAR_ID, ANCHOR_DIMENSION_KEY, level.m_46472_().m_135782_().toString());

        EffectCreationFactory.createParticleRing(level, player.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123810_, 2.0f, 16, 0.0);
        EffectCreationFactory.createParticleExplosion(level, player.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123760_, 8);

        MethodCreationFactory.playSound(player, SoundEvents.f_12416_, 0.8f, 1.2f);
        MethodCreationFactory.displayPlayerMessage(player, "Dimensional anchor set! Use Chorus Fruit to return here.", ChatFormatting.LIGHT_PURPLE);
    }

    // === DIMENSIONAL ANCHOR VISUAL TICK ===

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:dimensional_anchor", ticking = true)
    public static void dimensionalAnchorVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "dimensionalAnchor")) {
            return;
        }

        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "dimensionalAnchor");
        boolean hasEffect = player.m_21023_(DIMENSIONAL_ANCHOR.get());

        // The effect is applied when the cooldown is over and removed while it runs. The two
        // matching states are left as they are, so the effect is not re-applied on every pass.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, DIMENSIONAL_ANCHOR.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(DIMENSIONAL_ANCHOR.get());
        }
    }

    // === CHORUS FRUIT TELEPORTATION ===

    @SubscribeEvent
    public static void onChorusFruitTeleport(LivingEntityUseItemEvent.Finish event) {
        // Runs for every finished item use, so the three cheap checks come first: a player, who
        // has Void Carapace active, and who just finished a chorus fruit.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!player.m_21023_(VOID_CARAPACE.get())) return;
        if (!event.getItem().m_150930_(Items.f_42730_)) return;

        ServerLevel currentLevel = MethodCreationFactory.getServerLevel(player);
        if (currentLevel == null) return;

        // The default passed here doubles as the "no anchor" marker, so a stored position equal to
        // it counts as unset, as does an empty dimension string.
        BlockPos anchorPos = PersistentDataFactory.getPersistentPosition(player, FAMILIAR_ID, ANCHOR_PREFIX, BlockPos.f_121853_);
        String dimensionString = PersistentDataFactory.getPersistentString(player, FAMILIAR_ID, ANCHOR_DIMENSION_KEY, "");
        if (anchorPos == null || anchorPos.equals(BlockPos.f_121853_) || dimensionString.isEmpty()) return;

        // The teleport is scheduled as a server task instead of moving the player inside the event
        // handler. The task checks the player again with m_6084_ and m_146910_ first, because the
        // player may have changed before it runs.
        currentLevel.m_142572_().m_6937_(new TickTask(1, () -> {
            if (player.m_6084_() && !player.m_146910_()) {
                teleportToAnchor(player, currentLevel, anchorPos, dimensionString);
            }
        }));
    }

    private static void teleportToAnchor(Player player, ServerLevel currentLevel, BlockPos anchorPos, String dimensionString) {
        Vec3 originalPos = player.m_20182_();

        // The dimension text saved by setDimensionalAnchor is parsed back into a ResourceLocation
        // and looked up as a level key on the server.
        ResourceLocation dimensionKey = new ResourceLocation(dimensionString);
        ServerLevel targetLevel = currentLevel.m_142572_().m_129880_(
                ResourceKey.m_135785_(Registry.f_122819_, dimensionKey));

        // Unknown dimension: fall back to the current level
        if (targetLevel == null) {
            targetLevel = currentLevel;
        }

        // The departure burst is spawned in the current level at the player's position before the
        // move, so it marks where the player left.
        EffectCreationFactory.createParticleExplosion(currentLevel, originalPos.m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123789_, 12);

        // Changing dimension only when the levels differ lets same-dimension anchors use a direct
        // position set.
        if (targetLevel != currentLevel) {
            player.changeDimension(targetLevel, new ITeleporter() {
                @Override
                public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, Function<Boolean, Entity> repositionEntity) {
                    // Forge's reposition function yields the entity in the destination world; with
                    // false it creates no portal, and that returned entity is the one moved and
                    // handed back.
                    entity = repositionEntity.apply(false);
                    // Coordinates are centred on the block and raised by one, so an anchor at (10,
                    // 64, -3) places the player at (10.5, 65.0, -2.5).
                    entity.m_6021_(anchorPos.m_123341_() + 0.5, anchorPos.m_123342_() + 1.0, anchorPos.m_123343_() + 0.5);
                    return entity;
                }
            });
        } else {
            player.m_6021_(anchorPos.m_123341_() + 0.5, anchorPos.m_123342_() + 1.0, anchorPos.m_123343_() + 0.5);
        }

        // Arrival particles go to targetLevel at the anchor, slightly above the landing point, so
        // they show in the dimension the player ended up in.
        EffectCreationFactory.createParticleRing(targetLevel, new Vec3(anchorPos.m_123341_() + 0.5, anchorPos.m_123342_() + 1.5, anchorPos.m_123343_() + 0.5),
                ParticleTypes.f_123760_, 1.5f, 20, 0.0);
        EffectCreationFactory.createParticleExplosion(targetLevel, new Vec3(anchorPos.m_123341_() + 0.5, anchorPos.m_123342_() + 2.0, anchorPos.m_123343_() + 0.5),
                ParticleTypes.f_123810_, 10);

        // Sounds are played through the player after the move, so they follow the player's new
        // location.
        MethodCreationFactory.playSound(player, SoundEvents.f_11757_, 1.0f, 1.0f);
        MethodCreationFactory.playSound(player, SoundEvents.f_12418_, 0.6f, 1.2f);

        MethodCreationFactory.displayPlayerMessage(player, "Chorus fruit guided you home!", ChatFormatting.LIGHT_PURPLE);
    }

    // === DIMENSIONAL ANCHOR POTION EFFECT ===

    private static final String DIMENSIONAL_ANCHOR_STRING = "Dimensional Anchor";
    /**
     * Also a compile-time constant, so the annotation on dimensionalAnchor and the registration
     * below can use it even though it is declared after them.
     */
    private static final int DIMENSIONAL_ANCHOR_COLOR = 0x9370DB;

    /**
     * Registered through the same deferred effect register as VOID_CARAPACE; get() is used only
     * inside ability code, which runs after registration.
     */
    public static final RegistryObject<MobEffect> DIMENSIONAL_ANCHOR = ModEffects.MOB_EFFECTS.register(
            "dimensional_anchor",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    DIMENSIONAL_ANCHOR_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/dimensional_anchor.png"),
                    DIMENSIONAL_ANCHOR_COLOR
            )
    );
}
