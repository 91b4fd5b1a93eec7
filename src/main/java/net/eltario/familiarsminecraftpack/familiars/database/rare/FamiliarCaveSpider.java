/*
 * Defines a rare cave spider familiar following the same pattern: register() posts its
 * RegisterFamiliarEvent on the mod bus, the Plaguebearer effect is queued on ModEffects, and a
 * slot 1 passive applies it with no end. The unlocking quest counts cave spider attacks on a
 * player; each attack the tracker reports as completing picks the nearest cave spider within 16
 * blocks and passes it to RitualCreationUtil's delayed transformation. A block quest counts broken
 * spawners that produce cave spiders and, after three, unlocks slot 2.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.SpawnerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.rare.PlaguebearerEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_cave_spider", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarCaveSpider {
    /**
     * Menu rendering scale and vertical offset passed to RegisterFamiliarEvent.
     */
    private static final float MENU_SCALE = 20.0F;
    private static final int MENU_Y_OFFSET = 15;

    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_cave_spider");
    private static final int ABILITY_COLOR = 0x6B8E23;

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_CAVE_SPIDER_ENTITY,
            "Vrynn the Fangbound",
            FamiliarRarity.RARE,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(
                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_cave_spider.png")
            ),
            "familiar.familiarsminecraftpack.FamiliarCaveSpider.description"
        ));
    }

    /**
     * A deferred registration, so PLAGUEBEARER.get() in plaguebearer works only after the effect
     * registry has fired.
     */
    public static final RegistryObject<MobEffect> PLAGUEBEARER = ModEffects.MOB_EFFECTS.register("plaguebearer",
        () -> new PlaguebearerEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/plaguebearer.png"), ABILITY_COLOR));

    private static final String QUEST_NAME = "venomousResilience";
    private static final int VENOMOUS_RESILIENCE_TARGET = 15;
    private static final int QUEST_COLOR = 0x556B2F;
    private static final String CUSTOM_MESSAGE = "The sting subsides. {Name} now walks the walls at your side.";
    /**
     * Search radius, in blocks, for the cave spider that will host the ritual.
     */
    private static final double SPIDER_DETECTION_RADIUS = 16.0;
    private static final String SPAWNER_HUNTER_NAME = "spawnerHunter";
    private static final int SPAWNER_HUNTER_TARGET = 3;
    private static final int SPAWNER_HUNTER_COLOR = 0x8B4513;
    private static final float SPAWNER_SOUND_VOLUME = 0.8F;
    private static final float SPAWNER_SOUND_PITCH = 0.9F;

    /**
     * Damage quest that unlocks the familiar after 15 counted cave spider attacks on the player.
     */
    @QuestCategory(value = "damageQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = VENOMOUS_RESILIENCE_TARGET)
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @SubscribeEvent
    public static void venomousResilience(LivingAttackEvent event) {
        // Counts attacks received by a player, not attacks made by one.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Only counted when the source's m_7639_ is a CaveSpider; the attacker's position is also
        // where the burst appears.
        if (event.getSource().m_7639_() instanceof CaveSpider attacker) {
            // Adds 1 toward the target of 15; only a true result leads on to the effects and the
            // ritual.
            boolean objectiveComplete = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, VENOMOUS_RESILIENCE_TARGET);

            if (objectiveComplete) {
                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    EffectCreationFactory.createParticleExplosion(serverLevel, attacker.m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123811_, 8);
                }

                // The ritual host is any cave spider within 16 blocks of the player, not
                // necessarily the attacker; with none nearby, the ritual does not start.
                List<CaveSpider> nearbySpiders = MethodCreationFactory.findNearbyEntities(player,
                    CaveSpider.class, SPIDER_DETECTION_RADIUS);
                if (!nearbySpiders.isEmpty()) {
                    // The predicate accepts every spider, so this simply takes the closest of the
                    // list.
                    CaveSpider closestSpider = MethodCreationFactory.findClosestEntity(player,
                        nearbySpiders, spider -> true);
                    if (closestSpider != null) {
                        // Passes the chosen spider with the quest name, target 15, the
                        // "RitualCaveSpider" tag, the familiar id, and the particle, sound and
                        // message for the transformation.
                        RitualCreationUtil.checkProgressAndscheduleDelayedTransformation(player, closestSpider, QUEST_NAME,
                            VENOMOUS_RESILIENCE_TARGET, "RitualCaveSpider", FAMILIAR_ID,
                            ParticleTypes.f_123811_, SoundEvents.f_12432_, CUSTOM_MESSAGE);
                    }
                }
            }
        }
    }

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityFormat(color = ABILITY_COLOR)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:plaguebearer", amplifier = 0)
    public static void plaguebearer(Player player) {
        // Slot 1 passive: Plaguebearer at amplifier 0 for Integer.MAX_VALUE ticks, once the
        // ability checks pass.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "plaguebearer")) return;
        EffectCreationFactory.applyPotionEffect(player, PLAGUEBEARER.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Block quest that unlocks slot 2 after three qualifying spawners are broken; the slot starts
     * locked.
     */
    @QuestCategory(value = "blockQuest", titleColor = SPAWNER_HUNTER_COLOR)
    @QuestProgress(targetInt = SPAWNER_HUNTER_TARGET)
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @SubscribeEvent
    public static void spawnerHunter(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // Quest checks run before the block type, so they are evaluated for every block broken by
        // any player.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SPAWNER_HUNTER_NAME)) return;

        if (!(event.getState().m_60734_() instanceof SpawnerBlock)) return;

        // The spawner's data is read from the block entity at the broken position, which must be a
        // SpawnerBlockEntity.
        BlockEntity blockEntity = player.f_19853_.m_7702_(event.getPos());
        if (!(blockEntity instanceof SpawnerBlockEntity spawnerEntity)) return;

        // Only spawners that produce cave spiders count
        Entity displayEntity = spawnerEntity.m_59801_().m_151314_(player.f_19853_);
        // The spawner's display entity, built by m_151314_ for the player's level, must be a
        // CaveSpider.
        if (!(displayEntity instanceof CaveSpider)) return;

        // Adds 1 toward the target of 3.
        boolean objectiveComplete = FamiliarDataFactory.zTRACKER_NoCompletion(player, SPAWNER_HUNTER_NAME, 1, SPAWNER_HUNTER_TARGET);

        // When the tracker returns true, particles appear at the broken block, a sound plays, and
        // the manual completion check runs even without a ServerLevel.
        if (objectiveComplete) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                Vec3 pos = Vec3.m_82512_(event.getPos());
                EffectCreationFactory.createParticleExplosion(serverLevel, pos, ParticleTypes.f_123771_, 10);
                MethodCreationFactory.playSound(player, SoundEvents.f_11887_, SPAWNER_SOUND_VOLUME, SPAWNER_SOUND_PITCH);
            }
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, SPAWNER_HUNTER_NAME, SPAWNER_HUNTER_TARGET);
        }
    }
}
