/*
 * Defines a rare blaze familiar and its abilities as static members driven by Forge events.
 * register() posts its RegisterFamiliarEvent on the mod bus, and two mob effects are queued on the
 * shared ModEffects register. Player kills of blazes advance the unlocking quest; once progress
 * reaches 10, a new blaze is spawned at the kill and passed to RitualCreationUtil to become the
 * familiar. Hurting targets that pass the m_6060_ check advances a second quest tied to slot 2,
 * whose hotkey ability fires a fan of small fireballs. Each fireball carries a persistent-data tag
 * that a separate hurt handler looks for to add damage and an explosion, while a ticking method
 * keeps the artillery effect icon in step with the cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.rare;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.rare.InfernalWardEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarEventHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_blaze", xpLevelCost = 40)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarBlaze {
    /**
     * Menu rendering scale and vertical offset, both handed to RegisterFamiliarEvent in
     * register().
     */
    private static final float MENU_SCALE = 24.0F;
    private static final int MENU_Y_OFFSET = 60;

    /**
     * The same id is used for registration and as the ritual's transformation target in
     * blazeHunter, so the two stay tied together.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_blaze");
    private static final int ABILITY_COLOR = 0xFF4500;

    /**
     * Builds one RegisterFamiliarEvent from the id, entity type, display name, rarity, menu
     * layout, pack name, a single texture and a translation key, and posts it on the mod event bus
     * taken from the FML loading context.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_BLAZE_ENTITY,
            "Solcarus Emberlord",
            FamiliarRarity.RARE,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(
                new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_blaze.png")
            ),
            "familiar.familiarsminecraftpack.FamiliarBlaze.description"
        ));
    }

    /**
     * The supplier runs only when the deferred register fires, so INFERNAL_WARD.get() is valid
     * only after registration; infernalWard depends on that.
     */
    public static final RegistryObject<MobEffect> INFERNAL_WARD = ModEffects.MOB_EFFECTS.register("infernal_ward",
        () -> new InfernalWardEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/infernal_ward.png"), ABILITY_COLOR));

    /**
     * An otherwise empty effect whose icon signals that Infernal Artillery is ready;
     * infernalArtilleryVisual adds and removes it.
     */
    public static final RegistryObject<MobEffect> INFERNAL_ARTILLERY = ModEffects.MOB_EFFECTS.register("infernal_artillery",
        () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
            new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/infernal_artillery.png"), ABILITY_COLOR));

    private static final String QUEST_NAME = "blazeHunter";
    private static final int BLAZE_HUNTER_TARGET = 10;
    private static final int QUEST_COLOR = 0xFF4500;
    private static final String CUSTOM_MESSAGE = "The flames bow to you. {Name} blazes into your command.";
    private static final int RITUAL_PARTICLE_COUNT = 25;
    private static final float RITUAL_SOUND_VOLUME = 1.0F;
    private static final float RITUAL_SOUND_PITCH = 0.8F;
    private static final String EMBER_COMMUNION_NAME = "emberCommunion";
    private static final int EMBER_COMMUNION_TARGET = 30;
    private static final int EMBER_COMMUNION_COLOR = 0xFF6347;
    private static final int CHECK_INTERVAL = 20;
    private static final double BLAZE_DETECTION_RADIUS = 8.0;
    private static final int INFERNAL_ARTILLERY_COOLDOWN = 60;
    /**
     * Radians of horizontal rotation per step of the fan; with three fireballs the angles are
     * -0.2, 0 and 0.2.
     */
    private static final double SPREAD_ANGLE = 0.2;
    private static final double FIREBALL_VELOCITY_SCALE = 0.1;
    /**
     * Fraction of the m_20192_ value added to the player's y, so shots start below the full eye
     * height.
     */
    private static final double EYE_HEIGHT_SCALE = 0.8;
    private static final int FIREBALL_COUNT = 3;
    private static final float SHOOT_SOUND_VOLUME = 1.0F;
    private static final float SHOOT_SOUND_PITCH = 0.8F;

    /**
     * Kill quest that unlocks the familiar itself after BLAZE_HUNTER_TARGET counted blaze kills.
     */
    @QuestCategory(value = "killQuest", titleColor = ABILITY_COLOR)
    @QuestProgress(targetInt = BLAZE_HUNTER_TARGET)
    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 40)
    @SubscribeEvent
    public static void blazeHunter(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Blaze)) return;

        // Only kills whose source resolves through m_7639_ to a Player are counted, and that
        // player is the one progress is recorded for.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) return;

        // Adds 1 toward the target of 10; a true result only triggers the small burst at the dead
        // blaze.
        boolean objectiveComplete = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, BLAZE_HUNTER_TARGET);

        if (objectiveComplete) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, event.getEntity().m_20182_().m_82520_(0.0, 0.5, 0.0),
                    ParticleTypes.f_123744_, 6);
            }
        }

        // The ritual check reads the highest recorded progress separately instead of using the
        // tracker's result.
        int highestProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (highestProgress >= BLAZE_HUNTER_TARGET) {
            // Spawn a fresh blaze at the kill site to host the ritual transformation
            Blaze ritualBlaze = EntityType.f_20551_.m_20615_(player.f_19853_);
            // Without a created blaze instance, the ritual is skipped for this kill.
            if (ritualBlaze != null) {
                Vec3 entityPos = event.getEntity().m_20182_();
                // Places the ritual blaze exactly where the killed blaze was before adding it to
                // the player's level.
                ritualBlaze.m_6034_(entityPos.f_82479_, entityPos.f_82480_, entityPos.f_82481_);
                player.f_19853_.m_7967_(ritualBlaze);

                ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                if (serverLevel != null) {
                    // A burst one block above the new blaze, an expanding wave half a block above
                    // it, and a sound form the ritual display, all server side only.
                    EffectCreationFactory.createParticleExplosion(serverLevel, ritualBlaze.m_20182_().m_82520_(0.0, 1.0, 0.0),
                        ParticleTypes.f_123744_, RITUAL_PARTICLE_COUNT);
                    EffectCreationFactory.createExpandingWave(serverLevel, ritualBlaze.m_20182_().m_82520_(0.0, 0.5, 0.0),
                        ParticleTypes.f_123756_, 0.5F, 3.0F, 8, 0.2F);
                    serverLevel.m_6263_(null, ritualBlaze.m_20185_(), ritualBlaze.m_20186_(), ritualBlaze.m_20189_(),
                        SoundEvents.f_11705_, SoundSource.HOSTILE, RITUAL_SOUND_VOLUME, RITUAL_SOUND_PITCH);
                }

                // Hands the new blaze to the ritual helper with the quest name, target 10, the
                // "RitualBlaze" tag, the familiar id, and the particle, sound and message for the
                // transformation.
                RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualBlaze, QUEST_NAME,
                    BLAZE_HUNTER_TARGET, "RitualBlaze", FAMILIAR_ID,
                    ParticleTypes.f_123744_, SoundEvents.f_11701_, CUSTOM_MESSAGE);
            }
        }
    }

    /**
     * Passive slot 1 ability: applies Infernal Ward at amplifier 0 for Integer.MAX_VALUE ticks,
     * but only after the shared ability checks pass.
     */
    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityFormat(color = ABILITY_COLOR)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:infernal_ward", amplifier = 0)
    public static void infernalWard(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "infernalWard")) return;
        EffectCreationFactory.applyPotionEffect(player, INFERNAL_WARD.get(), Integer.MAX_VALUE, 0, false, true);
    }

    /**
     * Progress quest that unlocks slot 2 after 30 counted hits; the slot starts locked.
     */
    @QuestCategory(value = "progressQuest", titleColor = EMBER_COMMUNION_COLOR)
    @QuestProgress(targetInt = EMBER_COMMUNION_TARGET)
    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 20, slotUnlockedByDefault = false)
    @SubscribeEvent
    public static void emberCommunion(LivingHurtEvent event) {
        // The damage must come from a Player through m_7639_, and quest checks run before the
        // target is examined.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, EMBER_COMMUNION_NAME)) return;
        // Only hits on entities for which m_6060_ returns true are counted.
        if (!event.getEntity().m_6060_()) return;

        // The slot-specific tracker adds 1 toward 30; a true result only triggers the 8-particle
        // burst at the victim.
        boolean objectiveComplete = FamiliarDataFactory.zTRACKER_NoCompletion_AbilitySlotSpecific(player,
            EMBER_COMMUNION_NAME, 1, EMBER_COMMUNION_TARGET);

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        if (serverLevel != null && objectiveComplete) {
            EffectCreationFactory.createParticleExplosion(serverLevel, event.getEntity().m_20182_().m_82520_(0.0, 0.5, 0.0),
                ParticleTypes.f_123744_, 8);
        }

        // Progress is read for the player's currently active familiar, unlike blazeHunter, which
        // uses the highest progress.
        ResourceLocation activeFamiliarId = FamiliarEventHandler.getActiveFamiliarId(player);
        int highestProgress = FamiliarDataFactory.getQuestProgress(player.m_142081_(), activeFamiliarId, EMBER_COMMUNION_NAME);

        // From 30 onward, every counted hit runs the manual completion check and, on a server
        // level, plays the burst and sound at the player.
        if (highestProgress >= EMBER_COMMUNION_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, EMBER_COMMUNION_NAME, EMBER_COMMUNION_TARGET);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0.0, 1.0, 0.0),
                    ParticleTypes.f_123756_, 20);
                MethodCreationFactory.playSound(player, SoundEvents.f_11705_, 1.0F, 0.5F);
            }
        }
    }

    /**
     * Hotkey ability in slot 2 with a 60-tick cooldown; its primed visual is
     * infernalArtilleryVisual.
     */
    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @LinkedAbilities(primed = "infernalArtilleryVisual")
    @AbilityCategory(value = "hotkey", cooldown = INFERNAL_ARTILLERY_COOLDOWN)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void infernalArtillery(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "infernalArtillery")) return;

        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
        // Nothing is spawned unless a ServerLevel is available.
        if (serverLevel == null) return;

        Vec3 lookVector = player.m_20154_();
        Vec3 spawnPos = new Vec3(player.m_20185_(), player.m_20186_() + player.m_20192_() * EYE_HEIGHT_SCALE, player.m_20189_());

        // Integer division sets the range to -(FIREBALL_COUNT/2) through FIREBALL_COUNT/2, so a
        // count of 3 gives i = -1, 0, 1 and three shots.
        for (int i = -(FIREBALL_COUNT / 2); i <= FIREBALL_COUNT / 2; i++) {
            // Rotate the look vector around the vertical axis to fan out the volley
            double angle = i * SPREAD_ANGLE;
            // Standard rotation of x and z by the angle, keeping y; for example, look (0,0,1) at
            // 0.2 rad becomes about (-0.199, 0, 0.980).
            Vec3 spreadVector = new Vec3(
                lookVector.f_82479_ * Math.cos(angle) - lookVector.f_82481_ * Math.sin(angle),
                lookVector.f_82480_,
                lookVector.f_82479_ * Math.sin(angle) + lookVector.f_82481_ * Math.cos(angle)
            );

            // The rotated direction multiplied by 0.1 becomes the fireball's initial motion
            // components.
            Vec3 velocity = spreadVector.m_82490_(FIREBALL_VELOCITY_SCALE);

            SmallFireball fireball = new SmallFireball(player.f_19853_,
                spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_,
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);

            // Passes the player to m_5602_; the damage handler reacts only when the fireball's
            // m_37282_ yields a Player.
            fireball.m_5602_(player);
            // The tag marks this fireball as artillery so infernalArtilleryDamageSource can tell
            // it apart from any other SmallFireball.
            fireball.getPersistentData().m_128379_("InfernalArtillery", true);
            player.f_19853_.m_7967_(fireball);

            // A particle trail two blocks long along each shot's direction, starting at the shared
            // spawn point.
            EffectCreationFactory.createParticleLine(serverLevel, spawnPos, spawnPos.m_82549_(spreadVector.m_82490_(2.0)),
                ParticleTypes.f_123744_, 5);
        }

        // One sound and one burst for the whole volley, played after the loop.
        MethodCreationFactory.playSound(player, SoundEvents.f_11705_, SHOOT_SOUND_VOLUME, SHOOT_SOUND_PITCH);
        EffectCreationFactory.createParticleExplosion(serverLevel, spawnPos, ParticleTypes.f_123756_, 6);
    }

    // Shows the artillery effect icon while the ability is off cooldown
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:infernal_artillery",
        amplifier = 0, ticking = true)
    public static void infernalArtilleryVisual(Player player) {
        // Uses the "infernalArtillery" ability key, so the icon is governed by the same checks and
        // cooldown as the hotkey.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "infernalArtillery")) return;
        // Work is throttled by shouldProcessTick with an interval of 5.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "infernalArtillery");
        boolean hasEffect = player.m_21023_(INFERNAL_ARTILLERY.get());

        // The effect is changed only when its presence disagrees with the cooldown: it is added
        // when ready and missing, and removed when cooling down and present, so nothing is
        // reapplied on every pass.
        if (!isOnCooldown && !hasEffect) {
            EffectCreationFactory.applyPotionEffect(player, INFERNAL_ARTILLERY.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(INFERNAL_ARTILLERY.get());
        }
    }

    @SubscribeEvent
    public static void infernalArtilleryDamageSource(LivingHurtEvent event) {
        DamageSource source = event.getSource();
        if (source.m_7640_() instanceof SmallFireball fireball
            && fireball.getPersistentData().m_128471_("InfernalArtillery")
            && fireball.m_37282_() instanceof Player player) {
            // A flat 4 extra damage; for example, a 5-point hit becomes 9.
            event.setAmount(event.getAmount() + 4.0F);

            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // A power 1.0 explosion credited to the player at the victim's position, with
                // BlockInteraction.NONE so no blocks are destroyed.
                serverLevel.m_46518_(player, event.getEntity().m_20185_(), event.getEntity().m_20186_(),
                    event.getEntity().m_20189_(), 1.0F, false, Explosion.BlockInteraction.NONE);
                EffectCreationFactory.createParticleExplosion(serverLevel, event.getEntity().m_20182_(),
                    ParticleTypes.f_123744_, 12);
            }
        }
    }
}
