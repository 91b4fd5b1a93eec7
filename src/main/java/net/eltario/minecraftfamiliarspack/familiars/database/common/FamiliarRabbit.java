/*
 * Defines the rabbit familiar for the pack: register() posts its RegisterFamiliarEvent, a static
 * field registers the mob effect its ability grants, and two static methods drive the quest and
 * the ability. The quest handler listens to player entity interactions and counts each distinct
 * rabbit a player feeds with one of two items, keyed by the rabbit's UUID in a static set shared
 * by all players that nothing in this class ever empties. Once the stored progress reaches the
 * target, the same click plays completion effects, hands the rabbit to RitualCreationUtil and
 * cancels the interaction. The ability applies the registered effect only after the data factory's
 * preemptive checks pass.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.common.HaresAgilityEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarRabbit {

    public static void register() {
        // Posted on the mod event bus rather than the Forge bus, so the familiar's entity type,
        // rarity, texture list and description key reach the API's registration listeners.
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_rabbit"),
                ModEntityTypes.FAMILIAR_RABBIT_ENTITY,
                "Thumper, the Nimble Hopper",
                FamiliarRarity.COMMON,
                30.0f,
                30,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_rabbit.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/brown.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/white.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/black.png"),
                        new ResourceLocation("minecraft", "textures/entity/rabbit/gold.png")),
                "familiar.minecraftfamiliarspack.FamiliarRabbit.description"
        ));
    }
    // ======= Ability Effect =======
    public static final RegistryObject<MobEffect> HARES_AGILITY = ModEffects.MOB_EFFECTS.register("hares_agility",
            () -> new HaresAgilityEffect(
                    MobEffectCategory.BENEFICIAL,
                    0xF4A460, // Again, the potion's tint color
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/hares_agility.png"), // Icon texture
                    16032864 // The glow color of the inventory icon
            )
    );

    // ============================================
    // QUEST CONFIGURATION CONSTANTS
    // ============================================
    private static final String HARES_BOND_STRING = "Rabbits"; // The quest display name
    private static final int QUEST_COLOR = 0xFFD700; // Gold - Quest title color (Value - Hex code)
    /**
     * Shared by the annotation, the tracker call, the completion check and the ritual call, so
     * changing it moves every threshold together.
     */
    private static final int HARES_BOND_TARGET = 6; // Feed 6 rabbits to complete
    /**
     * Equals the handler method's name and is the key for the preemptive checks, the tracker, the
     * progress lookup and the ritual.
     */
    private static final String QUEST_NAME = "haresBond"; // Quest ID (methods must use same name or you gonna have a bad time)
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_rabbit"); // Familiar ID for ritual
    /**
     * The {Name} token is left in place here and handed to RitualCreationUtil with the rest of the
     * message.
     */
    private static final String CUSTOM_MESSAGE = "From bramble to bond, {Name} leaps into your legend."; // Ritual completion message


    // State tracking
    private static final Set<UUID> fedRabbits = new HashSet<>();

    // ============================================
    // VISUAL/AUDIO CONFIGURATION
    // ============================================
    private static final int FEEDING_PARTICLE_COUNT = 15;  // Particles per feeding
    /**
     * These four values go straight into the level's playSound calls at the rabbit's position.
     */
    private static final float FEEDING_SOUND_VOLUME = 0.7f; // Sound volume
    private static final float FEEDING_SOUND_PITCH = 1.2f;  // Sound pitch
    private static final float COMPLETION_SOUND_VOLUME = 1.0f; // Sound volume
    private static final float COMPLETION_SOUND_PITCH = 1.5f;  // Sound pitch

    // ============================================
    // ABILITY CONFIGURATION CONSTANTS
    // ============================================
   private static final String HARES_AGILITY_STRING = "Jump Boost I"; // The ability display name
    private static final int HARES_AGILITY_COLOR = 0xF4A460; // Sandy Brown - Ability color
    /**
     * Passed as the effect duration in ticks, so the effect does not run out on its own.
     */
    private static final int JUMP_BOOST_DURATION = Integer.MAX_VALUE; // Long duration
    private static final int JUMP_BOOST_AMPLIFIER = 1; // Jump Boost II (amplifier 1 = level 2)

    /**
     * Passed to applyPotionEffect to hide the effect's particles while the icon stays visible.
     */
    private static final boolean SHOW_PARTICLES = false;
    private static final int ACTIVATION_PARTICLE_COUNT = 8;
    private static final float ACTIVATION_SOUND_VOLUME = 0.4f;
    private static final float ACTIVATION_SOUND_PITCH = 1.2f;



    /**
     * The annotations give the quest's category, title colour, target and display text; no
     * target-times-string format flag is set here, unlike the pig quest.
     */
    @QuestCategory(value = "clickQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = HARES_BOND_TARGET, currentInt = 0, targetString = HARES_BOND_STRING)
    @SubscribeEvent
    public static void haresBond(PlayerInteractEvent.EntityInteract event) {
        // The preemptive checks run before the rabbit filter, so they are evaluated for every
        // entity a player interacts with.
        Player player = event.getPlayer();

        // Preemptive checks, ensures quest data is initialized and familiar is summoned
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Interactions with any other entity end here without progress or effects.
        if (!(event.getTarget() instanceof Rabbit rabbit)) return;
        // The held stack is looked up through the factory with the event, then tested against the
        // two accepted items.
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        if (!heldItem.m_150930_(Items.f_42619_) && !heldItem.m_150930_(Items.f_41939_)) return;

        // Each rabbit only counts once
        if (fedRabbits.add(rabbit.m_142081_())) {
            // The tracker's return value is ignored; completion is decided from the progress read
            // back further down.
            FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, HARES_BOND_TARGET);
            // Consumes one item only when this rabbit was new, so clicking an already counted
            // rabbit costs nothing.
            MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);

            // When no server level is returned, the particle bursts are skipped but the feeding
            // sound below still plays.
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // A larger burst half a block above the rabbit, followed by a smaller
                // five-particle burst slightly higher.
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        rabbit.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123748_,
                        FEEDING_PARTICLE_COUNT
                );
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        rabbit.m_20182_().m_82520_(0, 0.7, 0),
                        ParticleTypes.f_123750_,
                        5
                );
            }
            // A null player in the level's playSound means no listener is excluded, so everyone
            // nearby hears it.
            rabbit.f_19853_.m_6263_(null, rabbit.m_20185_(), rabbit.m_20186_(), rabbit.m_20189_(),
                    SoundEvents.f_12297_, SoundSource.NEUTRAL, FEEDING_SOUND_VOLUME, FEEDING_SOUND_PITCH);
        }

        // Read on every accepted click, including clicks on rabbits already counted.
        int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Example: the fifth new rabbit leaves progress at 5, below 6, and returns; the sixth
        // raises it to 6 and continues in that same click.
        if (progress < HARES_BOND_TARGET) return;

        // The completion wave is centred 0.3 above the rabbit and grows from radius 0.5 to 2.0
        // with the given count and step.
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null) {
            EffectCreationFactory.createExpandingWave(
                    serverLevel,
                    rabbit.m_20182_().m_82520_(0, 0.3, 0),
                    ParticleTypes.f_123748_,
                    0.5f, 2.0f, 8, 0.1f
            );
        }
        // Plays the completion sound at the rabbit, separate from the sound RitualCreationUtil is
        // given.
        rabbit.f_19853_.m_6263_(null, rabbit.m_20185_(), rabbit.m_20186_(), rabbit.m_20189_(),
                SoundEvents.f_12354_, SoundSource.NEUTRAL, COMPLETION_SOUND_VOLUME, COMPLETION_SOUND_PITCH);

        // Passes the interacted rabbit itself, not a newly spawned entity, under the
        // "RitualRabbit" key with the quest name and target for the helper's own progress check.
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                player,
                rabbit,
                QUEST_NAME,
                HARES_BOND_TARGET,
                "RitualRabbit",
                FAMILIAR_ID,
                ParticleTypes.f_123748_,
                SoundEvents.f_12353_,
                CUSTOM_MESSAGE
        );

        // Cancelling only at completion lets earlier feeding clicks keep their vanilla
        // interaction, while this final click stops it.
        event.setCanceled(true);
        // Reports the cancelled interaction as handled, so the click counts as a success instead
        // of falling through.
        event.setCancellationResult(InteractionResult.SUCCESS);


    }

    // ============================================
    // ABILITY IMPLEMENTATION
    // ============================================

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:hares_agility")
    @AbilityFormat(targetString = HARES_AGILITY_STRING, color = HARES_AGILITY_COLOR)
    public static void haresAgility(Player player) {
        // Preemptive checks, ensures ability data is initialized, familiar is summoned and is not on cooldown
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "haresAgility")) return;

        // Apply the effect directly to the player
        EffectCreationFactory.applyPotionEffect(
                player,
                HARES_AGILITY.get(),
                JUMP_BOOST_DURATION,
                0,
                SHOW_PARTICLES, // No particles
                true
        );
    }
}
