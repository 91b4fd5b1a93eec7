/*
 * Defines the Inkwell squid familiar and its timed unlock quest. register() announces the familiar
 * on the mod bus, and ABYSSAL_BREATH adds the effect its ability applies. On each interval tick,
 * becomeTheSquid checks that the player is underwater with at least one ordinary squid within 10
 * blocks, adds one step of progress, and shows particles at the closest squid. It then asks
 * RitualCreationUtil to turn the closest squid into the "RitualSquid" once the target is met.
 * abyssalBreath is declared for both this familiar and the glow squid familiar.
 */
package net.eltario.familiarsminecraftpack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.common.AbyssalBreathEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinitionContainer;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack" + ":familiar_squid",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSquid {
    /**
     * Posts a single RegisterFamiliarEvent; its description key is
     * "familiar.familiarsminecraftpack.FamiliarSquid.description".
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID, ModEntityTypes.FAMILIAR_SQUID_ENTITY,
                "Inkwell, Keeper of Depths",
                FamiliarRarity.COMMON,
                26f, -30, "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_squid.png")),
                "familiar" + "." + "familiarsminecraftpack" + ".FamiliarSquid" + "." + "description"
        ));
    }

    public static final RegistryObject<MobEffect> ABYSSAL_BREATH = ModEffects.MOB_EFFECTS.register("abyssal_breath",
            () -> new AbyssalBreathEffect(MobEffectCategory.BENEFICIAL, FamiliarSquid.ABILITY_COLOR, new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/abyssal_breath.png"), FamiliarSquid.ABILITY_COLOR));

    /* METADATA */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_squid");

    /* CONSTS */
    private static final String BECOME_THE_SQUID_STRING = "While Underwater Near Squids";
    private static final int QUEST_COLOR = 0x87CEEB;
    /**
     * 15 qualifying checks are needed; each one passes TICK_INTERVAL, the underwater test and the
     * squid search.
     */
    private static final int BECOME_THE_SQUID_TARGET = 15;
    private static final String QUEST_NAME = "becomeTheSquid";
    /**
     * A wider radius than the slime quest, because only nearness is required, not contact.
     */
    private static final double SQUID_DETECTION_RADIUS = 10;
    private static final int TICK_INTERVAL = 20;
    private static final String CUSTOM_MESSAGE = "The abyss becomes clear. {Name} emerges!";
    private static final int ABILITY_COLOR = 0x00CED1;
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "timedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BECOME_THE_SQUID_TARGET)
    @SubscribeEvent
    public static void becomeTheSquid(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            return;
        }

        // Tests run in order from cheapest to costliest: the quest gate, the interval, the
        // underwater check, then the entity search.
        if (!MethodCreationFactory.processTickEveryInterval(event, TICK_INTERVAL)) {
            return;
        }

        if (!MethodCreationFactory.isPlayerUnderwater(player)) {
            return;
        }

        List<Squid> nearbySquids = MethodCreationFactory.findNearbyEntities(player, Squid.class, SQUID_DETECTION_RADIUS);
        // GlowSquid extends Squid, so it is removed to keep the glow squid out of this quest.
        // removeIf needs findNearbyEntities to return a list that can be changed.
        nearbySquids.removeIf(squid -> squid instanceof GlowSquid);
        if (nearbySquids.isEmpty()) {
            return;
        }

        FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

        // Adds a step of 1 toward 15; the flag only controls the particle burst.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BECOME_THE_SQUID_TARGET);
        FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);

        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // The always-true filter lets any remaining squid qualify, so the burst is drawn
                // at whichever is nearest.
                Squid closestSquid = MethodCreationFactory.findClosestEntity(player, nearbySquids, entity -> true);
                if (closestSquid != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, closestSquid.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), ParticleTypes.f_123765_, 8);
                }
            }
        }

        // Called on every qualifying check, with no lookup of an existing ritual squid first; the
        // target is passed in for the call to compare against progress.
        RitualCreationUtil.checkProgressAndTransformClosestEntity(player, QUEST_NAME, BECOME_THE_SQUID_TARGET, nearbySquids, entity -> true, "RitualSquid", FAMILIAR_ID, ParticleTypes.f_123765_, SoundEvents.f_12438_, CUSTOM_MESSAGE); // Ritual Effects
    }

    /**
     * Two definitions on one method: one for this class's familiar and one naming
     * familiar_glowsquid, so the same ability slot 1 serves both.
     */
    @FamiliarsDefinitionContainer({
            @FamiliarsDefinition(abilitySlot = 1),
            @FamiliarsDefinition(
                    familiarID = "familiarsminecraftpack" + ":familiar_glowsquid",
                    abilitySlot = 1
            )

    })
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack" + ":abyssal_breath", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void abyssalBreath(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "abyssalBreath")) return;

        // Passes Integer.MAX_VALUE and the shared EFFECT_AMPLIFIER, matching the annotation.
        EffectCreationFactory.applyPotionEffect(player, ABYSSAL_BREATH.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
