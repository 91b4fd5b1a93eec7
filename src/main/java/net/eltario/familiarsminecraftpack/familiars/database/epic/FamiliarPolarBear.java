/*
 * Defines an epic polar bear familiar, registers two beneficial mob effects for it, and tracks the
 * two quests that unlock it and its second ability slot. register() builds the familiar's record
 * and posts it on the mod event bus. arcticSentinel (feeding, target 10) and iceboundFury (kills,
 * target 15) are Forge event subscribers. Each one advances a progress counter through
 * FamiliarDataFactory, using a quest key string that matches its method name. The two ability
 * methods run their pre-checks and then apply FROZEN_ENDURANCE or FROST_WALKER with a duration of
 * Integer.MAX_VALUE.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.FrostWalkerEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.FrozenEnduranceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_polar_bear", xpLevelCost = 50)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarPolarBear {

    /**
     * Gets the mod event bus from the current FMLJavaModLoadingContext and posts a
     * RegisterFamiliarEvent carrying the id, entity type, display name, EPIC rarity, two numeric
     * stats, pack name, a single texture and a description translation key.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("familiarsminecraftpack", "familiar_polar_bear"), // id
                ModEntityTypes.FAMILIAR_POLAR_BEAR_ENTITY, // entityType
                "Frostpaw, Guardian of the Tundra", // name
                FamiliarRarity.EPIC, // rarity
                34.0f,
                40,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_polar_bear.png")),
                "familiar.familiarsminecraftpack.FamiliarPolarBear.description"
        ));
    }

    /**
     * The supplier runs only when ModEffects.MOB_EFFECTS registers its entries, so
     * FROZEN_ENDURANCE.get() in frozenEndurance works only after that registration has happened.
     */
    public static final RegistryObject<MobEffect> FROZEN_ENDURANCE = ModEffects.MOB_EFFECTS.register("frozen_endurance",
            () -> new FrozenEnduranceEffect(MobEffectCategory.BENEFICIAL, 0x87CEEB,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/frozen_endurance.png"), 0x87CEEB));

    public static final RegistryObject<MobEffect> FROST_WALKER = ModEffects.MOB_EFFECTS.register("frost_walker",
            () -> new FrostWalkerEffect(MobEffectCategory.BENEFICIAL, 0x87CEEB,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/frost_walker.png"), 0x87CEEB));

    /**
     * Kept as compile-time constants because Java annotation attributes such as
     * AbilityFormat.targetString and color accept only constant expressions.
     */
    private static final String FROST_WALKER_STRING = "Frost Walker";
    private static final int FROST_WALKER_COLOR = 0x87CEEB;

    @SubscribeEvent
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "feedQuest", titleColor = 0xADD8E6)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Feed Salmon to Polar Bears")
    public static void arcticSentinel(PlayerInteractEvent.EntityInteract event) {

        Player player = event.getPlayer();

        // Stops at once when the shared pre-checks for the "arcticSentinel" quest fail, so no item
        // is taken and no progress is counted.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "arcticSentinel")) return;

        if (event.getTarget() instanceof PolarBear polarBear) {

            // Only a stack in the event's hand that passes the m_150930_ check against
            // Items.f_42527_ counts. When the f_35937_ flag is set, the stack is not reduced.
            if (!player.m_21120_(event.getHand()).m_150930_(Items.f_42527_)) return;
            if (!player.m_150110_().f_35937_) {
                player.m_21120_(event.getHand()).m_41774_(1);
            }

            // Adds 1 toward 10 without completing the quest. Particles appear only when the
            // tracker reports progress and the f_46443_ flag is false, and that check also guards
            // the cast to ServerLevel.
            boolean progressed = FamiliarDataFactory.zTRACKER_NoCompletion(player, "arcticSentinel", 1, 10);

            if (progressed && !player.f_19853_.f_46443_) {
                EffectCreationFactory.createParticleExplosion((ServerLevel) player.f_19853_,
                        polarBear.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_175821_, 6);
            }

            // Once the quest is complete, the fed bear becomes the ritual entity (only one per player)
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, "arcticSentinel");
            // For example, on the tenth counted feeding the highest progress reaches 10. From then
            // on, every further feeding reaches this branch again.
            if (currentProgress >= 10) {
                // A UUID already stored under "RitualPolarBear" means this player has a ritual
                // bear, so later feedings only track progress and convert nothing.
                if (RitualEntityHelper.getRitualEntityUUID(player, "RitualPolarBear") == null) {
                    ResourceLocation familiarId = new ResourceLocation("familiarsminecraftpack", "familiar_polar_bear");
                    String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);

                    // Converts the fed bear in place. The call passes the ritual key, coloured
                    // name, chat message, particle, sound, a true flag, the quest key and the
                    // target of 10.
                    RitualEntityHelper.transformToRitualEntity(
                            player,
                            polarBear,
                            "RitualPolarBear",
                            overheadName,
                            overheadName + " accepts your offering and joins your journey!",
                            ParticleTypes.f_175821_,
                            SoundEvents.f_12280_,
                            true,
                            "arcticSentinel",
                            10
                    );
                }
            }
        } else return;
    }

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:frozen_endurance", amplifier = 2)
    @AbilityFormat(targetString = "Cold Resistance + Health Boost", color = FROST_WALKER_COLOR)
    public static void frozenEndurance(Player player) {

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "frozenEndurance")) return;

        EffectCreationFactory.applyPotionEffect(player, FROZEN_ENDURANCE.get(),
                Integer.MAX_VALUE, 2, false, true);
    }

    /*
   Ability 2
    */

    @SubscribeEvent
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = 0xCED1)
    @QuestProgress(targetInt = 15, currentInt = 0, targetString = "Slay mobs on ice")
    public static void iceboundFury(LivingDeathEvent event) {

        // Counts only deaths whose source yields a Player through m_7639_; every other death is
        // ignored.
        if (event.getSource().m_7639_() instanceof Player player) {

            if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "iceboundFury")) return;
            // This check also makes the f_46443_ test before the particle cast always pass.
            if (player.f_19853_.f_46443_) return;

            // Only kills made while standing on ice, packed ice or blue ice count
            if (!(player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50126_)
                    || player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50354_)
                    || player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50568_))) {
                // The block below the player's position is looked up again for each of the three
                // comparisons, so a kill counts only if that block is one of the three listed
                // ones.
                return;
            }

            // Adds 1 toward 15 for each qualifying kill.
            boolean progressed = FamiliarDataFactory.zTRACKER_NoCompletion(player, "iceboundFury", 1, 15);

            if (progressed && !player.f_19853_.f_46443_) {
                EffectCreationFactory.createParticleExplosion((ServerLevel) player.f_19853_,
                        event.getEntity().m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123754_, 5);
            }

            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, "iceboundFury");
            // Unlike arcticSentinel, which hands completion to the ritual conversion, this quest
            // ends through an explicit completion check once progress reaches 15 and unlocks slot
            // 2.
            if (currentProgress >= 15) {
                FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, "iceboundFury", 15);
            }
        } else return;
    }

    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:frost_walker")
    @AbilityFormat(targetString = FROST_WALKER_STRING, color = FROST_WALKER_COLOR)
    public static void frostWalker(Player player) {

        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "frostWalker")) return;

        EffectCreationFactory.applyPotionEffect(player, FROST_WALKER.get(), Integer.MAX_VALUE, 0, false, true);
    }
}
