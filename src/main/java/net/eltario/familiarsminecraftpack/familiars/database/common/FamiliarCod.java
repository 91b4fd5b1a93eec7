/*
 * Defines the Neptune familiar: its registration, the MASTER_ANGLER effect, a fishing quest that
 * unlocks it, and a slot-1 potion ability. Each ItemFishedEvent whose drops include the matched
 * item adds 1 toward 5. Once the tracker triggers, stored progress has reached 5, and the player
 * has no RitualCod UUID, a new Cod is created. It is placed just above the fishing hook, added to
 * the player's level, and handed to RitualCreationUtil to become the familiar. Per-player progress
 * and ritual UUIDs are held by FamiliarDataFactory and RitualEntityHelper.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.MasterAnglerEffect;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_cod", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarCod
{
    private static final float MENU_SCALE = 22f;
    /**
     * A negative offset is passed through to RegisterFamiliarEvent unchanged, like the positive
     * offsets in the other familiars.
     */
    private static final int MENU_Y_OFFSET = -1;
    /**
     * Used for registration, for the quest progress lookup, and for the ritual transform.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_cod");
    private static final int ABILITY_COLOR = 0x1E90FF;

    public static void register()
    {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_COD_ENTITY,
                "Neptune, Master of Currents",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cod.png")),
                "familiar.familiarsminecraftpack.FamiliarCod.description"));
    }

    /**
     * The supplier runs when ModEffects.MOB_EFFECTS fills its registry. MASTER_ANGLER.get() in
     * masterAngler works only after that.
     */
    public static final RegistryObject<MobEffect> MASTER_ANGLER = ModEffects.MOB_EFFECTS.register("master_angler",
            () -> new MasterAnglerEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/master_angler.png"),
                    ABILITY_COLOR));

    private static final String QUEST_NAME = "codHarvester";
    private static final int COD_HARVESTER_TARGET = 5;
    private static final int QUEST_COLOR = 0x1E90FF;
    private static final String CUSTOM_MESSAGE = "{Name} rises \u2014 the favor of the king is yours.";

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "fishQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = COD_HARVESTER_TARGET)
    @SubscribeEvent
    public static void codHarvester(ItemFishedEvent event)
    {
        Player player = event.getPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME))
            return;

        // anyMatch makes each fishing event count at most once. For example, a catch with three
        // matching stacks still adds only 1. Catches with no matching stack skip the quest
        // entirely.
        if (event.getDrops().stream().anyMatch(stack -> stack.m_150930_(Items.f_42526_)))
        {
            boolean eventTriggered = FamiliarDataFactory.zTRACKER_NoCompletion(
                    player,
                    QUEST_NAME,
                    1,
                    COD_HARVESTER_TARGET);

            if (eventTriggered)
            {
                // Read after the increment. For example, a stored 4 becomes 5 on the fifth
                // qualifying catch, which satisfies the check below.
                int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
                // The UUID check keeps a second ritual cod from being spawned while this player
                // already has one recorded.
                if (currentProgress >= COD_HARVESTER_TARGET &&
                        RitualEntityHelper.getRitualEntityUUID(player, "RitualCod") == null)
                {
                    // The hook supplies only the spawn coordinates.
                    FishingHook bobber = event.getHookEntity();
                    // The level is only tested for null here. The cod itself is created and added
                    // through the player's own level field.
                    ServerLevel level = MethodCreationFactory.getServerLevel(player);

                    if (level != null)
                    {
                        // Spawn the ritual cod just above the bobber
                        Cod ritualCod = EntityType.f_20556_.m_20615_(player.f_19853_);
                        // Entity creation can return null, in which case nothing is spawned and
                        // the transform is skipped.
                        if (ritualCod != null)
                        {
                            // Keeps the hook's x and z, and raises y by 0.1.
                            ritualCod.m_6034_(bobber.m_20185_(), bobber.m_20186_() + 0.1, bobber.m_20189_());
                            player.f_19853_.m_7967_(ritualCod);

                            // The cod is created and added to the level before this call. The
                            // helper receives the target so it can check progress itself.
                            RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                                    player, ritualCod, QUEST_NAME, COD_HARVESTER_TARGET,
                                    "RitualCod", FAMILIAR_ID, ParticleTypes.f_123810_, SoundEvents.f_11760_,
                                    CUSTOM_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    private static final String COD_ABILITY_NAME = "masterAngler";
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:master_angler", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void masterAngler(Player player)
    {
        // When the ability checks fail, no effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, COD_ABILITY_NAME))
            return;

        // With Integer.MAX_VALUE as its duration, the effect lasts until something removes it. The
        // two boolean flags are passed as false and true.
        EffectCreationFactory.applyPotionEffect(player, MASTER_ANGLER.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
