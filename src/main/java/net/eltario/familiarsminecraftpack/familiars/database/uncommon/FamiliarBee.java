/*
 * Sets up one familiar through a registration method, two event handlers and an ability body.
 * register posts a RegisterFamiliarEvent describing the familiar to the mod event bus. sweetAccord
 * listens to block right-clicks and adds one to the "sweetAccord" quest when a non-sneaking
 * player, holding one specific item, uses one of two block types whose honeyLevel equals the
 * target. onBeeFlowerInteraction takes over once that quest reaches the target: using a flower on
 * a Bee consumes it and hands the bee to the ritual helper that turns it into this familiar. Both
 * handlers share QUEST_NAME and HONEYED_COVENANT_TARGET, so changing either affects both steps,
 * while pollinatorsAura grants the registered effect for an unbounded duration.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.PollinatorsAuraEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.questconstructorhandlers.ItemQuestHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/*
 * @FamiliarsDefinition is a combination of Variables, Conditions, and Methods.
 *
 * familiarID - A unique identifier so Familiars can keep track of separate Familiars obtained, and display their correct information and status data in the displays on the GUI's.
 * xpLevelCost - A value which represents how many xpLevels are consumed to obtain/summon.
 *
 * --------------------------------------------------------------------------------------------------
 *
 * @Mod.EventBusSubscriber is required to have.
 */
@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_bee",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarBee {

    /**
     * Scale and vertical offset are passed unchanged to RegisterFamiliarEvent to place the model
     * in the familiar menus.
     */
    private static final float MENU_SCALE = 26.0F;
    private static final int MENU_Y_OFFSET = 20;
    /**
     * Used both for registration and as the familiar handed to the ritual helper, so the unlocked
     * familiar is the registered one; its text matches the familiarID in the class annotation.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_bee");
    /**
     * One colour shared by the effect's two colour arguments and the ability's AbilityFormat.
     */
    private static final int ABILITY_COLOR = 0xFFD700;

    public static void register() {


        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();


        // The texture list holds a single entry, and the last argument is a translation key rather
        // than the description text itself.
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_BEE_ENTITY,
                "Ambrose the Honeyed",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_bee.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarBee.description"
        ));
    }

    /*
     * POLLINATORS_AURA
     * --------------------------------------------
     * Potion effect applied by the pollinatorsAura ability.
     */
    public static final RegistryObject<MobEffect> POLLINATORS_AURA = ModEffects.MOB_EFFECTS.register("pollinators_aura",
            () -> new PollinatorsAuraEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/pollinators_aura.png"), ABILITY_COLOR)
    );

    // ===== FAMILIAR ACQUISITION AND UNLOCK =====
    private static final String QUEST_NAME = "sweetAccord";
    /**
     * Serves twice: as the honeyLevel a block must have and as the quest target, so with 5 the
     * quest needs five qualifying clicks on blocks at level 5.
     */
    private static final int HONEYED_COVENANT_TARGET = 5;
    private static final int QUEST_COLOR = 0xFFD700;
    /**
     * Number of particles in the burst shown when a click counts towards the quest.
     */
    private static final int HONEY_PARTICLE_COUNT = 8;
    /**
     * Passed unchanged to the ritual helper, with the {Name} placeholder left in place.
     */
    private static final String CUSTOM_MESSAGE = "The ancient pact is sealed in amber light. {Name} joins your journey with wings of gold.";


    @QuestProgress (targetInt = HONEYED_COVENANT_TARGET)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @FamiliarsDefinition(
            questUnlocksFamiliar = true, // Indicates this quest unlocks a familiar
            xpLevelCost = 20 // The XP level cost for the familiar
    )
    @SubscribeEvent
    public static void sweetAccord(PlayerInteractEvent.RightClickBlock event) {

        // Nothing in this handler cancels the event, so the click's normal block interaction still
        // goes ahead alongside the quest tracking.
        Player player = event.getPlayer();


        // A false result from the shared quest checks ends the handler before any progress can be
        // counted.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Prevent action while sneaking
        if (player.m_6144_()) return;


        // Check if the right item is being used
        if (event.getItemStack().m_41720_() != Items.f_42590_) return;

        // Check if the player right-clicked a beehive
        BlockState blockState = player.f_19853_.m_8055_(event.getPos());
        Block block = blockState.m_60734_();
        // Only these two block types can count; any other clicked block returns here.
        if (block != Blocks.f_50718_ && block != Blocks.f_50717_) return;

        // Check if the bee nest is full
        if (!blockState.m_61138_(BeehiveBlock.f_49564_)) return;
        // Read only after the state is shown to carry the property, so blocks without it never
        // reach this line.
        int honeyLevel = blockState.m_61143_(BeehiveBlock.f_49564_);
        // Exact equality, not "at least": a block reporting 4 returns here and adds no progress.
        if (honeyLevel != HONEYED_COVENANT_TARGET) return;

        // Successfully collected from the bee nest - increment quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, HONEYED_COVENANT_TARGET);

        // Create particle effect at position if progress was updated
        if (progressUpdated) {
            // Particles depend on the tracker reporting a change; a null level skips only the
            // visuals, and the progress already recorded stays.
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Adding 0.5 to each block coordinate centres the burst on the block, e.g. a block
                // at (10, 64, -3) gives (10.5, 64.5, -2.5).
                EffectCreationFactory.createParticleExplosion(
                        serverLevel,
                        new Vec3(event.getPos().m_123341_() + 0.5, event.getPos().m_123342_() + 0.5, event.getPos().m_123343_() + 0.5),
                        ParticleTypes.f_123780_,
                        HONEY_PARTICLE_COUNT
                );
            }
        }
    }


    // ===== FAMILIAR SUMMONING CONDITIONS AND ACTIVATION =====

    @SubscribeEvent
    public static void onBeeFlowerInteraction(PlayerInteractEvent.EntityInteract event) {
        // Unlike sweetAccord, this handler checks the side itself and returns early off the
        // server.
        Player player = event.getPlayer();
        if (MethodCreationFactory.isClientSide(player)) return;


        // Only Bee targets continue; the pattern binding gives the bee to the ritual call below
        // without a second cast.
        if (event.getTarget() instanceof Bee targetBee) {


            // Uses the highest recorded progress, so the flower step opens once any record reaches
            // 5 and stays open after that.
            int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
            if (currentProgress >= HONEYED_COVENANT_TARGET) {


                ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
                // A held item counts as a flower only if it is in ItemQuestHandler.ALL_FLOWERS.
                boolean isHoldingFlower = ItemQuestHandler.ALL_FLOWERS().contains(heldItem.m_41720_());
                if (isHoldingFlower) {


                    // Runs after the flower test but before consumption, so sneaking with a flower
                    // keeps the flower and leaves the event uncancelled.
                    if (player.m_6144_()) return;
                    // The flower is taken before the ritual helper runs, so it is spent whatever
                    // that helper then decides.
                    MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
                    RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                            player,
                            targetBee,
                            QUEST_NAME,
                            HONEYED_COVENANT_TARGET,
                            "RitualBee",
                            FAMILIAR_ID,
                            ParticleTypes.f_123780_,
                            SoundEvents.f_11698_,
                            CUSTOM_MESSAGE);

                    // Cancelling stops the click from also getting the normal entity interaction;
                    // a click that is not a flower or is not on a bee is never cancelled.
                    event.setCanceled(true);
                }
            }
        }
    }


    // ===== FAMILIAR ABILITY VARIABLES =====
    private static final int EFFECT_AMPLIFIER = 0;

    /*
     * pollinatorsAura
     * --------------------------------------------
     * Applies the Pollinator's Aura effect to the player indefinitely.
     */
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:pollinators_aura", amplifier = EFFECT_AMPLIFIER)
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void pollinatorsAura(Player player) {

        // The ability name given here must match the name the familiar framework tracks for this
        // ability, or the method returns without applying anything.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "pollinatorsAura")) return;

        // Integer.MAX_VALUE ticks keeps the effect in place with no practical expiry; the
        // amplifier of 0 and the two flags are passed unchanged to the helper.
        EffectCreationFactory.applyPotionEffect(
                player,
                POLLINATORS_AURA.get(),
                Integer.MAX_VALUE,
                EFFECT_AMPLIFIER,
                false,
                true
        );
    }
}
