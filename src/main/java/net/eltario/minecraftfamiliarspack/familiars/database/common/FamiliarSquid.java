/*
 * Defines the squid familiar: register() announces it on the mod event bus, ABYSSAL_BREATH adds
 * its effect to the pack's effect register, and two static methods hold the quest and the ability.
 * The quest handler runs on every player tick but does work only when the quest checks and the
 * interval gate of 20 pass, the player is underwater, and at least one non-glow squid is within
 * the 10.0 detection radius. Each such check adds one step toward 30 and shows feedback on the
 * squids when a step was recorded. It then asks the ritual helper to turn the closest squid into
 * the familiar. QUEST_NAME links every tracker and ritual call.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.AbyssalBreathEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarSquid {
    /**
     * Builds the familiar's descriptor from fixed values and posts it on the mod event bus from
     * FMLJavaModLoadingContext, so it has to run while that loading context is available.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_squid"),
                ModEntityTypes.FAMILIAR_SQUID_ENTITY,
                "Inkwell, Keeper of Depths",
                FamiliarRarity.COMMON,
                26.0f,
                -30,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_squid.png")),
                "familiar.minecraftfamiliarspack.FamiliarSquid.description"
        ));
    }

    /**
     * Added to ModEffects.MOB_EFFECTS when this class is initialised, so the class must load
     * before that register fires; get() in abyssalBreath works only after registration.
     */
    public static final RegistryObject<MobEffect> ABYSSAL_BREATH = ModEffects.MOB_EFFECTS.register("abyssal_breath",
            () -> new AbyssalBreathEffect(MobEffectCategory.BENEFICIAL,
                    0xCED1,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/abyssal_breath.png"), 0xCED1));

    // Quest constants
    private static final String BECOME_THE_SQUID_STRING = "While Underwater Near Squids";
    private static final int QUEST_COLOR = 0x87CEEB;
    /**
     * One constant serves as the annotation target, the tracker cap and the ritual threshold, so
     * changing it changes all three together.
     */
    private static final int BECOME_THE_SQUID_TARGET = 30;

    private static final String QUEST_NAME = "becomeTheSquid";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_squid");
    private static final double SQUID_DETECTION_RADIUS = 10.0;
    private static final int TICK_INTERVAL = 20;
    private static final String CUSTOM_MESSAGE = "The abyss becomes clear. {Name} emerges!";
    private static final int INK_PARTICLE_COUNT = 5;
    private static final float INK_SOUND_VOLUME = 0.3F;
    private static final float INK_SOUND_PITCH = 1.2F;

    // Ability constants
    private static final String ABYSSAL_BREATH_STRING = "Water Breathing";
    private static final int ABYSSAL_BREATH_COLOR = 0xCED1;
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final boolean SHOW_EFFECTS = true;

    /**
     * The interval gate comes before the entity search, so ticks that fall outside the interval
     * never scan for squids.
     */
    @QuestCategory(value = "timedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BECOME_THE_SQUID_TARGET, currentInt = 0,
            targetString = BECOME_THE_SQUID_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void becomeTheSquid(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) return;

        if (!MethodCreationFactory.processTickEveryInterval(event, TICK_INTERVAL)) return;

        if (!MethodCreationFactory.isPlayerUnderwater(player)) {
            return;
        }

        // GlowSquid is a Squid subtype, so a search by Squid.class can return glow squids.
        // Removing them in place needs a mutable list, and the filtered list also feeds the
        // ritual, so a glow squid is never transformed.
        List<Squid> nearbySquids = MethodCreationFactory.findNearbyEntities(player, Squid.class, SQUID_DETECTION_RADIUS);
        nearbySquids.removeIf(squid -> squid instanceof GlowSquid);

        // With no ordinary squid nearby, neither progress nor the ritual call happens.
        if (nearbySquids.isEmpty()) {
            return;
        }

        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Adds one step, capped at the target; wasUpdated says whether a step was actually
        // recorded, and the feedback below runs only then.
        boolean wasUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BECOME_THE_SQUID_TARGET);
        // Re-read after the update so the modulo test below sees the new value.
        currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

        if (wasUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // The always-true filter lets any remaining squid be picked; only the nearest one
                // gets the glowing effect.
                Squid closestSquid = MethodCreationFactory.findClosestEntity(player, nearbySquids, squid -> true);
                if (closestSquid != null) {
                    EffectCreationFactory.applyGlowingEffect(closestSquid, 10, 0);
                }
                for (Squid squid : nearbySquids) {
                    EffectCreationFactory.spawnParticlesAtEntity(squid, ParticleTypes.f_123765_, INK_PARTICLE_COUNT);
                    // Play the squid sound only on every fifth progress step
                    if (currentProgress % 5 == 0) {
                        // For example, at progress 10 the sound plays once for each nearby squid,
                        // and at 11 it does not play at all.
                        serverLevel.m_6263_(null, squid.m_20185_(), squid.m_20186_(), squid.m_20189_(),
                                SoundEvents.f_12441_, SoundSource.NEUTRAL, INK_SOUND_VOLUME, INK_SOUND_PITCH);
                    }
                }
            }
        }

        // Reached on every qualifying check, whether or not a step was recorded, so once progress
        // sits at 30 the helper is still called with the current squids.
        RitualCreationUtil.checkProgressAndTransformClosestEntity(
                player,
                QUEST_NAME,
                BECOME_THE_SQUID_TARGET,
                nearbySquids,
                squid -> true,
                "RitualSquid",
                FAMILIAR_ID,
                ParticleTypes.f_123765_,
                SoundEvents.f_12438_,
                CUSTOM_MESSAGE
        );
    }

    /**
     * The potionEffect id matches the name registered for ABYSSAL_BREATH; after the ability checks
     * the effect is applied with duration Integer.MAX_VALUE, amplifier 0 and display on.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:abyssal_breath")
    @AbilityFormat(targetString = ABYSSAL_BREATH_STRING, color = ABYSSAL_BREATH_COLOR)
    public static void abyssalBreath(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "abyssalBreath")) return;

        EffectCreationFactory.applyPotionEffect(
                player,
                ABYSSAL_BREATH.get(),
                EFFECT_DURATION,
                EFFECT_AMPLIFIER,
                false,
                SHOW_EFFECTS
        );
    }
}
