/*
 * Defines an epic panda familiar with a passive potion ability, a hotkey slam, and two quests.
 * register posts the familiar's data with two textures, and two static fields register effects:
 * IRON_GUT for the passive ability and BOSS_SLAM, an empty effect that marks readiness.
 * bambooGuardian adds one point of progress per 20-tick interval while the player passes m_6144_,
 * holds bamboo and has a panda within 5 blocks, and it asks the ritual helper to transform the
 * closest panda not yet marked. forcefulImpact counts player kills made with an enchanted
 * main-hand item. bossSlam hits nearby entities and starts a cooldown, which bossSlamVisual reads
 * to show or clear the marker effect.
 */
package net.eltario.familiarsminecraftpack.familiars.database.epic;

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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.epic.IronGutEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.event.CustomDamageSourceEvents;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

/**
 * The familiarID string must name the same resource as FAMILIAR_ID.
 */
@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_panda", xpLevelCost = 50)
@Mod.EventBusSubscriber(
        modid = "familiarsminecraftpack"
)
public class FamiliarPanda {
    private static final float MENU_SCALE = 30f;
    private static final int MENU_Y_OFFSET = 40;
    /**
     * Used for registration and passed to the ritual helper.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_panda");

    public static void register()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Two textures are listed: the pack's own and a vanilla panda texture.
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_PANDA_ENTITY,
                "Bamboss, The Black & White Brawler",
                FamiliarRarity.EPIC,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(
                        new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_panda.png"),
                        new ResourceLocation("minecraft", "textures/entity/panda/brown_panda.png")
                ),
                "familiar.familiarsminecraftpack.FamiliarPanda.description"
        ));
    }

    private static final int IRON_GUT_COLOR = 0x228B22;
    private static final int BOSS_SLAM_COLOR = 0x8B4513;
    /**
     * The path "iron_gut" matches ironGut's potionEffect; the supplier delays construction until
     * registration.
     */
    public static final RegistryObject<MobEffect> IRON_GUT = ModEffects.MOB_EFFECTS.register(
            "iron_gut",
            () -> new IronGutEffect(
                    MobEffectCategory.BENEFICIAL,
                    IRON_GUT_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/iron_gut.png"),
                    IRON_GUT_COLOR
            )
    );

    /**
     * BaseEmptyEffect serves as a visible marker that bossSlamVisual adds and removes. Its path
     * must match that method's potionEffect string.
     */
    public static final RegistryObject<MobEffect> BOSS_SLAM = ModEffects.MOB_EFFECTS.register(
            "boss_slam",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    BOSS_SLAM_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/boss_slam.png"),
                    BOSS_SLAM_COLOR
            )
    );

    private static final String BAMBOO_GUARDIAN_NAME = "bambooGuardian";
    /**
     * One point is added per qualifying 20-tick interval, so 30 points means at least 30 such
     * intervals, about 30 seconds of play.
     */
    private static final int BAMBOO_GUARDIAN_TARGET = 30;
    private static final int BAMBOO_GUARDIAN_COLOR = 0x8B4513;
    private static final double DETECTION_RADIUS = 5.0;
    private static final String CUSTOM_MESSAGE = "{Name} acknowledges your peaceful patience!";
    private static final int QUEST_PARTICLE_COUNT = 8;
    private static final int EFFECT_AMPLIFIER = 0;
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 50)
    @QuestCategory(value = "timedQuest", titleColor = BAMBOO_GUARDIAN_COLOR)
    @QuestProgress(targetInt = BAMBOO_GUARDIAN_TARGET)
    @SubscribeEvent
    public static void bambooGuardian(final TickEvent.PlayerTickEvent playerTickEvent)
    {
        Player player = playerTickEvent.player;

        // A false result from the pre-check skips the whole quest for this tick.
        if(!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, BAMBOO_GUARDIAN_NAME, playerTickEvent)) {
            return;
        }

        // Ordered before the player and world checks, so those run at most once per interval.
        if(!MethodCreationFactory.processTickEveryInterval(playerTickEvent, 20)) {
            return;
        }

        // Progress only counts while m_6144_ is true for the player.
        if(!player.m_6144_()) {
            return;
        }

        // isHoldingBamboo accepts the item in either hand.
        if(!isHoldingBamboo(player)) {
            return;
        }

        List<Panda> nearbyPandas = MethodCreationFactory.findNearbyEntities(player, Panda.class, DETECTION_RADIUS);

        if(nearbyPandas.isEmpty()) {
            return;
        }

        // Adds a fixed 1 rather than the panda count, so several pandas do not speed up the quest.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                BAMBOO_GUARDIAN_NAME,
                1,
                BAMBOO_GUARDIAN_TARGET
        );

        if(progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if(level != null) {
                // The predicate accepts every panda, so this only picks the nearest one for the
                // particle burst.
                Panda closestPanda = MethodCreationFactory.findClosestEntity(player, nearbyPandas, p -> true);
                if(closestPanda != null) {
                    EffectCreationFactory.createParticleExplosion(
                            level,
                            closestPanda.m_20182_().m_82520_(0.0, 1.0, 0.0),
                            ParticleTypes.f_123748_,
                            QUEST_PARTICLE_COUNT
                    );
                }
            }
        }

        // Called on every interval that passes the earlier checks, even when progress did not
        // change. The filter passes a panda only when m_128441_ on its persistent data is false
        // for "RitualEntity", so a panda already marked is not chosen again.
        RitualCreationUtil.checkProgressAndTransformClosestEntity(
                player,
                BAMBOO_GUARDIAN_NAME,
                BAMBOO_GUARDIAN_TARGET,
                nearbyPandas,
                p -> !p.getPersistentData().m_128441_("RitualEntity"),
                "RitualPanda",
                FAMILIAR_ID,
                ParticleTypes.f_123748_,
                SoundEvents.f_12181_,
                CUSTOM_MESSAGE
        );
    }

    /**
     * Compares the item of the m_21205_ stack and of the m_21206_ stack against Items.f_41911_; a
     * match in either one returns true.
     */
    private static boolean isHoldingBamboo(Player player) {
        return player.m_21205_().m_41720_() == Items.f_41911_ ||
               player.m_21206_().m_41720_() == Items.f_41911_;
    }
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:iron_gut", amplifier = EFFECT_AMPLIFIER)
    @AbilityFormat(color = IRON_GUT_COLOR)
    public static void ironGut(final Player player) {
        // Uses the pre-check key "ironGut", then applies the effect at amplifier 0 with duration
        // Integer.MAX_VALUE.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "ironGut")) {
            return;
        }

        EffectCreationFactory.applyPotionEffect(
                player,
                IRON_GUT.get(),
                Integer.MAX_VALUE,
                EFFECT_AMPLIFIER,
                false,
                true
        );
    }

    private static final String FORCEFUL_IMPACT_NAME = "forcefulImpact";
    /**
     * Each qualifying kill adds 1, so 30 such kills finish the quest.
     */
    private static final int FORCEFUL_IMPACT_TARGET = 30;
    private static final int FORCEFUL_IMPACT_COLOR = 0x8B4513;
    private static final int KILL_PARTICLE_COUNT = 6;
    @FamiliarsDefinition(questUnlocksSlot = 2,
            xpLevelCost = 30,
            slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = FORCEFUL_IMPACT_COLOR)
    @QuestProgress(targetInt = FORCEFUL_IMPACT_TARGET)
    @SubscribeEvent
    public static void forcefulImpact(final LivingDeathEvent livingDeathEvent)
    {
        // The pattern binds player only when the source's m_7639_ result is a Player; null fails
        // instanceof, so kills without an attacker return here.
        if(!(livingDeathEvent.getSource().m_7639_() instanceof Player player)) {
            return;
        }

        // The two-argument pre-check, since there is no tick event to pass here.
        if(!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, FORCEFUL_IMPACT_NAME)) {
            return;
        }

        ItemStack heldItem = player.m_21205_();
        // EnchantmentHelper returns the enchantment level, and only a level above zero on the
        // main-hand item counts.
        boolean hasKnockback = EnchantmentHelper.m_44843_(Enchantments.f_44980_, heldItem) > 0;

        if(!hasKnockback) {
            return;
        }

        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player,
                FORCEFUL_IMPACT_NAME,
                1,
                FORCEFUL_IMPACT_TARGET
        );

        if(progressUpdated) {
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            if(level != null) {
                EffectCreationFactory.createParticleExplosion(
                        level,
                        livingDeathEvent.getEntityLiving().m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123797_,
                        KILL_PARTICLE_COUNT
                );
            }

            // This quest has no ritual step, so completion is checked directly, and only after
            // progress has changed.
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, FORCEFUL_IMPACT_NAME, FORCEFUL_IMPACT_TARGET);
        }
    }

    private static final int BOSS_SLAM_COOLDOWN_SECONDS = 10;
    /**
     * 10 seconds times 20 ticks gives 200 ticks. The same value feeds the hotkey annotation and
     * setCooldown, so the two stay consistent.
     */
    private static final int BOSS_SLAM_COOLDOWN = BOSS_SLAM_COOLDOWN_SECONDS * 20;
    private static final double SLAM_RADIUS = 3.0;
    private static final float SLAM_DAMAGE = 5.0F;
    private static final double KNOCKUP_STRENGTH = 1.0;
    private static final float SLAM_SOUND_VOLUME = 1.5F;
    private static final float SLAM_SOUND_PITCH = 0.8F;
    private static final int SLAM_PARTICLE_COUNT = 25;
    private static final int CRACK_EFFECT_RADIUS = 5;
    private static final int CRACK_EFFECT_HEIGHT = 4;

    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(
            value = "hotkey",
            cooldown = BOSS_SLAM_COOLDOWN
    )
    @LinkedAbilities(primed = "bossSlamVisual")
    @AbilityFormat(color = BOSS_SLAM_COLOR)
    public static void bossSlam(final Player player) {
        // Shares the "bossSlam" key with bossSlamVisual, so both pass or fail the pre-check
        // together.
        if(!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "bossSlam")) {
            return;
        }

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Every later step needs the server world, so nothing happens when it is absent.
        if (serverLevel == null) {return;}

        // center is derived from the player's block position and used as the anchor for the crack
        // effect.
        BlockPos center = player.m_142538_().m_7495_();

        EffectCreationFactory.createGroundSlamEffect(player, 3, 3, SLAM_PARTICLE_COUNT);
        EffectCreationFactory.createBlockBreakEffect(player, center, CRACK_EFFECT_RADIUS, CRACK_EFFECT_HEIGHT, 5);

        EffectCreationFactory.createExpandingWaveEffect(serverLevel, player.m_20182_().m_82520_(0.0, 0.1, 0.0), ParticleTypes.f_123759_, 3.0f, 3, 0.1, 0.5f, 0.1f);

        MethodCreationFactory.playSound(player, SoundEvents.f_11913_, SLAM_SOUND_VOLUME, SLAM_SOUND_PITCH);

        // The hit box comes from the player's block position, expanded with SLAM_RADIUS through
        // m_82400_.
        AABB area = new AABB(player.m_142538_()).m_82400_(SLAM_RADIUS);

        // The filter drops the caster and any entity for which m_5833_ is true.
        List<LivingEntity> targets = serverLevel.m_6443_(LivingEntity.class, area,
            entity -> entity != player && !entity.m_5833_());

        for (LivingEntity target : targets) {
            // Each target takes 5 damage from a custom source that names the player, then gets the
            // knock-up and an 8-particle burst.
            target.m_6469_(new CustomDamageSourceEvents.DamageSourceBossSlam(player), SLAM_DAMAGE);
            applyKnockUpEffect(target);
            EffectCreationFactory.createParticleExplosion(serverLevel, target.m_20182_(), ParticleTypes.f_123797_, 8);
        }

        // The cooldown is set after the hits and even when nothing was hit. Its "bossSlam" key is
        // the one bossSlamVisual polls.
        CooldownFactory.setCooldown(player, "bossSlam", BOSS_SLAM_COOLDOWN);
    }

    private static void applyKnockUpEffect(LivingEntity target) {
        // A null target is ignored.
        if (target == null) {return;}

        // Gives a horizontal drift between -0.1 and 0.1; for example, Math.random() = 0.75 yields
        // (0.25) × 0.2 = 0.05.
        double randX = (Math.random() - 0.5) * 0.2;
        double randZ = (Math.random() - 0.5) * 0.2;
        // The vertical component is always KNOCKUP_STRENGTH, so only the sideways part varies
        // between targets.
        target.m_20334_(randX, KNOCKUP_STRENGTH, randZ);
        // Mark the velocity change so it is synced to the client
        target.f_19864_ = true;
        target.f_19812_ = true;
        target.f_19789_ = 0.0F;
    }

    /**
     * The ticking potion ability that bossSlam names as primed. It keeps the BOSS_SLAM marker
     * present only while the slam is off cooldown.
     */
    @AbilityCategory(
            value = "potion",
            potionEffect = "familiarsminecraftpack:boss_slam",
            ticking = true
    )
    public static void bossSlamVisual(final Player player) {
        if(!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "bossSlam")) {
            return;
        }

        // Runs the state check only when shouldProcessTick accepts this tick, with interval 5,
        // instead of on every tick.
        if(!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "bossSlam");
        boolean hasEffect = player.m_21023_(BOSS_SLAM.get());

        // Adds the marker only when the slam is ready and the marker is missing. Removes it only
        // while both are true. The other two combinations change nothing, so the effect is not
        // reapplied each pass.
        if(!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(
                    player,
                    BOSS_SLAM.get(),
                    Integer.MAX_VALUE,
                    EFFECT_AMPLIFIER,
                    false,
                    true
            );

        } else if(isOnCooldown && hasEffect) {
            player.m_21195_(BOSS_SLAM.get());

        }
    }
}
