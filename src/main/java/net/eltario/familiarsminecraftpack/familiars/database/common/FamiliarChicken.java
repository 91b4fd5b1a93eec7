/*
 * Defines the Plumehaven familiar: its registration, the GENTLE_GLIDE effect, a breeding quest
 * that unlocks it, and a slot-1 potion ability. Each chicken birth that the event attributes to a
 * player adds 1 toward 5. A trigger plays particles and a sound at the chick. Once stored progress
 * reaches 5 and the player has no RitualChicken UUID recorded, a TickTask is queued on the server.
 * That task re-checks the chick and the ritual UUID before asking RitualCreationUtil to transform
 * the chick. Quest progress and ritual UUIDs are per-player state kept by FamiliarDataFactory and
 * RitualEntityHelper.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.GentleGlideEffect;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_chicken", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarChicken
{
    /**
     * These two values are only passed into RegisterFamiliarEvent by register().
     */
    private static final float MENU_SCALE = 26f;
    private static final int MENU_Y_OFFSET = 26;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_chicken");
    private static final int ABILITY_COLOR = 0x87CEEB;

    public static void register()
    {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Here the display name is a literal, whereas FamiliarBat keeps its name in a constant.
        bus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_CHICKEN_ENTITY,
                "Plumehaven, Keeper of Descent",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_chicken.png")),
                "familiar.familiarsminecraftpack.FamiliarChicken.description"));
    }

    public static final RegistryObject<MobEffect> GENTLE_GLIDE = ModEffects.MOB_EFFECTS.register("gentle_glide",
            () -> new GentleGlideEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/gentle_glide.png"),
                    ABILITY_COLOR));

    private static final String QUEST_NAME = "eggscellentExpansion";
    private static final int EGGSCELLENT_EXPANSION_TARGET = 5;
    private static final int QUEST_COLOR = 0x32CD32;
    private static final String CUSTOM_MESSAGE = "The wind stirs. {Name} glides in on a whisper.";

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "breedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = EGGSCELLENT_EXPANSION_TARGET)
    @SubscribeEvent
    public static void eggscellentExpansion(BabyEntitySpawnEvent event)
    {
        // Forge marks getCausedByPlayer as nullable. The value is passed to the quest checks
        // unchanged.
        Player player = event.getCausedByPlayer();

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME))
            return;

        // The chick is tested before the tracker runs, so births of any other animal leave
        // progress untouched. The pattern variable chickenBaby is used later for the particle
        // position and the transform.
        if (!(event.getChild() instanceof Chicken chickenBaby))
        {
            return;
        }

        // Adds one per qualifying birth. With a target of 5, five chicken births are needed.
        boolean eventTriggered = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                QUEST_NAME,
                1,
                EGGSCELLENT_EXPANSION_TARGET);

        if (eventTriggered)
        {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null)
            {
                // The burst is placed at the chick's position, offset by (0.0, 0.5, 0.0).
                EffectCreationFactory.createParticleExplosion(serverLevel, chickenBaby.m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123796_, 15);

                MethodCreationFactory.playSound(player, SoundEvents.f_11752_, 0.5F, 1.0F);
            }

            // Read after the increment. For example, a stored 4 becomes 5 on the fifth chick,
            // which meets the target.
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
            // The UUID check keeps a second transform from being queued while this player already
            // has a ritual chicken recorded.
            if (currentProgress >= EGGSCELLENT_EXPANSION_TARGET &&
                    RitualEntityHelper.getRitualEntityUUID(player, "RitualChicken") == null)
            {
                // These copies are captured by the lambda in the TickTask below.
                final Chicken finalChickenBaby = chickenBaby;
                final Player finalPlayer = player;

                // Fetched again because serverLevel above is scoped to the particle block.
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                if (level != null)
                {
                    // Transform the chick 60 ticks later if it is still alive and no ritual chicken exists yet
                    level.m_142572_().m_6937_(new TickTask(60, () ->
                    {
                        // Both conditions are checked again when the task runs, because the chick
                        // or the ritual record may have changed after queueing. For example, a
                        // second chick may have queued its own task for the same player.
                        if (finalChickenBaby.m_6084_() &&
                                RitualEntityHelper.getRitualEntityUUID(finalPlayer, "RitualChicken") == null)
                        {
                            // The target is passed again so the helper can confirm progress itself
                            // before it transforms the chick.
                            RitualCreationUtil.checkProgressAndtransformSpawnedEntity(
                                    finalPlayer, finalChickenBaby, QUEST_NAME, EGGSCELLENT_EXPANSION_TARGET,
                                    "RitualChicken", FAMILIAR_ID, ParticleTypes.f_123810_, SoundEvents.f_11752_,
                                    CUSTOM_MESSAGE);
                        }
                    }));
                }
            }
        }
    }

    private static final String CHICKEN_ABILITY_NAME = "gentleGlide";
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:gentle_glide", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void gentleGlide(Player player)
    {
        // When the ability checks fail, no effect is applied.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, CHICKEN_ABILITY_NAME))
            return;

        // With Integer.MAX_VALUE as its duration, the effect lasts until something removes it. The
        // two boolean flags are passed as false and true.
        EffectCreationFactory.applyPotionEffect(player, GENTLE_GLIDE.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
