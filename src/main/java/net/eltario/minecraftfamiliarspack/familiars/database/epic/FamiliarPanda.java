/*
 * Defines the epic panda familiar: it registers the familiar, tracks two quests, and provides two
 * abilities. register() posts the familiar's registration event and then hands this class to the
 * metadata registration, which reads the quest and ability annotations below. The quest handlers
 * count qualifying events per player through FamiliarDataFactory, and the timed quest starts a
 * ritual on the nearest panda once its target is reached. Each ability pairs an action with a
 * linked "primed" method that keeps a long-lasting status effect on the player, and the slam's
 * cooldown decides whether that effect shows.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.IEventBus;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.epic.IronGutEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.event.CustomDamageSourceEvents;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarPanda {

    // Custom mob effects for panda abilities
    public static final RegistryObject<MobEffect> IRON_GUT = ModEffects.MOB_EFFECTS.register("iron_gut",
        () -> new IronGutEffect(MobEffectCategory.BENEFICIAL, 0x228B22, 0x228B22));
    /**
     * The boss slam effect only marks that the slam is ready. bossSlamVisual adds it when the
     * cooldown is over and removes it while the cooldown runs.
     */
    public static final RegistryObject<MobEffect> BOSS_SLAM = ModEffects.MOB_EFFECTS.register("boss_slam",
        () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x8B4513, new ResourceLocation("minecraftfamiliarspack","textures/mob_effect/boss_slam.png"), 0x8B4513));

    /**
     * Posts the registration event first, then registers the annotation metadata. The
     * ResourceLocation used here must match FAMILIAR_ID, because the quests report progress and
     * rituals under that id.
     */
    public static void register() {
        // Registration goes to the mod event bus, not the Forge bus that delivers the tick, death
        // and item-use events handled below.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_panda"),
                ModEntityTypes.FAMILIAR_PANDA_ENTITY, // Familiar Entity Type
                "Bamboss, The Black & White Brawler", // Familiar name
                FamiliarRarity.EPIC, // Familiar's rarity
                30.0F, // Texture scale
                40, // Model scale
                "Minecraft Pack", // Familiar group
                List.of( // Texture to display in the inventory
                        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/epic/familiar_panda.png"),
                        new ResourceLocation("minecraft","textures/entity/panda/brown_panda.png")
                ),
                "familiar.minecraftfamiliarspack.FamiliarPanda.description")
        );


        // Registers quest and ability metadata of this class
        FamiliarMetadataRegistration.registerBothTypes(FamiliarPanda.class);
    }

    // ===== QUEST SYSTEM VARIABLES =====
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_panda");

    // ===== QUEST FIELDS =====
    private static final double DETECTION_RADIUS = 5.0;
    /**
     * Passed unchanged to the ritual helper when the timed quest completes. The {Name} token is
     * left in place for that helper.
     */
    private static final String CUSTOM_MESSAGE = "{Name} acknowledges your peaceful patience!";
    private static final int QUEST_PARTICLE_COUNT = 8;
    private static final float QUEST_SOUND_VOLUME = 1.0F;
    private static final float QUEST_SOUND_PITCH = 1.0F;
    private static final int COMPLETION_PARTICLE_COUNT = 15;

    // ===== BAMBOO GUARDIAN QUEST FIELDS =====
    private static final String BAMBOO_GUARDIAN_STRING = "seconds spent meditating with a panda";
    /**
     * Quest and ability values are compile-time constants because the annotations on the handlers
     * take them as arguments, and annotation values must be constants.
     */
    private static final int BAMBOO_GUARDIAN_COLOR = 0x8B4513;
    /**
     * At one progress point per qualifying second, a target of 30 means 30 counted seconds.
     */
    private static final int BAMBOO_GUARDIAN_TARGET = 30;
    private static final String BAMBOO_GUARDIAN_NAME = "bambooGuardian";

    // ===== FORCEFUL IMPACT QUEST FIELDS =====
    private static final String FORCEFUL_IMPACT_STRING = "Enemies killed with knockback enchanted weapons";
    private static final int FORCEFUL_IMPACT_COLOR = 0x8B4513;
    private static final int FORCEFUL_IMPACT_TARGET = 30;
    private static final String FORCEFUL_IMPACT_NAME = "forcefulImpact";
    private static final int KILL_PARTICLE_COUNT = 6;

    // ===== IRON GUT ABILITY FIELDS =====
    private static final String IRON_GUT_STRING = "Iron Gut";
    private static final int IRON_GUT_COLOR = 0x228B22;
    private static final int EFFECT_DURATION = Integer.MAX_VALUE;
    private static final int EFFECT_AMPLIFIER = 0;
    private static final int TRIGGER_PARTICLE_COUNT = 12;
    private static final float TRIGGER_SOUND_VOLUME = 0.8F;
    private static final float TRIGGER_SOUND_PITCH = 1.0F;

    // ===== BOSS SLAM ABILITY FIELDS =====
    private static final String BOSS_SLAM_STRING = "Boss Slam";
    private static final int BOSS_SLAM_COLOR = 0x8B4513;
    private static final int BOSS_SLAM_COOLDOWN_SECONDS = 10;
    /**
     * Cooldowns are counted in ticks at 20 per second, so 10 seconds gives 200 ticks. The same
     * value goes into the hotkey annotation and into CooldownFactory.setCooldown.
     */
    private static final int BOSS_SLAM_COOLDOWN = BOSS_SLAM_COOLDOWN_SECONDS * 20;
    /**
     * Used as a double for the entity search box and cast to int for the ground slam effect, so
     * the 3.0 becomes 3 there.
     */
    private static final double SLAM_RADIUS = 3.0;
    private static final float SLAM_DAMAGE = 5.0F;
    private static final double KNOCKUP_STRENGTH = 1.0;
    private static final float SLAM_SOUND_VOLUME = 1.5F;
    private static final float SLAM_SOUND_PITCH = 0.8F;
    private static final int SLAM_PARTICLE_COUNT = 25;
    private static final int CRACK_EFFECT_RADIUS = 5;
    private static final int CRACK_EFFECT_HEIGHT = 4;

    // ===== QUEST METHODS =====

    @QuestCategory(value = "timedQuest", titleColor = BAMBOO_GUARDIAN_COLOR)
    @QuestProgress(
            targetInt = BAMBOO_GUARDIAN_TARGET,
            currentInt = 0,
            targetString = BAMBOO_GUARDIAN_STRING
    )
    @SubscribeEvent
    public static void bambooGuardian(TickEvent.PlayerTickEvent event) {
        Player player = event.player;

        // The tick variant of the preemptive check also receives the event, while the death-event
        // quest calls it with only the player and quest name.
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, BAMBOO_GUARDIAN_NAME, event)) {
            return;
        }
        // The remaining work runs once every 20 ticks, so each increment below stands for about
        // one second.
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) { // Check once per second
            return;
        }

        // Failing this player check is the only path that resets progress. Not holding the item or
        // having no panda nearby just skips the second. For example, 12 counted seconds followed
        // by 5 seconds without the item still leave 12.
        if (!player.m_6144_()) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, BAMBOO_GUARDIAN_NAME, FAMILIAR_ID);
            return;
        }

        if (!isHoldingBamboo(player)) {
            return;
        }

        // The search uses DETECTION_RADIUS, 5 blocks, around the player.
        List<Panda> nearbyPandas = MethodCreationFactory.findNearbyEntities(player, Panda.class, DETECTION_RADIUS);
        if (nearbyPandas.isEmpty()) {
            return;
        }

        // Adds one point, capped at the target of 30. The returned flag controls only the feedback
        // effects; the completion check below reads stored progress whether or not this call
        // updated anything.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, BAMBOO_GUARDIAN_NAME, 1, BAMBOO_GUARDIAN_TARGET);

        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // The predicate accepts every panda in the list, so the choice depends only on
                // distance.
                Panda closestPanda = MethodCreationFactory.findClosestEntity(player, nearbyPandas, panda -> true);
                if (closestPanda != null) {
                    // The glow lasts 20 ticks, the same as the check interval, so a panda stays
                    // highlighted while the player keeps meditating.
                    EffectCreationFactory.applyGlowingEffect(closestPanda, 20, 0); // Highlight the panda for 1 second
                    EffectCreationFactory.createParticleExplosion(
                            level,
                            closestPanda.m_20182_().m_82520_(0, 1, 0),
                            ParticleTypes.f_123748_,
                            QUEST_PARTICLE_COUNT
                    );
                    MethodCreationFactory.playSound(player, SoundEvents.f_11871_, 0.3f, 1.0f);
                }
            }
        }

        // Uses the highest recorded progress rather than the result of the update above. Once it
        // reaches 30, every later qualifying second repeats the burst and the ritual call until
        // the ritual helper changes the quest state.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, BAMBOO_GUARDIAN_NAME);
        if (currentProgress >= BAMBOO_GUARDIAN_TARGET) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        player.m_20182_().m_82520_(0, 1, 0),
                        ParticleTypes.f_123750_,
                        COMPLETION_PARTICLE_COUNT
                );
            }

            // Searches the same nearby list again, because the earlier lookup is made only when
            // progress was updated and a server level exists.
            Panda closestPanda = MethodCreationFactory.findClosestEntity(player, nearbyPandas, panda -> true);
            if (closestPanda != null) {
                // The completion check, the entity transformation and the message are left to
                // RitualCreationUtil, which receives the quest name, target and familiar id so it
                // can check progress itself.
                RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                        player,
                        closestPanda,
                        BAMBOO_GUARDIAN_NAME,
                        BAMBOO_GUARDIAN_TARGET,
                        "RitualPanda", // Ritual action ID
                        FAMILIAR_ID,
                        ParticleTypes.f_123748_,
                        SoundEvents.f_12181_,
                        CUSTOM_MESSAGE
                );
            }
        }
    }

    /**
     * Checks the item of both held stacks against the same item, so either hand counts.
     */
    private static boolean isHoldingBamboo(Player player) {
        return player.m_21205_().m_41720_() == Items.f_41911_ || player.m_21206_().m_41720_() == Items.f_41911_;
    }

    @QuestCategory(value = "killQuest", titleColor = FORCEFUL_IMPACT_COLOR)
    @QuestProgress(
            targetInt = FORCEFUL_IMPACT_TARGET,
            currentInt = 0,
            targetString = FORCEFUL_IMPACT_STRING
    )
    @SubscribeEvent
    public static void forcefulImpact(LivingDeathEvent event) {
        // Only deaths whose source yields a Player count, and the pattern binds that player for
        // the checks below.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }

        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, FORCEFUL_IMPACT_NAME)) {
            return;
        }

        // The stack inspected is the one the player holds when the death event fires, which need
        // not be the item that dealt the killing blow.
        ItemStack heldItem = player.m_21205_();
        // Check if the held item has knockback enchantment
        boolean hasKnockback = EnchantmentHelper.m_44843_(Enchantments.f_44980_, heldItem) > 0;
        // Any enchantment level above zero counts, so level 1 and level 2 each add the same single
        // point.
        if (!hasKnockback) {
            return;
        }

        // Each qualifying kill adds one point, capped at 30. This quest triggers no ritual, so
        // reaching the target shows nothing beyond what the tracker does.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, FORCEFUL_IMPACT_NAME, 1, FORCEFUL_IMPACT_TARGET);
        if (progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if (level != null) {
                // The particles appear at the dead entity, half a block above its position, not at
                // the player.
                EffectCreationFactory.createParticleExplosion(
                        level,
                        event.getEntityLiving().m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123797_,
                        KILL_PARTICLE_COUNT
                );
                MethodCreationFactory.playSound(player, SoundEvents.f_12314_, 0.7f, 1.2f);
            }
        }
    }

    // ===== IRON GUT ABILITY =====

    @AbilityCategory(value = "custom")
    @LinkedAbilities(primed = "ironGutVisual")
    @AbilityFormat(
            targetString = IRON_GUT_STRING,
            color = IRON_GUT_COLOR
    )
    @SubscribeEvent
    public static void ironGut(LivingEntityUseItemEvent.Finish event) {
        // Item use by entities other than players is ignored.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // Both ironGut and ironGutVisual check under the ability name "ironGut", so one permission
        // covers the pair.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironGut")) {
            return;
        }

        // Check for any edible item when it's consumed
        ItemStack consumedItem = event.getItem();
        // The test is made on the item type of the finished stack, so any consumed stack whose
        // item passes it triggers the ability.
        if (!consumedItem.m_41720_().m_41472_()) {
            return;
        }

        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) {
            return;
        }

        // Applies the effect for 600 ticks. While the primed ironGutVisual runs, it replaces a
        // missing effect with one lasting Integer.MAX_VALUE ticks, so this timed application
        // matters mainly when the effect is absent.
        EffectCreationFactory.applyPotionEffect(player, IRON_GUT.get(), 600, EFFECT_AMPLIFIER, false, true); // Apply for 30 seconds
        EffectCreationFactory.createParticleRing(
                level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123748_,
                1.0f,
                8,
                0.2f
        );
        // The sound is played after the effect and ring, only on the server path that passed the
        // level check.
        MethodCreationFactory.playSound(player, SoundEvents.f_12321_, 0.8f, 1.0f);
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:iron_gut", ticking = true)
    public static void ironGutVisual(Player player) {
        // Called as a ticking potion ability from the annotation metadata, not through a Forge
        // subscription.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironGut")) {
            return;
        }

        // Throttled to every 5 ticks, so a removed effect can stay missing for up to 5 ticks
        // before it is restored.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) { // Check every 5 ticks
            return;
        }

        boolean hasEffect = player.m_21023_(IRON_GUT.get());

        // Apply infinite duration if it doesn't have it
        if (!hasEffect) {
            // The effect is only added when missing and never removed here, so the effect's own
            // presence decides when this runs.
            EffectCreationFactory.applyPotionEffect(player, IRON_GUT.get(), Integer.MAX_VALUE, EFFECT_AMPLIFIER, false, true);
        }
    }

    // ===== BOSS SLAM ABILITY =====

    @AbilityCategory(value = "hotkey", cooldown = BOSS_SLAM_COOLDOWN)
    @LinkedAbilities(primed = "bossSlamVisual")
    @AbilityFormat(
            targetString = BOSS_SLAM_STRING,
            color = BOSS_SLAM_COLOR
    )
    public static void bossSlam(Player player) {
        // An early return here or at the level check leaves the cooldown unset, so a failed
        // activation costs nothing.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "bossSlam")) {
            return;
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel == null) {
            return;
        }

        // This position drives only the crater effect. The entity search below builds its box from
        // the player's own block position.
        BlockPos center = player.m_142538_().m_7495_();

        // Create the main slam effects
        EffectCreationFactory.createGroundSlamEffect(player, (int)SLAM_RADIUS, 3, SLAM_PARTICLE_COUNT);

        // Create crater effect below the player
        EffectCreationFactory.createBlockBreakEffect(player, center, CRACK_EFFECT_RADIUS, CRACK_EFFECT_HEIGHT, 5);

        // Add expanding wave effect
        EffectCreationFactory.createExpandingWave(
                serverLevel,
                player.m_20182_().m_82520_(0, 0.1, 0),
                ParticleTypes.f_123813_,
                0.5f,
                (float)SLAM_RADIUS,
                15,
                0.1f
        );

        // Play slam sound
        MethodCreationFactory.playSound(player, SoundEvents.f_11913_, SLAM_SOUND_VOLUME, SLAM_SOUND_PITCH);

        // Find entities in radius and apply effects
        AABB area = new AABB(player.m_142538_()).m_82400_(SLAM_RADIUS);
        // The box starts as the single block at the player's position and grows by SLAM_RADIUS on
        // each side, so it spans 7 blocks per axis. The filter excludes the user and any entity
        // that fails the second check.
        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, area,
                entity -> entity != player && !entity.m_5833_()
        );

        // Each target takes 5 damage from the slam damage source, is launched, and gets its own
        // burst of 8 particles. An empty list still starts the cooldown.
        for (LivingEntity target : targets) {
            target.m_6469_(new CustomDamageSourceEvents.DamageSourceBossSlam(player), SLAM_DAMAGE);
            applyKnockUpEffect(target);
            EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    target.m_20182_(),
                    ParticleTypes.f_123797_,
                    8
            );
        }
        // Set last, after every effect, so the 200-tick cooldown starts only when the slam has
        // actually run. bossSlamVisual then sees the cooldown and removes the ready effect.
        CooldownFactory.setCooldown(player, "bossSlam", BOSS_SLAM_COOLDOWN);
    }

    /**
     * Replaces the target's velocity rather than adding to it, so any current motion is discarded.
     */
    private static void applyKnockUpEffect(LivingEntity target) {
        // The null guard only matters for direct callers; the target list in bossSlam does not
        // yield null entries.
        if (target == null) return;

        // Math.random() is in [0, 1), so each horizontal part falls in [-0.1, 0.1). A roll of 0.75
        // gives 0.05.
        double randX = (Math.random() - 0.5) * 0.2;
        double randZ = (Math.random() - 0.5) * 0.2;
        // The vertical part is always KNOCKUP_STRENGTH, 1.0, and only the horizontal drift is
        // random.
        target.m_20256_(new Vec3(randX, KNOCKUP_STRENGTH, randZ));
        // After the velocity is set, two flags on the entity are switched on and a third field is
        // set to zero.
        target.f_19864_ = true;
        target.f_19812_ = true;
        target.f_19789_ = 0;
    }

    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:boss_slam", ticking = true)
    public static void bossSlamVisual(Player player) {
        // Shares the "bossSlam" ability check with bossSlam itself.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "bossSlam")) {
            return;
        }

        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }

        // Both states are read once per 5-tick pass, so the effect can lag the cooldown by up to 5
        // ticks.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "bossSlam");
        boolean hasEffect = player.m_21023_(BOSS_SLAM.get());

        // Two cases change the effect. Ready with no effect adds an effect lasting
        // Integer.MAX_VALUE ticks, and on cooldown with the effect removes it. Ready with the
        // effect, or on cooldown without it, is already correct and left as is.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, BOSS_SLAM.get(), Integer.MAX_VALUE, 0,false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(BOSS_SLAM.get());
        }
    }
}
