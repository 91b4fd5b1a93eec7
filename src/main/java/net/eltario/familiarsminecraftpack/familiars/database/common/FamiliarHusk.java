/*
 * Defines the husk familiar. register() posts its RegisterFamiliarEvent, and SCORCHED_SKIN_EFFECT
 * registers a ScorchedSkinEffect in ModEffects.MOB_EFFECTS. grainsOfTheFallen listens to every
 * living death and counts husks killed through a player source toward GRAINS_OF_FALLEN_TARGET.
 * Once stored progress reaches that target, it spawns a replacement husk where the dead one stood
 * and passes it to RitualCreationUtil for transformation. scorchedSkin is the unlocked potion
 * ability that applies the effect at EFFECT_AMPLIFIER.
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
import net.minecraft.world.entity.monster.Husk;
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
import net.eltario.familiarsminecraftpack.effect.familiar.common.ScorchedSkinEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_husk", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarHusk {
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 80;
    /**
     * Matches the familiarID in the class annotation and keys the progress lookup and the ritual
     * call.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_husk");
    private static final int ABILITY_COLOR = 0xFF4500;

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_HUSK_ENTITY,
                "Dustwraith, Herald of the Sand",
                FamiliarRarity.COMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
        List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_husk.png")),
        "familiar.familiarsminecraftpack.FamiliarHusk.description"
        ));
    }

    /**
     * Built by the supplier only when the deferred register fires, so get() is valid only from
     * event and ability calls after registration.
     */
    public static final RegistryObject<MobEffect> SCORCHED_SKIN_EFFECT = ModEffects.MOB_EFFECTS.register(
            "scorched_skin",
            () -> new ScorchedSkinEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/scorched_skin.png"), ABILITY_COLOR)
    );

    private static final String QUEST_NAME = "grainsOfTheFallen";
    private static final int GRAINS_OF_FALLEN_TARGET = 5;
    private static final int QUEST_COLOR = 0xD2B48C;
    private static final String CUSTOM_MESSAGE = "The sands stir. {Name} emerges as your witness.";
    /**
     * Shared by the annotation and the applyPotionEffect call, so the declared and applied
     * amplifier cannot drift apart.
     */
    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * Runs for every living death on the event bus; cheap type checks come before the quest
     * pre-checks so most deaths leave immediately.
     */
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = GRAINS_OF_FALLEN_TARGET)
    @SubscribeEvent
    public static void grainsOfTheFallen(LivingDeathEvent event) {
        // Only deaths whose source's m_7639_() is a Player count. The pattern variable supplies
        // that player to the rest of the handler.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (!(event.getEntityLiving() instanceof Husk killedHusk)) return;

        // Pre-checks run only for player-caused husk deaths, after both type tests have passed.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Adds 1 toward GRAINS_OF_FALLEN_TARGET; the flag gates the particles and the ritual
        // below, so a kill the tracker does not count does nothing.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, GRAINS_OF_FALLEN_TARGET);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // Particles go at the dead husk's m_20182_() position with the (0.0, 0.5, 0.0)
                // offset, and only when a ServerLevel is available.
                EffectCreationFactory.createParticleExplosion(level, killedHusk.m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123783_, 8);
            }
        }

        if (progressUpdated) {
            // Read back from storage after the tracker call. For example, the fifth counted kill
            // yields 5 >= 5 and starts the ritual, while kills one to four stop here.
            int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);

            if (currentProgress >= GRAINS_OF_FALLEN_TARGET) {
                // The killed husk is gone, so a fresh one is spawned in its place for the ritual
                Husk ritualHusk = EntityType.f_20458_.m_20615_(player.f_19853_);
                // If m_20615_ returns null, nothing is spawned and no ritual runs, even though
                // progress has already reached the target.
                if (ritualHusk != null) {
                    // Copies the dead husk's m_20185_, m_20186_ and m_20189_ coordinates so the
                    // new entity appears at the kill site.
                    ritualHusk.m_6034_(killedHusk.m_20185_(), killedHusk.m_20186_(), killedHusk.m_20189_());
                    // The new husk is added to the player's level before the transform call
                    // receives it.
                    player.f_19853_.m_7967_(ritualHusk);
                    RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualHusk, QUEST_NAME, GRAINS_OF_FALLEN_TARGET, "RitualHusk", FAMILIAR_ID,
                            ParticleTypes.f_123783_, SoundEvents.f_12043_, CUSTOM_MESSAGE);
                }
            }
        }
    }
    /**
     * Potion ability in slot 1. Each call that passes the pre-checks reapplies the effect with
     * Integer.MAX_VALUE duration; unlike the cow's ability, there is no cooldown or presence
     * check.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:scorched_skin", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void scorchedSkin(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "scorchedSkin")) return;

        EffectCreationFactory.applyPotionEffect(player, SCORCHED_SKIN_EFFECT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
