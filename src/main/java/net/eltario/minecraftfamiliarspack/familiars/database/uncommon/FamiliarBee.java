/*
 * Registers the uncommon bee familiar and its pollinators_aura mob effect, and drives its unlock
 * through two Forge event handlers that share one quest name. Right-clicking a full hive block
 * with the held item checked below adds one step of progress toward four, with particles and a
 * sound at the block. Right-clicking a bee with a flower passes the bee, the quest name and the
 * target of four to the ritual helper, then shows a particle ring and cancels the interaction. The
 * potion-category ability puts the aura effect on the player with the longest duration an int can
 * carry. POLLINATORS_AURA.get() only resolves after the deferred effect register has run.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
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
import net.eltario.familiarsreimaginedapi.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.uncommon.PollinatorsAuraEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarBee {

    ////////////////////////////////
    // REGISTER FAMILIAR ENTITY   //
    ////////////////////////////////

    public static void register() {
        // Posting dispatches to listeners on the mod event bus, so the familiar API's
        // RegisterFamiliarEvent listener has to live on that bus to receive this familiar.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(
                new RegisterFamiliarEvent(
                        new ResourceLocation("minecraftfamiliarspack", "familiar_bee"),
                        ModEntityTypes.FAMILIAR_BEE_ENTITY,
                        "Ambrose the Honeyed",
                        FamiliarRarity.UNCOMMON,
                        26.0f,
                        20,
                        "Minecraft Pack",
                        List.of(
                                new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_bee.png")
                        ),
                        "familiar.minecraftfamiliarspack.FamiliarBee.description"
                )
        );
    }

    ////////////////////////////////
    // ADDITIONAL VARIABLES       //
    ////////////////////////////////

    public static final RegistryObject<MobEffect> POLLINATORS_AURA =
            ModEffects.MOB_EFFECTS.register("pollinators_aura",
                    () -> new PollinatorsAuraEffect(MobEffectCategory.BENEFICIAL, 0xFFD700, new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/pollinators_aura.png"), 0xFFD700));

    ////////////////////////////////
    // QUEST 1: SWEET ACCORD      //
    ////////////////////////////////

    private static final String SWEET_ACCORD_STRING = "Flower";
    /**
     * The {Name} token is passed unchanged to the ritual helper; this class never fills it in.
     */
    private static final String CUSTOM_MESSAGE = "The accord is sealed. {Name} answers with golden grace.";
    private static final int QUEST_COLOR = 0xFFD700;
    /**
     * Shared by the tracker call, the progress gate in the bee handler and the ritual transform
     * call, so changing it moves all three at once.
     */
    private static final int SWEET_ACCORD_TARGET = 4;
    /**
     * Both handlers use this same name, so the bee-and-flower step reads the progress that the
     * hive harvests built up.
     */
    private static final String QUEST_NAME = "sweetAccord";
    /**
     * Must equal the id posted in register(), since quest progress and completion are looked up
     * under this id.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_bee");

    @QuestCategory(value = "collectionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SWEET_ACCORD_TARGET, currentInt = 0, targetString = SWEET_ACCORD_STRING, IntxInt_String = true)
    @SubscribeEvent
    public static void sweetAccord(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();
        
        // Early exit checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME))
            return;

        // Check if player is holding a bottle
        if (event.getItemStack().m_41720_() != Items.f_42590_)
            return;

        // Check if block being interacted with is a beehive or bee nest
        BlockState blockState = player.f_19853_.m_8055_(event.getPos());
        Block block = blockState.m_60734_();
        if (block != Blocks.f_50718_ && block != Blocks.f_50717_)
            return;

        // Check if the beehive is at maximum honey level
        if (!blockState.m_61138_(BeehiveBlock.f_49564_))
            return;

        // The property is read only after the check above, because reading a property the block
        // state lacks throws.
        int honeyLevel = blockState.m_61143_(BeehiveBlock.f_49564_);
        // Only level 5, the full hive, counts; a hive at 0 to 4 adds nothing, so clicking a partly
        // filled hive cannot advance the quest.
        if (honeyLevel != 5)
            return;

        // If all checks pass, progress the quest
        if (FamiliarDataFactory.isQuestCompleted(player.m_142081_(), FAMILIAR_ID, QUEST_NAME))
            return;

        // Each qualifying click asks for one step toward SWEET_ACCORD_TARGET, so with a target of
        // 4 the player needs four full-hive harvests. The feedback below runs only when the
        // tracker reports a change.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, SWEET_ACCORD_TARGET);

        // The event is never cancelled here, so the block's normal use of the held item still
        // happens after progress is counted.
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // A null server level skips only the feedback, because progress is already recorded by
            // now; the 0.5 offsets put the burst at the centre of the clicked block.
            if (serverLevel != null) {
                // Visual and sound feedback
                EffectCreationFactory.createParticleExplosion(serverLevel, new Vec3(
                    event.getPos().m_123341_() + 0.5, 
                    event.getPos().m_123342_() + 0.5, 
                    event.getPos().m_123343_() + 0.5
                ), ParticleTypes.f_123780_, 10);
                MethodCreationFactory.playSound(player, SoundEvents.f_11694_, 1.0F, 1.0F);
            }
        }
    }

    ////////////////////////////////////
    // QUEST 2: RITUALBEE CREATION   //
    ////////////////////////////////////

    @SubscribeEvent
    public static void onBeeFlowerInteraction(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        
        // Early quest progress check
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME))
            return;

        // Check if target is a Bee
        if (!(event.getTarget() instanceof Bee targetBee))
            return;

        // Check if quest is at the right stage
        int currentProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), FAMILIAR_ID, QUEST_NAME);
        // Progress 1 to 3 means the hive quest is under way but unfinished, so the player only
        // gets a hint; progress 0, or 4 and above, goes on to the flower check. Example: at 2, the
        // message shows and the bee is left alone.
        if (currentProgress > 0 && currentProgress < SWEET_ACCORD_TARGET) {
            MethodCreationFactory.displayPlayerMessage(player, "The bee seems interested, but you need to collect more honey first.", ChatFormatting.GOLD);
            return;
        }

        // Check if player is holding a flower
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Items outside the API's flower list return before any cancel, so all other bee
        // interactions keep their normal behaviour.
        if (!ItemQuestHandler.ALL_FLOWERS().contains(heldItem.m_41720_()))
            return;

        // Progress and transform if quest requirements are met
        RitualCreationUtil.checkProgressAndtransformInteractedEntity(
            player,
            targetBee,
            QUEST_NAME,
            SWEET_ACCORD_TARGET,
            "RitualBee",
            FAMILIAR_ID,
            ParticleTypes.f_123780_,
            SoundEvents.f_11698_,
            CUSTOM_MESSAGE
        );

        // Add visual feedback
        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // The ring plays on every flower click that gets this far, whether or not the helper
        // transformed the bee, including at progress 0.
        if (serverLevel != null) {
            EffectCreationFactory.createParticleRing(serverLevel, targetBee.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123780_, 1.0f, 20, 0.5);
        }

        // Cancelling stops the normal entity interaction for this flower click, so the flower is
        // not also used on the bee the usual way.
        event.setCanceled(true);
    }

    ////////////////////////////////
    // ABILITY 1: POLLINATORS AURA //
    ////////////////////////////////

    private static final String POLLINATOR_STRING = "50% chance at Tick Acceleration";
    private static final int POLLINATOR_COLOR = 0xFFD700;
    private static final int POLLINATOR_TICK_INTERVAL = 60; // Every 3 seconds
    private static final double POLLINATOR_RADIUS = 8.0; // 8 block radius
    private static final float EFFECT_CHANCE = 1.0f; // 100% chance to apply effect
    private static final float SOUND_VOLUME = 0.05f; // Very quiet sound
    private static final float SOUND_PITCH = 1.0f; // Normal pitch
    private static final int PARTICLE_COUNT = 5;
    private static final float PARTICLE_SPREAD = 0.3f; // Spread for particles
    private static final float PARTICLE_SPEED = 0.1f; // Slow particle movement

    /**
     * The potionEffect id names the same effect that POLLINATORS_AURA registers as
     * pollinators_aura.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:pollinators_aura")
    @AbilityFormat(targetString = POLLINATOR_STRING, color = POLLINATOR_COLOR, stringFirst = true)
    public static void pollinatorsAura(Player player) {
        // The ability key matches this method's name.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "pollinatorsAura"))
            return;

        // Integer.MAX_VALUE is the largest int, so the duration argument leaves the effect with no
        // practical end once applied.
        EffectCreationFactory.applyPotionEffect(player, POLLINATORS_AURA.get(), Integer.MAX_VALUE, 0, false, true);
    }

    ////////////////////////////////
    // PARTICLE SETTINGS          //
    ////////////////////////////////

    private static final SimpleParticleType PRIMARY_PARTICLE = ParticleTypes.f_123748_;
    private static final SimpleParticleType SECONDARY_PARTICLE = ParticleTypes.f_123782_;
    private static final float PARTICLE_HEIGHT_OFFSET = 0.8f;
    private static final int SECONDARY_PARTICLE_COUNT = 5;
    private static final float SECONDARY_PARTICLE_SPREAD = 0.3f;
    private static final float SECONDARY_PARTICLE_SPEED = 0.1f;
    private static final float SECONDARY_PARTICLE_Y_SPREAD = 0.1f;
    private static final float POSITION_OFFSET = 0.5f;
    private static final int FALLING_PARTICLE_HEIGHT = 3;


}
