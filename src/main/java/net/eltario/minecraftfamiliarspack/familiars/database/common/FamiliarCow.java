/*
 * Registers a common familiar with a milking quest and a hotkey ability that swaps one item for
 * another. register() posts the familiar's RegisterFamiliarEvent and then registers metadata for
 * this class. dailyMilking listens for entity interactions and counts each use of Items.f_42446_
 * on a Cow toward the dailyMilking quest, playing milk particles and a sound. Once progress
 * reaches five, it schedules a delayed ritual transformation of that cow. milkProvision performs
 * the exchange on a 200-tick cooldown. milkProvisionVisual keeps the MILK_PROVISION effect present
 * only while that cooldown is not running. All three quest and ability paths read and write state
 * through FamiliarDataFactory and CooldownFactory.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.common;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarMetadataRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

/**
 * Forge registers dailyMilking as a listener for PlayerInteractEvent.EntityInteract through this
 * annotation.
 */
@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarCow {

    // Register Familiar
    public static void register() {
        // The id posted here must equal FAMILIAR_ID, under which quest progress is later read. The
        // 60 in this call is where the cod familiar passes -1.
        FMLJavaModLoadingContext.get().getModEventBus().post(
            new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_cow"),
                ModEntityTypes.FAMILIAR_COW_ENTITY,
                "Bessi White",
                FamiliarRarity.COMMON,
                30.0f,
                60,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_cow.png")),
                "familiar.minecraftfamiliarspack.FamiliarCow.description"
            )
        );

        // Register metadata for Cow
        FamiliarMetadataRegistration.registerBothTypes(FamiliarCow.class);
    }

    // Milk Provision effect registration
    public static final RegistryObject<MobEffect> MILK_PROVISION = ModEffects.MOB_EFFECTS.register("milk_provision",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    16775885,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/milk_provision.png"),
                    16775885));
        
    /**
     * Constants that the annotations need must be compile-time constants, so the target, colour
     * and label are kept as static finals.
     */
    private static final String DAILY_MILKING_STRING = "milkings";
    private static final int QUEST_COLOR = 3329330;
    private static final int DAILY_MILKING_TARGET = 5;
    private static final String QUEST_NAME = "dailyMilking";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_cow");
    /**
     * Handed unchanged to the ritual helper; the {Name} token is left for it to use.
     */
    private static final String CUSTOM_MESSAGE = "Your care is appreciated. {Name} deems you trustworthy.";
    private static final float MILKING_SOUND_VOLUME = 0.6f;
    private static final float MILKING_SOUND_PITCH = 1.2f;
    private static final int MILKING_PARTICLE_COUNT = 8;

    @QuestCategory(value = "multiQuest", titleColor = QUEST_COLOR)
    @QuestProgress(currentInt = 0, targetInt = DAILY_MILKING_TARGET, targetString = DAILY_MILKING_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void dailyMilking(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();

                    // Returns before any other check when the preemptive quest checks fail.
                    if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
                return;
            }

                    net.minecraft.world.entity.Entity target = event.getTarget();
            // Only Cow targets count; the pattern variable gives the typed cow used for positions
            // and the transformation below.
            if (!(target instanceof net.minecraft.world.entity.animal.Cow cow)) {
                return;
            }

                    // The item is taken through the factory from the player and the event rather
                    // than from a fixed hand.
                    ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
            // Requires Items.f_42446_, the same item that milkProvision exchanges.
            if (heldItem.m_41720_() != Items.f_42446_) {
                return;
            }

                    // Adds a step of 1 toward the target of 5. This happens before the
                    // server-level check, so a counted milking without a server level gets no
                    // effects and no transformation.
                    boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, DAILY_MILKING_TARGET);

                        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // Effects run only for a counted milking on a server level. The stream runs from the
            // cow's position raised 0.5 to a point 0.5 ahead along the look vector from the eyes
            // and 0.4 lower. For example, eyes at (0, 65.6, 0) looking along +x give (0.5, 65.2,
            // 0). On the fifth counted milking, re-read progress is 5 >= 5, so the wave and sound
            // play and the delayed transformation is scheduled with key "RitualCow". No
            // ritual-entity lookup happens in this method.
            if (serverLevel != null && progressUpdated) {
                // Create udders particle line from target to player
                Vec3 udderPos = cow.m_20182_().m_82520_(0.0, 0.5, 0.0);
                Vec3 milkStartPos = player.m_146892_()
                        .m_82549_(player.m_20154_().m_82490_(0.5))
                        .m_82520_(0.0, -0.4, 0.0);

                // Use particle line helper to create milk stream from udder to player
                EffectCreationFactory.createParticleLine(serverLevel, udderPos, milkStartPos, ParticleTypes.f_123754_, 5);

                // Add particles at milking location
                EffectCreationFactory.createParticleExplosion(serverLevel, milkStartPos,
                    ParticleTypes.f_123754_, MILKING_PARTICLE_COUNT);

                // Use factory helper to play milking sound
                MethodCreationFactory.playSound(player, SoundEvents.f_11781_, MILKING_SOUND_VOLUME, MILKING_SOUND_PITCH);

                        // Check if quest is completed
                        int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);

                        // If quest is completed, handle transformation
                        if (currentProgress >= DAILY_MILKING_TARGET) {
                            // Add an expanding particle wave around the cow
                            EffectCreationFactory.createExpandingWave(serverLevel, cow.m_20182_(),
                                ParticleTypes.f_123748_, 0.5f, 2.0f, 5, 0.2f);
                            
                            // Play special sound for completion
                            MethodCreationFactory.playSound(player, SoundEvents.f_11830_, 0.8f, 0.9f);
                            
                            // Use centralized helper for cow transformation
                            RitualCreationUtil.checkProgressAndscheduleDelayedTransformation(
                                player, cow, QUEST_NAME, DAILY_MILKING_TARGET,
                                "RitualCow", FAMILIAR_ID,
                                ParticleTypes.f_123748_, SoundEvents.f_11830_,
                                CUSTOM_MESSAGE
                            );
                        }
                }
    }

    // Milk Provision
    private static final String MILK_PROVISION_STRING = "Milk Provision";
    private static final int MILK_PROVISION_COLOR = 16775885;
    private static final int MILK_PROVISION_COOLDOWN_SECONDS = 10;
    private static final int MILK_PROVISION_COOLDOWN = 20 * MILK_PROVISION_COOLDOWN_SECONDS;
    /**
     * One stack unit is exchanged per activation.
     */
    private static final int EXCHANGE_QUANTITY = 1;
    private static final float SUCCESS_SOUND_VOLUME = 0.5f;
    private static final float SUCCESS_SOUND_PITCH = 1.2f;
    private static final float FAILURE_SOUND_VOLUME = 0.3f;
    private static final float FAILURE_SOUND_PITCH = 1.0f;
    private static final int SUCCESS_PARTICLE_COUNT = 10;
    private static final int FAILURE_PARTICLE_COUNT = 5;
    /**
     * Shown in dark aqua when the exchange fails.
     */
    private static final String FAILURE_MESSAGE = "You need an empty bucket to collect milk!";

    @AbilityCategory(value = "hotkey", cooldown = MILK_PROVISION_COOLDOWN)
    @LinkedAbilities(primed = "milkProvisionVisual")
    @AbilityFormat(targetString = MILK_PROVISION_STRING, color = MILK_PROVISION_COLOR)
    public static void milkProvision(Player player) {
        // The id "milkProvision" is repeated in milkProvisionVisual and in the CooldownFactory
        // query, so all three must stay identical.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "milkProvision")) {
            return;
        }
        
        // Get server level for particles and effects
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Returns before the exchange, so without a server level no items change hands and no
        // feedback plays.
        if (serverLevel == null) return;
        
        // Check if player has an empty bucket and exchange it for milk bucket
        if (EffectCreationFactory.exchangeItems(player, 
                new ItemStack(Items.f_42446_), new ItemStack(Items.f_42455_), EXCHANGE_QUANTITY)) {
            // Success particle effect
            Vec3 playerPos = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // Ten particles, one block above the player's position, on a successful exchange.
            EffectCreationFactory.createParticleExplosion(serverLevel, playerPos, ParticleTypes.f_123754_, SUCCESS_PARTICLE_COUNT);
            
            // Success sound
            MethodCreationFactory.playSound(player, SoundEvents.f_11833_, SUCCESS_SOUND_VOLUME, SUCCESS_SOUND_PITCH);
        } else {
            // Failure particle effect
            Vec3 playerPos = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // On failure, a ring of 5 particles with radius 0.7 replaces the burst, followed by
            // the sound and the chat message.
            EffectCreationFactory.createParticleRing(serverLevel, playerPos, ParticleTypes.f_123762_, 0.7f, FAILURE_PARTICLE_COUNT, 0.5);
            
            // Failure sound
            MethodCreationFactory.playSound(player, SoundEvents.f_12507_, FAILURE_SOUND_VOLUME, FAILURE_SOUND_PITCH);
            
            // Message
            MethodCreationFactory.displayPlayerMessage(player, FAILURE_MESSAGE, ChatFormatting.DARK_AQUA);
        }
    }

    /**
     * A ticking potion ability, so it is called repeatedly; it keeps the milk_provision effect in
     * step with the hotkey's cooldown.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:milk_provision", ticking = true)
    public static void milkProvisionVisual(Player player) {
        // Checks the same "milkProvision" id as the hotkey, so both paths are gated together.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "milkProvision")) {
            return;
        }
        
        // Only process every 5 ticks
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

                    // Check if ability is on cooldown and update potion effect
            boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "milkProvision");
            // Reads whether MILK_PROVISION is currently applied, so the effect is only added or
            // removed when the state actually changes.
            boolean hasEffect = player.m_21023_(MILK_PROVISION.get());

                // Of the four combinations, only two act. Ready without the effect applies it, and
                // cooling down with the effect removes it. The other two are already consistent
                // and are left alone. The effect's presence therefore shows the ability is ready,
                // checked at the rate shouldProcessTick(player, 5) allows.
                if (!isOnCooldown && !hasEffect) {
                // Apply potion effect if ability is not on cooldown
                EffectCreationFactory.applyPotionEffect(player, MILK_PROVISION.get(), Integer.MAX_VALUE, 0, false, true);
            } else if (isOnCooldown && hasEffect) {
                // Clear potion effect if ability is on cooldown
                player.m_21195_(MILK_PROVISION.get());
            }
    }
}
