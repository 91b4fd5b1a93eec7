/*
 * Defines the pig familiar: register() posts a RegisterFamiliarEvent on the mod event bus with its
 * id, entity type, display name, rarity, menu layout and texture, and a static field registers its
 * effect with ModEffects. carnivoresPact counts pig deaths caused by players through
 * FamiliarDataFactory. Once progress reaches PIG_KILL_TARGET, it spawns a plain pig beside the
 * player and hands it to RitualCreationUtil under the "RitualPig" key. earthenVigor applies the
 * registered effect. The constants are shared between the annotations and the runtime calls, so
 * each value is kept in one place.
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
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.EarthenVigorEffect;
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

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_pig", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarPig {

    /**
     * Passed only to the registration event, which uses it with MENU_Y_OFFSET to lay out the
     * familiar in the menu.
     */
    private static final float MENU_SCALE = 28f;
    private static final int MENU_Y_OFFSET = 30;
    /**
     * Used both for registration and for reading quest progress, so the two stay tied to the same
     * id as the class-level annotation string.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_pig");
    private static final int ABILITY_COLOR = 0xF39C12;


    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_PIG_ENTITY,
                "Heartwell, Keeper of Vigor",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_pig.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarPig.description"
        ));
    }

    /**
     * Registered when the class initialises. The supplier runs only when the deferred register
     * fires, so EARTHEN_VIGOR_EFFECT.get() is valid only after registration has completed.
     */
    public static final RegistryObject<MobEffect> EARTHEN_VIGOR_EFFECT = ModEffects.MOB_EFFECTS.register("earthen_vigor",
            () -> new EarthenVigorEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/earthen_vigor.png"),
                    0xF39C12));

    /**
     * The quest key shared by the pre-checks, the tracker, the progress lookup and the ritual
     * call. Renaming it orphans any progress already stored under the old key.
     */
    private static final String QUEST_NAME = "carnivoresPact";
    private static final int PIG_KILL_TARGET = 5;
    private static final int QUEST_COLOR = 0xD2691E;
    private static final String CUSTOM_MESSAGE = "{Name} emerges, united by the pact of survival.";
    /**
     * Runs on every living death. It filters cheaply first, then adds one to the progress, then
     * checks whether to spawn the ritual pig.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = PIG_KILL_TARGET)
    @SubscribeEvent
    public static void carnivoresPact(LivingDeathEvent event) {
        // Ignores deaths whose getSource().m_7639_() is not a Player; the pattern binds that
        // player for the rest of the method.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!(event.getEntity() instanceof Pig killedPig)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Adds 1 toward a maximum of PIG_KILL_TARGET. Particles appear only when the tracker
        // reports a change, so kills past the target make no burst.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, PIG_KILL_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, killedPig.m_20182_().m_82520_(0.0, 0.5, 0.0), ParticleTypes.f_123797_, 8);
            }
        }
        // Read on every qualifying kill, even when the tracker made no change. With stored
        // progress 5 and no ritual pig recorded, the next pig kill still spawns one.
        int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
        // Spawn a ritual pig only if this player has none yet
        if (currentProgress >= PIG_KILL_TARGET && RitualEntityHelper.getRitualEntityUUID(player, "RitualPig") == null) {
            // Creation can return null, and then nothing is spawned or passed on.
            Pig ritualPig = EntityType.f_20510_.m_20615_(player.f_19853_);
            if (ritualPig != null) {
                // The pig is positioned at the player and added to the level before the utility
                // receives it, so it exists in the world when it is transformed.
                ritualPig.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
                player.f_19853_.m_7967_(ritualPig);
                // "RitualPig" must match the key checked above, or a new pig would spawn on every
                // kill after the target.
                RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualPig, QUEST_NAME, PIG_KILL_TARGET,"RitualPig", FAMILIAR_ID,
                        ParticleTypes.f_123797_,  SoundEvents.f_12233_, CUSTOM_MESSAGE);
            }

        }
    }

    private static final int EFFECT_AMPLIFIER = 0;
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:earthen_vigor", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void earthenVigor(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "earthenVigor")) return;
        // Integer.MAX_VALUE is the duration, so the effect stays until something else removes it.
        EffectCreationFactory.applyPotionEffect(player, EARTHEN_VIGOR_EFFECT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }

}
