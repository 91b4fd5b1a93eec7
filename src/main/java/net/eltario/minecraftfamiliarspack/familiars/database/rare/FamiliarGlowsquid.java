/*
 * Sets up a rare glow squid familiar: registers the familiar, a marker effect, two quests and a
 * hotkey ability with a paired ticking visual. A player tick handler advances a timed quest once
 * per interval while the player is underwater near glow squids, resets it on leaving water, and
 * hands the closest squid to the ritual helper for transformation. The hotkey ability spawns a
 * RotatingGlowstoneEntity at the player's waist. The visual keeps LUMINOUS_DROP on the player
 * while that ability is off cooldown, so the effect works as a ready indicator. The constants at
 * the bottom feed the annotations and both code paths.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.GlowSquid;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.effect.ModEffects;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.entity.custom.ability.RotatingGlowstoneEntity;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarGlowsquid {
    /**
     * Posts the registration on the mod event bus taken from the current loading context, so it
     * only works while that context is available; the id here matches FAMILIAR_ID, which the
     * ritual uses to spawn this familiar.
     */
    public static void register() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_glowsquid"),
                ModEntityTypes.FAMILIAR_GLOWSQUID_ENTITY,
                "Gleam, The Abyssal Lantern",
                FamiliarRarity.RARE,
                26.0f,
                -30,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack",
                        "textures/entity/familiars/familiar_glowsquid.png")),
                "familiar.minecraftfamiliarspack.FamiliarGlowsquid.description"
        ));
    }

    /**
     * Deferred registration, so LUMINOUS_DROP.get() is only valid after registries fill;
     * luminousDropVisual adds and removes this effect.
     */
    public static final RegistryObject<MobEffect> LUMINOUS_DROP = ModEffects.MOB_EFFECTS.register("luminous_drop",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x87CEFA,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/luminous_drop.png"),
                    0x87CEFA));

    /**
     * Timed quest: each processed interval underwater with at least one glow squid nearby adds one
     * step, up to GLOW_SQUID_TARGET.
     */
    @QuestCategory(value = "timedQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = GLOW_SQUID_TARGET, currentInt = 0, targetString = GLOW_SQUID_STRING,
            IntxInt_String = true)
    @SubscribeEvent
    public static void becomeTheGlowSquid(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME, event)) {
            return;
        }
        // Continues only on every TICK_INTERVAL-th tick, so at 20 ticks per second the 30-step
        // target takes about 30 seconds.
        if (!MethodCreationFactory.processTickEveryInterval(event, TICK_INTERVAL)) {
            return;
        }
        // Progress must be continuous, because leaving the water wipes it.
        if (!MethodCreationFactory.isPlayerUnderwater(player)) {
            FamiliarDataFactory.zTRACKER_ResetQuestProgress(player, QUEST_NAME, null);
            return;
        }
        List<GlowSquid> nearbyGlowSquids =
                MethodCreationFactory.findNearbyEntities(player, GlowSquid.class, SQUID_DETECTION_RADIUS);
        // Underwater with no squids in range neither advances nor resets progress, and the ritual
        // check is skipped too.
        if (nearbyGlowSquids.isEmpty()) {
            return;
        }
        FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Adds 1 capped at GLOW_SQUID_TARGET; the boolean result gates the feedback below.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, GLOW_SQUID_TARGET);
        // Read after the increment, so the modulo test below sees the new value.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        if (progressUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // The predicate accepts every squid, so the nearest one in the list is chosen.
                GlowSquid closestGlowSquid = (GlowSquid) MethodCreationFactory.findClosestEntity(player, nearbyGlowSquids, squid -> true);
                if (closestGlowSquid != null) {
                    EffectCreationFactory.applyGlowingEffect(closestGlowSquid, 10, 0);
                }
                for (GlowSquid glowSquid : nearbyGlowSquids) {
                    EffectCreationFactory.spawnParticlesAtEntity(
                            glowSquid,
                            GLOW_PARTICLE,
                            GLOW_PARTICLE_COUNT
                    );
                    // Sounds on steps 5, 10, … 30, six times in a full run, once per nearby squid:
                    // three squids at step 10 give three sounds.
                    if (currentProgress % 5 == 0) {
                        serverLevel.m_6263_(
                                null,
                                glowSquid.m_20185_(),
                                glowSquid.m_20186_(),
                                glowSquid.m_20189_(),
                                SoundEvents.f_144159_,
                                SoundSource.NEUTRAL,
                                GLOW_SOUND_VOLUME,
                                GLOW_SOUND_PITCH
                        );
                    }
                }
            }
        }
        // Runs on every processed interval even when the update above changed nothing, so a player
        // already at the target still triggers the transformation of the closest squid into
        // FAMILIAR_ID with CUSTOM_MESSAGE.
        RitualCreationUtil.checkProgressAndTransformClosestEntity(
                player,
                QUEST_NAME,
                GLOW_SQUID_TARGET,
                nearbyGlowSquids,
                squid -> true,
                "RitualGlowSquid",
                FAMILIAR_ID,
                ParticleTypes.f_175827_,
                SoundEvents.f_144159_,
                CUSTOM_MESSAGE
        );
    }

    /**
     * Item quest: the returned set lists the items whose collection counts toward
     * LUMINOUS_DEPTHS_TARGET; Set.of gives an immutable set.
     */
    @QuestCategory(value = "itemQuest", titleColor = LUMINOUS_DEPTHS_COLOR)
    @QuestProgress(currentInt = 0, targetInt = LUMINOUS_DEPTHS_TARGET, targetString = LUMINOUS_DEPTHS_STRING)
    public static Set<Item> luminousDepths() {
        return Set.of(Items.f_151056_);
    }

    /**
     * Hotkey ability; the "luminousDrop" key in its checks is the same one luminousDropVisual
     * passes to CooldownFactory.
     */
    @AbilityCategory(value = "hotkey", cooldown = LUMINOUS_DROP_COOLDOWN)
    @LinkedAbilities(primed = "luminousDropVisual")
    @AbilityFormat(
            targetString = LUMINOUS_DROP_STRING,
            color = LUMINOUS_DROP_COLOR
    )
    public static void luminousDrop(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "luminousDrop")) {
            return;
        }
        if (!MethodCreationFactory.isPlayerUnderwater(player)) {
            MethodCreationFactory.displayPlayerMessage(player,
                    UNDERWATER_ERROR_MESSAGE,
                    ChatFormatting.RED);
            return;
        }
        ServerLevel lvl = MethodCreationFactory.getServerLevel(player);
        if (lvl == null) {
            return;
        }
        // Offsets the vector from m_20182_ upward by half of m_20206_(); if that returns 1.8, the
        // entity sits 0.9 higher.
        Vec3 waistPos = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5, 0.0);
        RotatingGlowstoneEntity entity = new RotatingGlowstoneEntity(lvl, waistPos);
        // 140 is the same value as LIGHT_DURATION.
        entity.setTickCountdown(140);
        // The entity is added to the level, and ring and sound played, only when placeLightSource
        // succeeds; otherwise nothing is spawned and the player gets a red message.
        if (entity.placeLightSource()) {
            lvl.m_7967_(entity);
            EffectCreationFactory.createParticleRing(
                    lvl,
                    waistPos,
                    GLOW_PARTICLE,
                    GLOW_RING_RADIUS,
                    GLOW_RING_COUNT,
                    0.0
            );
            MethodCreationFactory.playSound(player,
                    SoundEvents.f_144159_,
                    SOUND_VOLUME,
                    SOUND_PITCH);
        } else {
            MethodCreationFactory.displayPlayerMessage(player,
                    "Cannot place a light here!",
                    ChatFormatting.RED);
        }
    }

    /**
     * Ticking companion keyed to the registered effect id; it mirrors the cooldown of luminousDrop
     * onto the player as LUMINOUS_DROP.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:luminous_drop", ticking = true)
    public static void luminousDropVisual(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "luminousDrop")) {
            return;
        }
        // Evaluates every 5 ticks, so the indicator may lag the cooldown by up to that much.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }
        // Of the four combinations, only two act: ready without effect gets it, cooling with
        // effect loses it; the other two already match.
        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "luminousDrop");
        boolean hasEffect = player.m_21023_(LUMINOUS_DROP.get());
        if (!isOnCooldown && !hasEffect) {
            // Integer.MAX_VALUE duration keeps the indicator until the branch below removes it.
            EffectCreationFactory.applyPotionEffect(player, LUMINOUS_DROP.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(LUMINOUS_DROP.get());
        }
    }

    /**
     * Initialised with literals, so they are compile-time constants and may appear in the
     * annotations above despite being declared later.
     */
    private static final String GLOW_SQUID_STRING = "While Underwater Near Glow Squids";
    private static final int QUEST_COLOR = 0xFFFF;
    private static final int GLOW_SQUID_TARGET = 30;
    /**
     * Quest key shared by every tracker and ritual call in becomeTheGlowSquid.
     */
    private static final String QUEST_NAME = "becomeTheGlowSquid";
    private static final ResourceLocation FAMILIAR_ID =
            new ResourceLocation("minecraftfamiliarspack", "familiar_glowsquid");
    private static final double SQUID_DETECTION_RADIUS = 10.0;
    private static final int TICK_INTERVAL = 20;
    private static final String CUSTOM_MESSAGE = "The deep shimmers. {Name} follows the light you carry.";
    private static final int GLOW_PARTICLE_COUNT = 5;
    private static final float GLOW_SOUND_VOLUME = 0.3f;
    private static final float GLOW_SOUND_PITCH = 1.2f;
    private static final String LUMINOUS_DEPTHS_STRING = "Glow Ink Sacs collected";
    private static final int LUMINOUS_DEPTHS_COLOR = 0x32CD32;
    private static final int LUMINOUS_DEPTHS_TARGET = 64;
    private static final String LUMINOUS_DEPTHS_NAME = "luminousDepths";
    private static final String LUMINOUS_DROP_STRING = "Luminous Drop";
    private static final int LUMINOUS_DROP_COLOR = 0x87CEFA;
    private static final int LUMINOUS_DROP_COOLDOWN = 400;
    /**
     * Used both for the per-squid bursts and the ability's particle ring.
     */
    private static final SimpleParticleType GLOW_PARTICLE = ParticleTypes.f_175827_;
    private static final float SOUND_VOLUME = 1.0f;
    private static final float SOUND_PITCH = 1.0f;
    /**
     * Twelve particles on a ring of radius 1.2 around the waist position.
     */
    private static final int GLOW_RING_COUNT = 12;
    private static final float GLOW_RING_RADIUS = 1.2f;
    private static final int LIGHT_DURATION = 140;
    private static final String UNDERWATER_ERROR_MESSAGE = "Luminous Drop can only be used underwater!";
}
