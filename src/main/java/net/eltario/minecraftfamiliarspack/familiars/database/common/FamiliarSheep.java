/*
 * Registers the sheep familiar, declares its fleece_fall effect, and implements a click quest and
 * a potion ability. The woolGatherer handler runs on each player-entity interaction. It passes the
 * preemptive quest checks, then accepts only a Sheep that passes the item and state tests, and
 * adds one to the woolGatherer progress. Feedback plays whenever the tracker reports an update.
 * Once the highest stored progress reaches the target and no RitualSheep is recorded for the
 * player, the clicked sheep goes to the ritual helper for transformation. fleeceFall grants
 * FLEECE_FALL after its own ability checks.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.FleeceFallEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarSheep {

    // Effect Registration
    public static final RegistryObject<MobEffect> FLEECE_FALL = ModEffects.MOB_EFFECTS.register("fleece_fall",
            () -> new FleeceFallEffect(MobEffectCategory.BENEFICIAL, 0x4682B4,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/fleece_fall.png"),
                    0x4682B4));

    //
    // === QUESTS CONFIGURATION ===
    //

    // Strings
    private static final String WOOL_GATHERER_STRING = "Sheep";

    // Colors
    private static final int QUEST_COLOR = 0xF0E68C;

    // Config Values
    private static final int WOOL_GATHERER_TARGET = 5;
    /**
     * Key for storing and reading this quest's progress in both the tracker and the ritual helper.
     */
    private static final String QUEST_NAME = "woolGatherer";

    /**
     * Publishes the familiar by posting a RegisterFamiliarEvent on the mod event bus rather than
     * returning anything; the float 30f and int 55 are passed through as they stand.
     */
    public static void register() {
        IEventBus familiarModBus = FMLJavaModLoadingContext.get().getModEventBus();

        familiarModBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_sheep"),
                ModEntityTypes.FAMILIAR_SHEEP_ENTITY,
                "Woolwisp, Guardian of the Pasture",
                FamiliarRarity.COMMON,
                30f,
                55,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_sheep.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarSheep.description"));
    }

    //
    // === RITUALS CONFIGURATION ===
    //

    // IDs
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_sheep");

    // Custom Message
    private static final String CUSTOM_MESSAGE = "The wilds have answered. {Name} returns in fleece and spirit.";

    // Particles and Sound config
    private static final int PROGRESS_PARTICLE_COUNT = 5;
    /**
     * The ring around the sheep uses 8 particles at radius 0.7; the 0.2 offset goes to
     * createParticleRing unchanged.
     */
    private static final float PARTICLE_RING_RADIUS = 0.7f;
    private static final int PARTICLE_RING_COUNT = 8;
    private static final double PARTICLE_RING_OFFSET = 0.2;
    private static final float SOUND_VOLUME = 0.3f;
    private static final float SOUND_PITCH = 1.2f;

    //
    // === ABILITY CONFIGURATION ===
    //

    // Strings
    private static final String FLEECE_FALL_STRING = "50% Fall Damage Reduction";

    // Colors
    private static final int FLEECE_FALL_COLOR = 0x4682B4;

    // Config Values
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final boolean SHOW_EFFECTS = true;

    /**
     * These annotations describe the quest to the API: a clickQuest counting from 0 toward 5 under
     * the label Sheep.
     */
    @QuestCategory(
            value = "clickQuest",
            titleColor = QUEST_COLOR)
    @QuestProgress(
            targetInt = WOOL_GATHERER_TARGET,
            currentInt = 0,
            targetString = WOOL_GATHERER_STRING,
            IntxInt_String = true)
    @SubscribeEvent
    public static void woolGatherer(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

        // Every early return below leaves progress untouched, so only an interaction that passes
        // all the filters counts.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        if (!(event.getTarget() instanceof Sheep targetSheep)) return;

        // The sheep must also pass both state checks; this keeps repeated clicks on a sheep that
        // fails them from counting.
        if (!player.m_21205_().m_150930_(Items.f_42574_)) return;

        if (targetSheep.m_29875_() || !targetSheep.m_6220_()) return;

        // Adds 1 toward the target of 5. The returned flag gates only the visual and sound
        // feedback, not the ritual check further down.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, WOOL_GATHERER_TARGET);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // With no server level the feedback is skipped, but the progress check below still
            // runs.
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(level,
                        targetSheep.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123796_, PROGRESS_PARTICLE_COUNT);

                EffectCreationFactory.createParticleRing(level,
                        targetSheep.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123790_,
                        PARTICLE_RING_RADIUS,
                        PARTICLE_RING_COUNT,
                        PARTICLE_RING_OFFSET);

                MethodCreationFactory.playSound(player, SoundEvents.f_12341_, SOUND_VOLUME, SOUND_PITCH);
            }
        }

        // Progress is re-read after the increment, so the ritual can start on the same click. For
        // example, 4 stored plus this click gives 5, and 5 >= 5.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (currentProgress >= WOOL_GATHERER_TARGET) {
            // A non-null UUID means a RitualSheep already exists for this player, so no second
            // transformation is started.
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualSheep") == null) {
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player,
                        targetSheep,
                        QUEST_NAME,
                        WOOL_GATHERER_TARGET,
                        "RitualSheep",
                        FAMILIAR_ID,
                        ParticleTypes.f_123749_,
                        SoundEvents.f_12341_,
                        CUSTOM_MESSAGE
                );
            }
        }
    }

    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:fleece_fall")
    @AbilityFormat(
            targetString = FLEECE_FALL_STRING,
            color = FLEECE_FALL_COLOR)
    public static void fleeceFall(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "fleeceFall"))
            return;
        // Integer.MAX_VALUE is passed as the duration, which keeps the effect running
        // indefinitely; the false flag and SHOW_EFFECTS go straight to the factory.
        EffectCreationFactory.applyPotionEffect(player, FLEECE_FALL.get(),
                Integer.MAX_VALUE,
                EFFECT_AMPLIFIER,
                false,
                SHOW_EFFECTS
        );
    }
}
