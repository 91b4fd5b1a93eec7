/*
 * Defines the Cave Spider familiar: its registration event, the Plaguebearer effect, two quests
 * and a potion ability. Cave Spider hits on a player and the breaking of Cave Spider spawners
 * arrive as Forge events and raise per-quest progress through FamiliarDataFactory. Hits also try a
 * delayed ritual transformation on the nearest Cave Spider. The ability only applies the
 * PLAGUEBEARER effect, built lazily through the shared MOB_EFFECTS register.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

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
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.PlaguebearerEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarCaveSpider {

    /**
     * Posts the registration on the mod event bus, using the same id as FAMILIAR_ID so the ritual
     * creates this familiar.
     */
    public static void register() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_cave_spider"),
            ModEntityTypes.FAMILIAR_CAVE_SPIDER_ENTITY,
            "Vrynn the Fangbound",
            FamiliarRarity.RARE,
            20f,
            15,
            "Minecraft Pack",
            List.of(
                new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_cave_spider.png")
            ),
            "familiar.minecraftfamiliarspack.FamiliarCaveSpider.description"
        ));
    }

    /**
     * The supplier builds PlaguebearerEffect only when the deferred register runs, so
     * PLAGUEBEARER.get() fails if called earlier.
     */
    public static final RegistryObject<MobEffect> PLAGUEBEARER = ModEffects.MOB_EFFECTS.register(
        "plaguebearer",
        () -> new PlaguebearerEffect(
            MobEffectCategory.BENEFICIAL,
            0x6B8E23, // Toxic spider venom green color
            new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/plaguebearer.png"),
            0x6B8E23
        )
    );

    // Quest Constants
    private static final String VENOMOUS_RESILIENCE_STRING = "Cave Spider attacks survived";
    private static final int QUEST_COLOR = 0x556B2F; // Toxic spider venom green
    /**
     * Used both as the tracker cap and as the threshold passed to the ritual check.
     */
    private static final int VENOMOUS_RESILIENCE_TARGET = 25;
    private static final String QUEST_NAME = "venomousResilience";
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_cave_spider");
    private static final String CUSTOM_MESSAGE = "The sting subsides. {Name} now walks the walls at your side.";
    private static final double SPIDER_DETECTION_RADIUS = 16.0D;
    private static final int PROGRESS_PARTICLE_COUNT = 15;
    
    // Plaguebearer Constants
    private static final String VENOMOUS_STRIKE_STRING = "Apply poison on hit + Poison Immunity";
    private static final int VENOMOUS_STRIKE_COLOR = 0x6B8E23; // Toxic spider venom green
    
    // Spawner Hunter Constants
    private static final String SPAWNER_HUNTER_STRING = "Cave Spider Spawners destroyed";
    private static final int SPAWNER_HUNTER_COLOR = 0x8B4513; // Dark wood brown
    private static final int SPAWNER_HUNTER_TARGET = 3;
    private static final String SPAWNER_HUNTER_NAME = "spawnerHunter";
    private static final int SPAWNER_PARTICLE_COUNT = 20;
    private static final float SPAWNER_SOUND_VOLUME = 0.8f;
    private static final float SPAWNER_SOUND_PITCH = 0.9f;

    /**
     * Counts Cave Spider attacks on a player. LivingAttackEvent fires when an attack is attempted,
     * so each attempt that reaches this handler counts once. The player check comes first, so
     * attacks on other entities return before any quest lookup.
     */
    @QuestCategory(value = "damageQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = VENOMOUS_RESILIENCE_TARGET, currentInt = 0, targetString = VENOMOUS_RESILIENCE_STRING)
    @SubscribeEvent
    public static void venomousResilience(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        
        Player p = (Player) event.getEntity();
        
        // Preemptive quest checks
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(p, QUEST_NAME)) {
            return;
        }
        
        // Check if attacked by cave spider
        if (!(event.getSource().m_7639_() instanceof CaveSpider)) {
            return;
        }
        
        // The instanceof check above guarantees this cast, and the attacker is kept for the glow
        // marker.
        CaveSpider attacker = (CaveSpider) event.getSource().m_7639_();
        
        // Track quest progress (No completion required due to ritual transformation)
        boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(p, QUEST_NAME, 1, VENOMOUS_RESILIENCE_TARGET);
        
        // Visual feedback on quest progress
        if (updated) {
            // Particles and glow depend on a ServerLevel; the ritual check further down runs even
            // when it is null.
            ServerLevel lvl = MethodCreationFactory.getServerLevel(p);
            if (lvl != null) {
                // Create venomous particle effect at player
                EffectCreationFactory.createParticleExplosion(lvl, p.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123811_, PROGRESS_PARTICLE_COUNT);
                // Mark the attacker with a glowing effect
                EffectCreationFactory.applyGlowingEffect(attacker, 20, 0);
            }
            
            // Check for ritual transformation on every hit
            List<CaveSpider> spiders = MethodCreationFactory.findNearbyEntities(p, CaveSpider.class, 16.0d);
            // The ritual target is the nearest Cave Spider within 16 blocks, which may not be the
            // attacker. With no spider in range, no transformation is tried on this hit.
            if (!spiders.isEmpty()) {
                CaveSpider closestSpider = MethodCreationFactory.findClosestEntity(p, spiders, s -> true);
                if (closestSpider != null) {
                    // Runs on every counted hit; the utility compares progress with 25 itself and
                    // schedules the transformation instead of running it at once.
                    RitualCreationUtil.checkProgressAndscheduleDelayedTransformation(
                        p, closestSpider, QUEST_NAME, VENOMOUS_RESILIENCE_TARGET,
                        "RitualCaveSpider", FAMILIAR_ID,
                        ParticleTypes.f_123811_, SoundEvents.f_12432_,
                        CUSTOM_MESSAGE
                    );
                }
            }
        }
    }

    /**
     * Potion-type ability: passing the ability checks re-applies PLAGUEBEARER with a duration of
     * Integer.MAX_VALUE.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:plaguebearer")
    @AbilityFormat(targetString = VENOMOUS_STRIKE_STRING, color = VENOMOUS_STRIKE_COLOR)
    public static void plaguebearer(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "plaguebearer")) {
            return;
        }
        
        // Apply with permanent duration, amplifier 0, no particles, with icon
        EffectCreationFactory.applyPotionEffect(player, PLAGUEBEARER.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Counts broken spawners whose display entity is a Cave Spider. Three breaks complete the
     * quest through the manual check, so unlike venomousResilience it needs no ritual.
     */
    @QuestCategory(value = "blockQuest", titleColor = SPAWNER_HUNTER_COLOR)
    @QuestProgress(targetInt = SPAWNER_HUNTER_TARGET, currentInt = 0, targetString = SPAWNER_HUNTER_STRING)
    @SubscribeEvent
    public static void spawnerHunter(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        
        // Quest checks run before the block tests, so a player who fails them skips the
        // block-entity lookup.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, SPAWNER_HUNTER_NAME)) {
            return;
        }
        
        // Two tests are needed: the block must be a SpawnerBlock and the block entity at that
        // position must be a SpawnerBlockEntity before its spawner data can be read.
        if (!(event.getState().m_60734_() instanceof SpawnerBlock)) return;
        
        BlockEntity blockEntity = player.f_19853_.m_7702_(event.getPos());
        if (!(blockEntity instanceof SpawnerBlockEntity)) return;
        
        SpawnerBlockEntity spawnerEntity = (SpawnerBlockEntity) blockEntity;
        // The spawner's display entity is built in the player's level; its type, not the block,
        // decides whether the break counts.
        Entity displayEntity = spawnerEntity.m_59801_().m_151314_(player.f_19853_);
        
        if (!(displayEntity instanceof CaveSpider)) return;
        
        // Adds 1 toward 3; all effects and the completion check below run only when the tracker
        // reports a change.
        boolean updated = FamiliarDataFactory.zTRACKER_NoCompletion(player, SPAWNER_HUNTER_NAME, 1, SPAWNER_HUNTER_TARGET);
        
        if (updated) {
            ServerLevel lvl = MethodCreationFactory.getServerLevel(player);
            if (lvl != null) {
                // Centres the effects on the middle of the broken block rather than on its corner.
                Vec3 pos = Vec3.m_82512_(event.getPos());
                // Burst effect at the spawner
                EffectCreationFactory.createParticleExplosion(lvl, pos, ParticleTypes.f_123771_, SPAWNER_PARTICLE_COUNT);
                // Expanding particle wave
                EffectCreationFactory.createExpandingWave(lvl, pos, ParticleTypes.f_123811_, 0.5f, 2.0f, 5, 0.1f);
                MethodCreationFactory.playSound(player, SoundEvents.f_11887_, SPAWNER_SOUND_VOLUME, SPAWNER_SOUND_PITCH);
            }
            
            // Completion is checked after each counted break, so the third break completes the
            // quest at once.
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, SPAWNER_HUNTER_NAME, SPAWNER_HUNTER_TARGET);
        }
    }

}
