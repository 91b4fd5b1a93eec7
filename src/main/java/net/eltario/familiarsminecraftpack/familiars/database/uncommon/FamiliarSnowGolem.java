/*
 * Registers the snow golem familiar and its endless Snowball Barrage potion ability, and runs the
 * one-step quest that unlocks it by building a snow golem. The quest listener reacts to
 * right-clicks on blocks while the player holds one of two specific items. It then defers one
 * server tick and searches around the placement position for a snow golem that passes an age
 * filter. When one is found, progress rises by one toward a target of one. On a counted update,
 * that same golem is handed to RitualCreationUtil to become the familiar.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.uncommon.SnowballBarrageEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_snow_golem", xpLevelCost = 20)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarSnowGolem {
    /**
     * Only posts the registration event; this familiar registers no sequences.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_SNOW_GOLEM_ENTITY,
                "Flurry, the Winter Emissary",
                FamiliarRarity.UNCOMMON,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_snow_golem.png")),
                "familiar.familiarsminecraftpack.FamiliarSnowGolem.description"
        ));
    }

    /**
     * Menu drawing scale and vertical offset sent with the registration event.
     */
    private static final float MENU_SCALE = 46.0F;
    private static final int MENU_Y_OFFSET = 80;
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("familiarsminecraftpack", "familiar_snow_golem");

    private static final int ABILITY_COLOR = 0xADD8E6;

    /**
     * Built by the ModEffects deferred register; snowballBarrage depends on registration having
     * happened before SNOWBALL_BARRAGE.get() is called.
     */
    public static final RegistryObject<MobEffect> SNOWBALL_BARRAGE =
            ModEffects.MOB_EFFECTS.register("snowball_barrage",
                    () -> new SnowballBarrageEffect(
                            MobEffectCategory.BENEFICIAL,
                            ABILITY_COLOR,
                            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/snowball_barrage.png"),
                            ABILITY_COLOR));

    private static final String QUEST_NAME = "buildASnowman";
    /**
     * A single golem completes the quest.
     */
    private static final int BUILD_A_SNOWMAN_TARGET = 1;
    private static final int QUEST_COLOR = 0x99CCFF;
    /**
     * Radius passed to findEntitiesAroundPos around the placement position; golems farther out are
     * not collected.
     */
    private static final double GOLEM_DETECTION_RADIUS = 2.0;
    /**
     * Exclusive limit on the golem field compared in the filter: values 0 to 4 pass, and 5 or more
     * are dropped.
     */
    private static final int GOLEM_MAX_AGE_TICKS = 5;
    private static final int PARTICLE_COUNT = 8;
    private static final String CUSTOM_MESSAGE = "{Name} is locked and snow-ded!";
    private static final int EFFECT_AMPLIFIER = 0;

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
    @QuestCategory(value = "interactionQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = BUILD_A_SNOWMAN_TARGET)
    @SubscribeEvent
    public static void buildASnowman(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getPlayer();

        // Quest checks run before the held item is looked at, so a failed check ends every
        // right-click early.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Only the two listed items continue. Any other held item, including an empty hand,
        // returns here.
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        if (!(heldItem.m_150930_(Items.f_42047_) || heldItem.m_150930_(Items.f_42055_))) {
            return;
        }

        // Look for the golem one tick later, after the placed block has formed it
        player.f_19853_.m_142572_().m_6937_(new TickTask(1, () -> {
            // placePos is derived inside the deferred task from the clicked position and the
            // clicked face.
            BlockPos placePos = event.getPos().m_142300_(event.getFace());
            // Collects every snow golem near placePos and keeps those passing the age filter; more
            // than one can match, for instance two golems formed close together.
            List<SnowGolem> newGolems = MethodCreationFactory.findEntitiesAroundPos(player.f_19853_, placePos,
                    SnowGolem.class, GOLEM_DETECTION_RADIUS).stream()
                    .filter(golem -> golem.f_19797_ < GOLEM_MAX_AGE_TICKS)
                    .collect(Collectors.toList());

            if (!newGolems.isEmpty()) {
                // Only the first match is counted and transformed; any others in the list are
                // ignored.
                SnowGolem newGolem = newGolems.get(0);

                // Adds 1 with a target of 1, so the first counted golem brings progress from 0 to
                // 1.
                boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME,
                        1, BUILD_A_SNOWMAN_TARGET);

                if (progressUpdated) {
                    ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                    if (serverLevel != null) {
                        EffectCreationFactory.createParticleExplosion(serverLevel,
                                newGolem.m_20182_().m_82520_(0, 0.5, 0),
                                ParticleTypes.f_175821_, PARTICLE_COUNT);
                    }
                }

                int progress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                // Because progressUpdated is required as well as progress at target, a click whose
                // tracker call made no update never transforms a golem, even when stored progress
                // is already 1.
                if (progressUpdated && progress >= BUILD_A_SNOWMAN_TARGET) {
                    // The transform acts on the golem the player built rather than on a newly
                    // spawned entity, one tick after the click.
                    RitualCreationUtil.checkProgressAndtransformCreatedEntity(
                            player,
                            newGolem,
                            QUEST_NAME,
                            BUILD_A_SNOWMAN_TARGET,
                            "RitualSnowGolem",
                            FAMILIAR_ID,
                            ParticleTypes.f_175821_,
                            SoundEvents.f_12476_,
                            CUSTOM_MESSAGE
                    );
                }
            }
        }));
    }

    /**
     * Slot-1 potion ability; the potionEffect id matches the snowball_barrage name used to
     * register SNOWBALL_BARRAGE.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:snowball_barrage")
    @AbilityFormat(color = ABILITY_COLOR)
    public static void snowballBarrage(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "snowballBarrage")) return;
        // A duration of Integer.MAX_VALUE with amplifier 0 applies the base-level effect for the
        // largest tick count an int allows.
        EffectCreationFactory.applyPotionEffect(player, SNOWBALL_BARRAGE.get(),
                Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
    }
}
