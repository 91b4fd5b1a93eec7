/*
 * Defines the rare zombified-piglin familiar. It registers the familiar, two beneficial mob
 * effects, two potion abilities and two quests, "goldenTribute" and "hordeBetrayal". goldenTribute
 * listens to player-entity interactions. It moves single gold gear pieces from the player's hand
 * onto a zombified piglin, and checkEquipmentCompletion recounts that piglin's gold slots into the
 * quest. At five slots it turns the piglin into a ritual entity. hordeBetrayal listens to deaths
 * and counts a player's zombified piglin kills only when another zombified piglin is nearby,
 * turning those witnesses on the player. Both quest handlers first pass the FamiliarDataFactory
 * preemptive checks, and all quest progress goes through its tracker calls keyed by the quest id
 * strings.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.BattleRageEffect;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.PiglinPeaceEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarZombifiedPiglin {

    /**
     * Must be called by mod setup code, since nothing in this class invokes it.
     */
    public static void register() {
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The resource location here matches FAMILIAR_ID, which checkEquipmentCompletion uses to
        // look up the coloured name. Both must change together.
        eventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_zombified_piglin"),
                ModEntityTypes.FAMILIAR_ZOMBIFIED_PIGLIN_ENTITY,
                "Golden Harbinger",
                FamiliarRarity.RARE,
                30f,
                70,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_zombified_piglin.png")),
                "familiar.minecraftfamiliarspack.FamiliarZombifiedPiglin.description"

        ));
    }

    //EFFECTS
    public static final RegistryObject<MobEffect> BATTLE_RAGE_EFFECT = ModEffects.MOB_EFFECTS.register("battle_rage",
            () -> new BattleRageEffect(MobEffectCategory.BENEFICIAL, 0xFF4500,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/battle_rage.png"), 0xFF4500));

    public static final RegistryObject<MobEffect> PIGLIN_PEACE_EFFECT = ModEffects.MOB_EFFECTS.register("piglin_peace",
            () -> new PiglinPeaceEffect(MobEffectCategory.BENEFICIAL, 0xDAA520,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/piglin_peace.png"), 0xDAA520));


    /**
     * The strings, colours and targets below are compile-time constants because the quest and
     * ability annotations read them.
     */
    private static final String GOLDEN_TRIBUTE_STRING = "Equip Zombified Piglin with Gold";
    private static final int GOLDEN_TRIBUTE_COLOR = 0xFFD700;
    private static final String GOLDEN_TRIBUTE_QUEST_ID = "goldenTribute";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation(
            "minecraftfamiliarspack",
            "familiar_zombified_piglin"
    );
    private static final String RITUAL_TAG = "RitualZombifiedPiglin";
    private static final String CUSTOM_MESSAGE = "Your golden tribute is accepted. {Name} now follows your command!";
    private static final String EQUIPPED_TAG = "GoldenEquipment";
    /**
     * Five equals the four armor slots plus the main hand that checkEquipmentCompletion counts, so
     * reaching it means every counted slot holds gold.
     */
    private static final int REQUIRED_EQUIPMENT_COUNT = 5;
    private static final int EQUIP_PARTICLE_COUNT = 8;
    private static final float EQUIP_SOUND_VOLUME = 0.7f;
    private static final float EQUIP_SOUND_PITCH = 1.2f;
    private static final int RITUAL_PARTICLE_COUNT = 20;
    private static final float RITUAL_RADIUS = 1.5f;
    private static final int RITUAL_RING_COUNT = 18;

    private static final String BATTLE_RAGE_STRING = "Battle Rage";
    private static final int BATTLE_RAGE_COLOR = 0xFF4500;

    private static final String HORDE_BETRAYAL_STRING = "Zombified Piglins slain while others watch";
    private static final int HORDE_BETRAYAL_COLOR = 0xB22222;
    private static final int HORDE_BETRAYAL_TARGET = 20;
    private static final String HORDE_BETRAYAL_QUEST_ID = "hordeBetrayal";
    /**
     * Half-width in blocks by which the slain piglin's bounding box is grown to look for
     * witnesses.
     */
    private static final double WITNESS_RADIUS = 16.0;
    private static final int KILL_PARTICLE_COUNT = 12;
    private static final float KILL_SOUND_VOLUME = 0.8f;
    private static final float KILL_SOUND_PITCH = 0.9f;

    private static final String PIGLIN_PEACE_STRING = "Piglin Peace";
    private static final int PIGLIN_PEACE_COLOR = 0xDAA520;

    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:piglin_peace"
    )
    @AbilityFormat(
            targetString = PIGLIN_PEACE_STRING,
            color = PIGLIN_PEACE_COLOR
    )
    public static void piglinPeace(final Player thePlayerIsUnusedOnNonTickEvents) {
        // The ability is skipped when the preemptive check for "piglinPeace" fails for this
        // player.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(
                thePlayerIsUnusedOnNonTickEvents, "piglinPeace")) {
            return;
        }

        // Integer.MAX_VALUE ticks makes the effect last as long as the game can track, at
        // amplifier 0, meaning level I.
        EffectCreationFactory.applyPotionEffect(
                thePlayerIsUnusedOnNonTickEvents,
                PIGLIN_PEACE_EFFECT.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    @QuestCategory(
            value = "killQuest",
            titleColor = HORDE_BETRAYAL_COLOR
    )
    @QuestProgress(
            targetInt = HORDE_BETRAYAL_TARGET,
            currentInt = 0,
            targetString = HORDE_BETRAYAL_STRING,
            IntxInt_String = true
    )
    @SubscribeEvent
    public static void hordeBetrayal(final LivingDeathEvent theDeathEventDroppingValues) {
        // Only deaths of zombified piglins are relevant, and the pattern binding gives the slain
        // piglin for the later position lookups.
        if (!(theDeathEventDroppingValues.getEntity() instanceof ZombifiedPiglin theSlainPiglinState)) return;

        // The kill counts only when the damage source's entity is a Player. Kills by mobs,
        // projectiles without a player owner, or the environment return here.
        if (!(theDeathEventDroppingValues.getSource().m_7639_() instanceof Player theAttackingPlayerState)) return;

        // Quest gating runs before any world query, so players who fail the check cause no scan.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(
                theAttackingPlayerState, HORDE_BETRAYAL_QUEST_ID)) {
            return;
        }

        // Returns early with null, so no search or progress happens without a server level.
        final ServerLevel theServerLevelState = MethodCreationFactory.getServerLevel(theAttackingPlayerState);
        if (theServerLevelState == null) return;

        // Collects every other zombified piglin in the grown box. The predicate excludes the dying
        // one so it cannot witness its own death.
        List<ZombifiedPiglin> theWitnessingPiglinsState = theServerLevelState.m_6443_(
                ZombifiedPiglin.class,
                theSlainPiglinState.m_142469_().m_82400_(WITNESS_RADIUS),
                zombifiedPigLin -> zombifiedPigLin != theSlainPiglinState
        );

        // No witnesses means the kill does not count at all. This is the "while others watch" rule
        // in HORDE_BETRAYAL_STRING.
        if (theWitnessingPiglinsState.isEmpty()) return;

        // Adds one kill toward the target of 20. The returned flag only drives the feedback
        // effects further down.
        final boolean theResultOfProgressTracking = FamiliarDataFactory.zTRACKER_NoCompletion(
                theAttackingPlayerState, HORDE_BETRAYAL_QUEST_ID, 1, HORDE_BETRAYAL_TARGET);


        for (ZombifiedPiglin theWitnessingPigLinState : theWitnessingPiglinsState) {
            // Only witnesses without a current target are turned on the attacker. Piglins already
            // fighting something keep their target.
            if (theWitnessingPigLinState.m_5448_() == null) {
                theWitnessingPigLinState.m_6710_(theAttackingPlayerState);
            }
            // Subtle anger particle
            theServerLevelState.m_8767_(ParticleTypes.f_123792_,
                    theWitnessingPigLinState.m_20185_(), theWitnessingPigLinState.m_20186_() + 1.8, theWitnessingPigLinState.m_20189_(),
                    1, 0.1, 0.1, 0.1, 0);
        }

        // Particles and sound play only when the tracker reports that progress was recorded.
        if (theResultOfProgressTracking) {
            EffectCreationFactory.createParticleExplosion(
                    theServerLevelState,
                    theSlainPiglinState.m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123746_,
                    KILL_PARTICLE_COUNT
            );
            theServerLevelState.m_6263_(null,
                    theSlainPiglinState.m_20185_(), theSlainPiglinState.m_20186_(), theSlainPiglinState.m_20189_(),
                    SoundEvents.f_12612_, SoundSource.HOSTILE,
                    KILL_SOUND_VOLUME, KILL_SOUND_PITCH);
        }

        // Completion is checked on every counted kill, even when the increment flag was false.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(
                theAttackingPlayerState, HORDE_BETRAYAL_QUEST_ID, HORDE_BETRAYAL_TARGET);
    }

    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:battle_rage"
    )
    @AbilityFormat(
            targetString = BATTLE_RAGE_STRING,
            color = BATTLE_RAGE_COLOR
    )
    public static void battleRage(final Player thePlayerIsUnusedOnNonTickEvents) {
        // Same gate as piglinPeace, keyed by "battleRage" instead.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(
                thePlayerIsUnusedOnNonTickEvents, "battleRage")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(
                thePlayerIsUnusedOnNonTickEvents,
                BATTLE_RAGE_EFFECT.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    @QuestCategory(
            value = "equipQuest",
            titleColor = GOLDEN_TRIBUTE_COLOR
    )
    @QuestProgress(
            targetInt = REQUIRED_EQUIPMENT_COUNT,
            currentInt = 0,
            targetString = GOLDEN_TRIBUTE_STRING,
            IntxInt_String = true
    )
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void goldenTribute(final net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract theEvent) {
        // The player is read before the target check so the quest gate can run on it first.
        final Player theEntityInteractingInitialFactoryMethodState = theEvent.getPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(theEntityInteractingInitialFactoryMethodState, GOLDEN_TRIBUTE_QUEST_ID)) {
            return;
        }

        // Interactions with any other entity stop here.
        if (!(theEvent.getTarget() instanceof ZombifiedPiglin theDynamicTargetInstance)) return;

        // The held stack comes from the factory using both player and event, so a change in hand
        // selection logic belongs there.
        final ItemStack theHeldItemStateAtThisInstance = MethodCreationFactory.getHeldItem(theEntityInteractingInitialFactoryMethodState, theEvent);

        boolean isGoldEquipment = isGoldEquipment(theHeldItemStateAtThisInstance);

        // Non-gold items, and an empty hand, end the interaction without changes.
        if (!isGoldEquipment) return;

        EquipmentSlot targetSlot = getEquipmentSlotForItem(theHeldItemStateAtThisInstance);

        // getEquipmentSlotForItem can return null for names it does not match, so this guards the
        // slot lookups below.
        if (targetSlot == null) return;
        // Blocks the tribute only when the slot already holds gold. An empty slot, or one with
        // non-gold gear, is replaced by the new piece.
        if (!theDynamicTargetInstance.m_6844_(targetSlot).m_41619_() &&
                isGoldEquipment(theDynamicTargetInstance.m_6844_(targetSlot))) return;

        // A one-item copy is equipped while the player's stack is reduced separately. For example,
        // a stack of 2 golden swords leaves 1 in hand, or 2 in creative.
        ItemStack equipmentToEquip = theHeldItemStateAtThisInstance.m_41777_();
        equipmentToEquip.m_41764_(1);

        theDynamicTargetInstance.m_8061_(targetSlot, equipmentToEquip);

        MethodCreationFactory.consumeItemIfNotCreative(
                theEntityInteractingInitialFactoryMethodState,
                theHeldItemStateAtThisInstance,
                1
        );

        // Marks the piglin in its persistent data. It is never read anywhere in this class.
        theDynamicTargetInstance.getPersistentData().m_128379_(EQUIPPED_TAG, true);

        // Adds one to the tribute quest, though checkEquipmentCompletion later overwrites the
        // value with the real slot count.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                theEntityInteractingInitialFactoryMethodState,
                GOLDEN_TRIBUTE_QUEST_ID,
                1,
                REQUIRED_EQUIPMENT_COUNT
        );

        // Feedback particles and sound play only when the increment was recorded and a server
        // level exists.
        if (progressUpdated) {
            ServerLevel theServerLevelInstanceInContextsState = MethodCreationFactory.getServerLevel(theEntityInteractingInitialFactoryMethodState);
            if (theServerLevelInstanceInContextsState != null) {
                EffectCreationFactory.createParticleExplosion(
                        theServerLevelInstanceInContextsState,
                        theDynamicTargetInstance.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_175827_,
                        EQUIP_PARTICLE_COUNT
                );
                MethodCreationFactory.playSound(
                        theEntityInteractingInitialFactoryMethodState,
                        SoundEvents.f_11676_,
                        EQUIP_SOUND_VOLUME,
                        EQUIP_SOUND_PITCH
                );
            }
        }

        // Runs after every accepted piece so quest progress reflects the piglin's actual gear and
        // not just the number of clicks.
        checkEquipmentCompletion(theEntityInteractingInitialFactoryMethodState, theDynamicTargetInstance);
    }

    /**
     * Identifies gold gear by substring match on the item's lowercased string form. An empty stack
     * is rejected even if its name would match.
     */
    private static boolean isGoldEquipment(final ItemStack theItemStateInstancesState) {
        String theItemNameStateIsCached = theItemStateInstancesState.m_41720_().toString().toLowerCase();
        // Golden axes, hoes and other gold items are not in this list, so they never count as
        // tribute.
        return !theItemStateInstancesState.m_41619_() && (
                theItemNameStateIsCached.contains("golden_helmet") ||
                        theItemNameStateIsCached.contains("golden_chestplate") ||
                        theItemNameStateIsCached.contains("golden_leggings") ||
                        theItemNameStateIsCached.contains("golden_boots") ||
                        theItemNameStateIsCached.contains("golden_sword")
        );
    }

    /**
     * Maps by the first matching word, tested in order helmet, chestplate, leggings, boots, sword.
     * For example, "golden_boots" skips the first three tests and returns FEET.
     */
    private static EquipmentSlot getEquipmentSlotForItem(final ItemStack theItemStateInstancesState) {
        String theItemNameStateIsCached = theItemStateInstancesState.m_41720_().toString().toLowerCase();

        if (theItemNameStateIsCached.contains("helmet")) {
            return EquipmentSlot.HEAD;
        } else if (theItemNameStateIsCached.contains("chestplate")) {
            return EquipmentSlot.CHEST;
        } else if (theItemNameStateIsCached.contains("leggings")) {
            return EquipmentSlot.LEGS;
        } else if (theItemNameStateIsCached.contains("boots")) {
            return EquipmentSlot.FEET;
        } else if (theItemNameStateIsCached.contains("sword")) {
            return EquipmentSlot.MAINHAND;
        }

        // Reached for any name without those words. The caller treats null as "cannot equip".
        return null;
    }

    /**
     * Recounts the given piglin's gold gear, writes it as the tribute quest value, and triggers
     * the ritual once all counted slots are gold.
     */
    private static void checkEquipmentCompletion(final Player theEntityInteractingInitialFactoryMethodState,
                                                 final ZombifiedPiglin theDynamicTargetInstance) {
        int equippedCount = 0;

        // Counts armor-type slots plus the main hand, and skips the off hand, so the result ranges
        // from 0 to 5.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR ||
                    slot == EquipmentSlot.MAINHAND) {
                ItemStack item = theDynamicTargetInstance.m_6844_(slot);
                // For example, a piglin with a golden helmet, an iron chestplate and a golden
                // sword yields 2.
                if (!item.m_41619_() && isGoldEquipment(item)) {
                    equippedCount++;
                }
            }
        }

        // Replaces any earlier value, so progress describes only this piglin. Equipping a second
        // piglin can therefore lower the shown count.
        FamiliarDataFactory.zTRACKER_NoCompletion_SetDirectValue(
                theEntityInteractingInitialFactoryMethodState,
                GOLDEN_TRIBUTE_QUEST_ID,
                equippedCount
        );

        // The ritual fires only at five gold slots and only if the player has no ritual entity
        // stored under RITUAL_TAG. This stops a second conversion.
        if (equippedCount >= REQUIRED_EQUIPMENT_COUNT &&
                RitualEntityHelper.getRitualEntityUUID(theEntityInteractingInitialFactoryMethodState, RITUAL_TAG) == null) {

            // Only the visual and sound burst depends on the server level. The transformation
            // below runs even when it is null.
            ServerLevel theServerLevelInstanceInContextsState = MethodCreationFactory.getServerLevel(theEntityInteractingInitialFactoryMethodState);

            if (theServerLevelInstanceInContextsState != null) {
                EffectCreationFactory.createParticleExplosion(
                        theServerLevelInstanceInContextsState,
                        theDynamicTargetInstance.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_123745_,
                        RITUAL_PARTICLE_COUNT
                );
                // Draws 18 particles in a ring of radius 1.5 half a block above the piglin, on top
                // of the 20-particle burst.
                EffectCreationFactory.createParticleRing(
                        theServerLevelInstanceInContextsState,
                        theDynamicTargetInstance.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_175827_,
                        RITUAL_RADIUS,
                        RITUAL_RING_COUNT,
                        0.2F
                );
                theServerLevelInstanceInContextsState.m_6263_(
                        null,
                        theDynamicTargetInstance.m_20185_(),
                        theDynamicTargetInstance.m_20186_(),
                        theDynamicTargetInstance.m_20189_(),
                        SoundEvents.f_12610_,
                        SoundSource.HOSTILE,
                        1.0F,
                        0.8F
                );
            }

            // The overhead name comes from FAMILIAR_ID, so it follows the familiar registered in
            // register().
            String overheadName = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);

            // Hands the piglin to the shared ritual helper with this familiar's tag, name,
            // message, effects, quest id and target. The helper does the conversion and stores
            // what the earlier UUID lookup checks.
            RitualEntityHelper.transformToRitualEntity(
                    theEntityInteractingInitialFactoryMethodState,
                    theDynamicTargetInstance,
                    RITUAL_TAG,
                    overheadName,
                    CUSTOM_MESSAGE,
                    ParticleTypes.f_175827_,
                    SoundEvents.f_12610_,
                    false,
                    GOLDEN_TRIBUTE_QUEST_ID,
                    REQUIRED_EQUIPMENT_COUNT
            );
        }
    }
}
