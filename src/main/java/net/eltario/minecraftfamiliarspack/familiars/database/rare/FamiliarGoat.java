/*
 * Adds a rare goat familiar, two mob effects, two quests and two abilities, all reacting to Forge
 * player-tick, interaction and damage events. The pilgrimage quest records the player's highest
 * floored Y while a tagged or player-attached adult goat stays within 5 blocks. At Y 120 a nearby
 * goat is turned into the ritual entity, and a separate handler keeps tagged goats attached to the
 * player and pulls them back when they stray. The stampede quest counts damage the player takes
 * from goats, up to five. The horn charge stores a HeadbuttChargeState in
 * FamiliarEffectRegistration.activeEffects under the player's UUID, and the processor registered
 * in register() advances it through a freeze phase and then a tracking phase until it hits
 * something, travels too far or runs out of steps.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.FamiliarDataFactory;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.entity.custom.BaseFamiliarEntity;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarEffectRegistration;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.server.ability.function.FreezePlayerPacket;
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.MountainLandingEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.ChargeSyncPacket;
import net.eltario.minecraftfamiliarspack.network.ability.hotkey.StopChargeSyncPacket;

import static net.eltario.factory.CooldownFactory.isOnCooldown;
import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createBlockBreakParticles;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.EffectCreationFactory.createParticleRing;
import static net.eltario.factory.EffectCreationFactory.spawnParticlesAtEntity;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.MethodCreationFactory.consumeItemIfNotCreative;
import static net.eltario.factory.MethodCreationFactory.damageEntity;
import static net.eltario.factory.MethodCreationFactory.displayPlayerMessage;
import static net.eltario.factory.MethodCreationFactory.findNearbyEntities;
import static net.eltario.factory.MethodCreationFactory.findNearbyEntitiesSorted;
import static net.eltario.factory.MethodCreationFactory.getHeldItem;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.isEntityTouchingWall;
import static net.eltario.factory.MethodCreationFactory.playSound;
import static net.eltario.factory.MethodCreationFactory.processTickEveryIntervalPhaseEnd;
import static net.eltario.factory.MethodCreationFactory.raycastFromPlayer;
import static net.eltario.factory.MethodCreationFactory.shouldProcessTick;
import static net.eltario.factory.MethodCreationFactory.spawnEntityWithEffects;
import static net.eltario.factory.PersistentDataFactory.getPersistentInt;
import static net.eltario.factory.PersistentDataFactory.setPersistentInt;
import static net.eltario.minecraftfamiliarspack.effect.ModEffects.MOB_EFFECTS;

/**
 * To avoid issues in ability/effect system, ensure your methods are ****PUBLIC****
 */

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarGoat {

    // Familiar Registration and Setup
    private static final String FAMILIAR_NAME = "Mountain's Fury";
    /**
     * The only texture; register() passes it as a one-element list.
     */
    private static final ResourceLocation TEXTURE_LOCATION = new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_goat.png");
    private static final float FAMILIAR_SIZE = 30.0F;
    private static final int FAMILIAR_OFFSET = 60;
    private static final String FAMILIAR_PACK = "Minecraft Pack";
    private static final String FAMILIAR_DESCRIPTION = "familiar.minecraftfamiliarspack.FamiliarGoat.description";

    /**
     * Needs FMLJavaModLoadingContext.get() to return a mod event bus, because the registration
     * event is posted there. It also binds the "headbuttCharge" key, which
     * startHeadbuttChargeSequence writes into activeEffects, to processHeadbuttCharge.
     */
    public static void register() {
        // Register familiar
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // This id is the same location as PILGRIMAGE_FAMILIAR, which keys the per-player
        // persistent ints both pilgrimage handlers read and write.
        modEventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_goat"),
            ModEntityTypes.FAMILIAR_GOAT_ENTITY,
            FAMILIAR_NAME,
            FamiliarRarity.RARE,
            FAMILIAR_SIZE,
            FAMILIAR_OFFSET,
            FAMILIAR_PACK,
            List.of(TEXTURE_LOCATION),
            FAMILIAR_DESCRIPTION
        ));
        
        // Register Familiar Effect
        FamiliarEffectRegistration.registerEffectProcessor("headbuttCharge", (player, state) -> {
            // The processor's result tells whether to keep the state: false for a state of any
            // other type, otherwise true until the state reports isComplete() after this step.
            if (!(state instanceof FamiliarGoat.HeadbuttChargeState headbuttState)) return false;
            FamiliarGoat.processHeadbuttCharge(player, headbuttState);
            return !headbuttState.isComplete();
        });

    }

    // Mobs Effect Declaration Variables and Setup
    public static final RegistryObject<MobEffect> MOUNTAIN_LANDING = MOB_EFFECTS.register("mountain_landing",
            () -> new MountainLandingEffect(
                    MobEffectCategory.BENEFICIAL,
                    0x8B4513, 
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/mountain_landing.png"),
                    0x8B4513
            )
    );

    /**
     * Carries no behaviour of its own; hornChargeVisual adds it while the charge is off cooldown
     * and removes it during the cooldown, so it acts as a visible ready marker.
     */
    public static final RegistryObject<MobEffect> HORN_CHARGE = MOB_EFFECTS.register("horn_charge",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    0xBBA766,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/horn_charge.png"),
                    0xBBA766
            )
    );




    //**** Quest Area ****

    // Quest - Goat Herd's Pilgrimage
    private static final String PILGRIMAGE_LABEL = "Elevation (blocks)";
    private static final int PILGRIMAGE_TITLE_COLOR = 0x8B4513;
    /**
     * Used both as the QuestProgress target and as the Y at or above which the ritual
     * transformation is tried.
     */
    private static final int PILGRIMAGE_TARGET_LEVEL = 120;
    private static final String PILGRIMAGE_QUEST_ID = "goatHerdsPilgrimage";
    /**
     * With a value of 1, the "too few goats" branch below is reached only when no goat qualifies
     * at all.
     */
    private static final int PILGRIMAGE_REQUIRED_GOATS = 1;
    /**
     * Passed to processTickEveryIntervalPhaseEnd, so the main pilgrimage logic only runs on those
     * ticks.
     */
    private static final int PILGRIMAGE_CHECK_INTERVAL = 20; // Check every second
    /**
     * Goats are first gathered within 12 blocks, and then a stricter 5-block filter is applied for
     * progress.
     */
    private static final double PILGRIMAGE_TRACK_RADIUS = 12.0;
    /**
     * Always compared against m_20280_ results as a square, so the effective threshold is 5 * 5 =
     * 25.
     */
    private static final double PILGRIMAGE_PROXIMITY_RADIUS = 5.0;
    private static final ResourceLocation PILGRIMAGE_FAMILIAR = new ResourceLocation("minecraftfamiliarspack", "familiar_goat");
    /**
     * Boolean key in a goat's persistent data; pilgrimageBegin sets it, and both tick handlers use
     * it to recognise the guide.
     */
    private static final String PILGRIMAGE_TAG = "PilgrimageGoat";
    /**
     * Stored on the player, not the goat, so the best height survives the guide being lost or
     * replaced.
     */
    private static final String PILGRIMAGE_KEY_HIGHEST_Y = "highestYReached";
    /**
     * Serves two purposes: it is the modulus on f_19797_ that gates particles, and the Y step
     * tested in the progress-message condition.
     */
    private static final int PILGRIMAGE_PARTICLE_INTERVAL = 10;
    private static final int PILGRIMAGE_PARTICLE_COUNT = 2;
    private static final int RITUAL_PARTICLE_COUNT = 15;
    private static final float RING_RADIUS = 1.0F;
    private static final int RING_PARTICLE_COUNT = 12;
    private static final float RING_HEIGHT_OFFSET = 0.2F;
    private static final float PG_SOUND_VOLUME = 0.7F;
    private static final float PG_SOUND_PITCH = 1.0F;
    private static final String RITUAL_MESSAGE = "The pilgrimage complete, {Name} steps forward as your eternal mountain guide.";
    private static final String GUIDE_LOST_MESSAGE = "Your mountain guide must stay with you to continue the pilgrimage...";
    private static final String GOATS_CLOSER_MESSAGE = "Your goats need to stay closer...";
    private static final String GOATS_PEAK_MESSAGE = "Your goats must be near you at the peak...";
    private static final String PROGRESS_MESSAGE_PREFIX = "Mountain pilgrimage: ";
    private static final String PROGRESS_MESSAGE_SUFFIX = " blocks reached!";
    private static final String GUIDE_EXISTS_MESSAGE = "You already have a mountain guide. Continue your pilgrimage!";
    private static final String GUIDE_CREATED_MESSAGE = " will now accompany you...";
    /**
     * Set to 1 once a guide has been spawned; the lost-guide reminder only appears when this is
     * above 0.
     */
    private static final String PILGRIM_GOATS_CREATED_KEY = "pilgrim_goats_created";
    /**
     * A squared distance, equal to 10 blocks, checked against goat.m_20280_(player) in the lead
     * handler.
     */
    private static final double GOAT_MAX_DISTANCE_SQ = 100.0;
    /**
     * Each check makes up to 10 random placement tries; if none fits, the goat stays where it is
     * until the next check.
     */
    private static final int TELEPORT_ATTEMPTS = 10;
    /**
     * Offsets on X and Z are drawn from -3 to +3 around the player.
     */
    private static final double TELEPORT_OFFSET_RANGE = 3.0;
    /**
     * Added to the block's X and Z so the goat lands in the middle of the block rather than on its
     * corner.
     */
    private static final double TELEPORT_POSITION_OFFSET = 0.5;
    /**
     * The lead handler runs only when f_19797_ is a multiple of 10.
     */
    private static final int LEAD_CHECK_INTERVAL = 10;
    private static final float LEAD_RING_RADIUS = 0.5F;
    private static final int LEAD_RING_COUNT = 8;
    private static final float LEAD_RING_HEIGHT = 0.1F;
    private static final int TELEPORT_PARTICLE_COUNT = 8;
    
    // Quest - Goat Herd's Pilgrimage 
    @QuestCategory(value = "elevationQuest", titleColor = PILGRIMAGE_TITLE_COLOR)
    @QuestProgress(targetInt = PILGRIMAGE_TARGET_LEVEL, currentInt = 0, targetString = PILGRIMAGE_LABEL, IntxInt_String = true)
    @SubscribeEvent
    public static void goatHerdsPilgrimage(TickEvent.PlayerTickEvent evt) {
        // Player ticks fire in both phases; only END is handled so each tick counts once.
        if (evt.phase != TickEvent.Phase.END) return;
        Player p = evt.player;
        if (!zInitializePreemptiveQuestChecks(p, PILGRIMAGE_QUEST_ID, evt)) return;

        // Everything after this runs only on the interval ticks, which is why the f_19797_ modulus
        // checks further down can miss.
        if (!processTickEveryIntervalPhaseEnd(evt, PILGRIMAGE_CHECK_INTERVAL)) return;

        // Math.floor before the cast makes negative heights round down: -0.5 becomes -1, whereas a
        // plain cast would give 0.
        int y = (int) Math.floor(p.m_20186_());
        List<Goat> nearby = findNearbyEntities(p, Goat.class, PILGRIMAGE_TRACK_RADIUS);
        // A goat qualifies if m_6162_ is false and it either carries PILGRIMAGE_TAG or has
        // m_21523_ true with m_21524_ being this player, so an ordinary goat attached to the
        // player also counts.
        List<Goat> pilgrims = nearby.stream()
                .filter(g -> !g.m_6162_() && (g.getPersistentData().m_128471_(PILGRIMAGE_TAG) || (g.m_21523_() && g.m_21524_() == p)))
                .toList();

        if (pilgrims.size() < PILGRIMAGE_REQUIRED_GOATS) {

            // A reminder only when no goat qualifies at all, a guide was created earlier, and
            // f_19797_ is a multiple of 1200.
            if (p.f_19797_ % 1200 == 0 && pilgrims.isEmpty() && getPersistentInt(p, PILGRIMAGE_FAMILIAR, PILGRIM_GOATS_CREATED_KEY, 0) > 0) {
                displayPlayerMessage(p, GUIDE_LOST_MESSAGE, ChatFormatting.GRAY);
            }
            // Returns without touching the stored height, so climbing without a goat never adds
            // progress.
            return;
        }

        // Needs at least one qualifying goat within 5 blocks; goats between 5 and 12 blocks count
        // for the check above but not here.
        long close = pilgrims.stream().filter(g -> p.m_20280_(g) <= PILGRIMAGE_PROXIMITY_RADIUS * PILGRIMAGE_PROXIMITY_RADIUS).count();
        if (close < 1) {
            // Throttles the nag message to ticks where f_19797_ is a multiple of 100.
            if (p.f_19797_ % 100 == 0) {
                displayPlayerMessage(p, GOATS_CLOSER_MESSAGE, ChatFormatting.GRAY);
            }
            return;
        }

        // Defaults to 0, so a height of 0 or below never counts as a new record.
        int prevY = getPersistentInt(p, PILGRIMAGE_FAMILIAR, PILGRIMAGE_KEY_HIGHEST_Y, 0);
        
        // Only a strictly higher Y updates anything. For example, with 64 stored and 70 reached,
        // 70 is saved and the tracker is set directly to 70 rather than incremented.
        if (y > prevY) {
            setPersistentInt(p, PILGRIMAGE_FAMILIAR, PILGRIMAGE_KEY_HIGHEST_Y, y);
            FamiliarDataFactory.zTRACKER_NoCompletion_SetDirectValue(p, PILGRIMAGE_QUEST_ID, y);
            
            // The record is saved on every interval check, but particles and messages are added
            // only when f_19797_ is also a multiple of 10.
            if (p.f_19797_ % PILGRIMAGE_PARTICLE_INTERVAL == 0) {
                ServerLevel lvl = getServerLevel(p);
                if (lvl != null) {
                    pilgrims.stream().filter(g -> p.m_20280_(g) <= PILGRIMAGE_PROXIMITY_RADIUS * PILGRIMAGE_PROXIMITY_RADIUS)
                            .forEach(g -> spawnParticlesAtEntity(g, ParticleTypes.f_123796_, PILGRIMAGE_PARTICLE_COUNT));

                    // Example traces: stored 50, reached 60 passes both clauses; stored 51,
                    // reached 61 passes only the second; stored 52, reached 59 passes neither.
                    if (y % 20 == 0 || y == prevY + PILGRIMAGE_PARTICLE_INTERVAL) {
                        displayPlayerMessage(p, PROGRESS_MESSAGE_PREFIX + y + PROGRESS_MESSAGE_SUFFIX, ChatFormatting.GOLD);
                        playSound(p, SoundEvents.f_144163_, PG_SOUND_VOLUME, PG_SOUND_PITCH);
                    }
                }
            }
        }
        
        // The ritual is attempted on every interval check while Y is at or above 120 and the
        // player has no "RitualGoat" UUID recorded; that UUID is the only thing that stops
        // repeats.
        if (y >= PILGRIMAGE_TARGET_LEVEL && RitualEntityHelper.getRitualEntityUUID(p, "RitualGoat") == null) {
            // Re-filtered because pilgrims holds goats up to 12 blocks away, while the transform
            // is only offered for those within 5.
            List<Goat> closePilgrims = pilgrims.stream()
                .filter(g -> p.m_20280_(g) <= PILGRIMAGE_PROXIMITY_RADIUS * PILGRIMAGE_PROXIMITY_RADIUS)
                .toList();
            
            if (!closePilgrims.isEmpty()) {
                // The helper chooses the target from closePilgrims; the g -> true predicate adds
                // no further filter.
                RitualCreationUtil.checkProgressAndTransformClosestEntity(
                    p, PILGRIMAGE_QUEST_ID, PILGRIMAGE_TARGET_LEVEL,
                    closePilgrims,
                    g -> true,
                    "RitualGoat", PILGRIMAGE_FAMILIAR,
                    ParticleTypes.f_123796_, SoundEvents.f_144171_,
                    RITUAL_MESSAGE
                );
            } else {
                // Repeats on each interval check for as long as the player stays at the target
                // height with no goat within 5 blocks.
                displayPlayerMessage(p, GOATS_PEAK_MESSAGE, ChatFormatting.GOLD);
            }
        }
    }


    // Quest - Goat Herd's Pilgrimage - Summon Pilgrim

    @SubscribeEvent
    public static void pilgrimageBegin(PlayerInteractEvent.EntityInteract evt) {
        Player p = evt.getPlayer();
        // Uses the overload without the event, unlike the tick handler.
        if (!zInitializePreemptiveQuestChecks(p, PILGRIMAGE_QUEST_ID)) return;

        if (!(evt.getTarget() instanceof Goat oldGoat)) return;

        ItemStack held = getHeldItem(p, evt);
        // Only triggers when the held stack matches Items.f_42405_ and the clicked goat's m_6162_
        // is false.
        if (held.m_150930_(Items.f_42405_) && !oldGoat.m_6162_()) {
            ServerLevel lvl = getServerLevel(p);
            if (lvl == null) return;

            // A much wider 64-block search than the tick handler's 12, so only one tagged guide
            // may exist near the player.
            List<Goat> existingPilgrims = findNearbyEntities(p, Goat.class, 64)
                .stream()
                .filter(g -> g.getPersistentData().m_128471_(PILGRIMAGE_TAG))
                .collect(java.util.stream.Collectors.toList());
            
            // Returns before anything is removed or consumed, so the clicked goat and the item
            // stay untouched.
            if (!existingPilgrims.isEmpty()) {
                displayPlayerMessage(p, GUIDE_EXISTS_MESSAGE, ChatFormatting.GOLD);
                return;
            }

            // The position is captured before the goat is discarded, because the replacement is
            // spawned at that exact spot.
            Vec3 pos = oldGoat.m_20182_();
            oldGoat.m_142687_(Entity.RemovalReason.DISCARDED);

            Goat g = spawnEntityWithEffects(EntityType.f_147035_, lvl, pos, ParticleTypes.f_123796_, SoundEvents.f_144163_);

            if (g != null) {
                // This tag is what makes the new goat count for both tick handlers.
                g.getPersistentData().m_128379_(PILGRIMAGE_TAG, true);
                String[] names = {"Mountain Guide", "Summit Seeker", "Peak Walker", "Highland Spirit", "Cliff Climber", "Alpine Pathfinder"};
                // Picks one of the six names uniformly, using the level's random source.
                String nm = names[lvl.m_5822_().nextInt(names.length)];
                g.m_6593_(new TextComponent(nm).m_130940_(ChatFormatting.AQUA));
                g.m_20340_(true);
                // The same m_21463_ call the lead handler repeats whenever this goat's m_21524_ is
                // no longer the player.
                g.m_21463_(p, true);
                
                // Marks that a guide was created, which later enables GUIDE_LOST_MESSAGE.
                setPersistentInt(p, PILGRIMAGE_FAMILIAR, PILGRIM_GOATS_CREATED_KEY, 1);
                
                createParticleExplosion(lvl, g.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123796_, 15);
                createParticleRing(lvl, g.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123810_, 1.0f, 12, RING_HEIGHT_OFFSET);
                displayPlayerMessage(p, nm + GUIDE_CREATED_MESSAGE, ChatFormatting.AQUA);
                // Consumes one item only after a successful spawn, and not for creative players.
                consumeItemIfNotCreative(p, held, 1);
            }
        }
    }


    /**
     * Keeps tagged guides attached to the player and teleports them back when they stray; it runs
     * independently of the quest tracker handler.
     */
    @SubscribeEvent
    public static void pilgrimageGoatLeadHandler(TickEvent.PlayerTickEvent event) {
        // Both gates are checked before any lookup: END phase only, and only every 10 ticks.
        if (event.phase != TickEvent.Phase.END || event.player.f_19797_ % LEAD_CHECK_INTERVAL != 0) return;
        
        Player player = event.player;
        if (!zInitializePreemptiveQuestChecks(player, PILGRIMAGE_QUEST_ID)) return;
        
        ServerLevel level = getServerLevel(player);
        if (level == null) return;
        
        List<Goat> nearbyGoats = findNearbyEntities(player, Goat.class, PILGRIMAGE_TRACK_RADIUS);
        // Unlike the quest filter, only tagged goats are handled here; untagged goats attached to
        // the player are left alone.
        List<Goat> pilgrimageGoats = nearbyGoats.stream()
            .filter(goat -> !goat.m_6162_() && goat.getPersistentData().m_128471_(PILGRIMAGE_TAG))
            .collect(java.util.stream.Collectors.toList());
        
        if (pilgrimageGoats.isEmpty()) return;
        
        for (Goat goat : pilgrimageGoats) {

            // Re-attaches when m_21523_ is false or m_21524_ is someone else, marking the change
            // with a small ring.
            if (!goat.m_21523_() || goat.m_21524_() != player) {
                goat.m_21463_(player, true);
                createParticleRing(level, goat.m_20182_().m_82520_(0, 0.5, 0), 
                    ParticleTypes.f_123796_, LEAD_RING_RADIUS, LEAD_RING_COUNT, LEAD_RING_HEIGHT);
            }
            
            // Past 10 blocks (squared 100) the goat is moved next to the player.
            if (goat.m_20280_(player) > GOAT_MAX_DISTANCE_SQ) {
                for (int i = 0; i < TELEPORT_ATTEMPTS; i++) {
                    // nextDouble() * 2 - 1 spans -1 to 1; for example, 0.75 gives (1.5 - 1) * 3 =
                    // 1.5 blocks.
                    double offsetX = (level.f_46441_.nextDouble() * 2 - 1) * TELEPORT_OFFSET_RANGE;
                    double offsetZ = (level.f_46441_.nextDouble() * 2 - 1) * TELEPORT_OFFSET_RANGE;
                    BlockPos pos = new BlockPos(player.m_20185_() + offsetX, player.m_20186_(), player.m_20189_() + offsetZ);
                    // A spot is accepted when the block below passes m_60804_ and the target block
                    // passes m_60795_; otherwise another random spot is tried.
                    if (level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_()) && level.m_8055_(pos).m_60795_()) {
                        // Y is the block's integer Y at the player's height, so the goat is placed
                        // at the bottom of that block.
                        goat.m_6021_(pos.m_123341_() + TELEPORT_POSITION_OFFSET, pos.m_123342_(), pos.m_123343_() + TELEPORT_POSITION_OFFSET);
                        createParticleExplosion(level, goat.m_20182_().m_82520_(0, 0.5, 0), 
                            ParticleTypes.f_123796_, TELEPORT_PARTICLE_COUNT);
                        // Stops at the first spot that fits, so each goat is moved at most once
                        // per check.
                        break;
                    }
                }
            }
        }
    }


    //**** Ability Area ****

    // Ability - Mountain Landing & Enhanced Stepping Passive Potion Version
    private static final String MOUNTAIN_LANDING_LABEL = "Mountain Landing + Enhanced Stepping";
    private static final int MOUNTAIN_LANDING_COLOR = 0x8B4513;
    private static final float FALL_DAMAGE_REDUCTION = 0.7F;
    private static final float FALL_DAMAGE_THRESHOLD = 3.0F;
    private static final String ABILITY_ID = "mountainLanding";
    private static final float INCREASED_STEP_HEIGHT = 1.1F;
    private static final float DEFAULT_STEP_HEIGHT = 0.6F;
    /**
     * Shared with hornChargeVisual, where it throttles the marker toggle to every 5 ticks via
     * shouldProcessTick.
     */
    private static final int TICK_INTERVAL = 5;
    private static final int PARTICLE_COUNT = 6;
    private static final double PARTICLE_Y_OFFSET = 0.1;
    private static final double PARTICLE_X_SPREAD = 0.4;
    private static final double PARTICLE_Y_SPREAD = 0.1;
    private static final double PARTICLE_Z_SPREAD = 0.4;
    private static final double PARTICLE_SPEED = 0.2;
    private static final float ML_SOUND_VOLUME = 1.0F;
    private static final float ML_SOUND_PITCH = 1.0F;

    /**
     * The passive ability only applies the effect; what it does lives in MountainLandingEffect.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:mountain_landing")
    @AbilityFormat(targetString = MOUNTAIN_LANDING_LABEL, color = MOUNTAIN_LANDING_COLOR)
    public static void mountainLanding(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, ABILITY_ID)) return;
        // Integer.MAX_VALUE makes the duration effectively unlimited, with amplifier 0.
        applyPotionEffect(player, MOUNTAIN_LANDING.get(), Integer.MAX_VALUE, 0, false, true);
    }
    

    // Quest - Stampede's Rite
    private static final String GOAT_RAM_LABEL = "Times Rammed by Goats";
    private static final int GOAT_RAM_COLOR = 0xBBA766;
    /**
     * Five goat hits complete the quest.
     */
    private static final int GOAT_RAM_TARGET = 5;
    private static final String GOAT_RAM_QUEST_ID = "stampedesRite";
    private static final int RAM_PARTICLE_COUNT = 15;
    private static final float SR_RING_RADIUS = 1.2F;
    private static final float SR_RING_HEIGHT_OFFSET = 0.5F;
    private static final float SR_SOUND_VOLUME = 0.7F;
    private static final float SR_SOUND_PITCH = 1.2F;
    
    // Quest - Stampede's Rite
    @QuestCategory(value = "damageQuest", titleColor = GOAT_RAM_COLOR)
    @QuestProgress(targetInt = GOAT_RAM_TARGET, currentInt = 0, targetString = GOAT_RAM_LABEL)
    @SubscribeEvent
    public static void stampedesRite(LivingDamageEvent evt) {
        // Only damage to players is relevant; all other living entities are ignored.
        if (!(evt.getEntity() instanceof Player p)) return;
        if (!zInitializePreemptiveQuestChecks(p, GOAT_RAM_QUEST_ID)) return;
        
        DamageSource src = evt.getSource();
        // Counts the hit only when m_7640_ of the damage source is a Goat.
        if (!(src.m_7640_() instanceof Goat)) return;
        
        // Adds 1 toward 5; the ring and sound play only when the tracker reports that progress
        // changed.
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(p, GOAT_RAM_QUEST_ID, 1, GOAT_RAM_TARGET);
        
        if (progressUpdated) {
            ServerLevel lvl = getServerLevel(p);
            if (lvl != null) {
                // Passes the literal 0.5 as height instead of SR_RING_HEIGHT_OFFSET, which has the
                // same value.
                createParticleRing(lvl, p.m_20182_(), ParticleTypes.f_123796_, SR_RING_RADIUS, RAM_PARTICLE_COUNT, 0.5);
                playSound(p, SoundEvents.f_144163_, SR_SOUND_VOLUME, SR_SOUND_PITCH);
            }
        }
        
        // The completion check runs on every goat hit, whether or not the increment above was
        // applied.
        FamiliarDataFactory.zTRACKER_ManualCompletionCheck(p, GOAT_RAM_QUEST_ID, GOAT_RAM_TARGET);
    }

    // Ability - Horn Charge Active Hotkey Version
    private static final String CHARGE_LABEL = "Charge Forward";
    private static final int CHARGE_COLOR = 0xBBA766;
    private static final int CHARGE_COOLDOWN_SECONDS = 5;
    /**
     * Must be a compile-time constant because it feeds the annotation: 5 * 20 = 100 ticks.
     */
    private static final int CHARGE_COOLDOWN_TICKS = CHARGE_COOLDOWN_SECONDS * 20;
    private static final float CHARGE_STRENGTH = 5.0F;
    private static final float CHARGE_DAMAGE = 5.0F;
    private static final int CHARGE_FREEZE_TICKS = 20;
    /**
     * Together with freeze ticks this gives at most 20 + 20 = 40 processor steps per charge.
     */
    private static final int CHARGE_TRACK_TICKS = 20;
    /**
     * Measured from startPosition; once reached, the charge ends with no damage dealt.
     */
    private static final double MAX_CHARGE_DISTANCE = 5.0;
    private static final int CHARGE_TRAIL_PARTICLES = 8;
    private static final float TRAIL_RING_RADIUS = 0.5F;
    private static final float TRAIL_RING_HEIGHT = 0.5F;
    private static final float PREP_RING_BASE_RADIUS = 0.8F;
    private static final int PREP_RING_BASE_COUNT = 8;
    private static final float PREP_RING_HEIGHT = 0.1F;
    private static final int IMPACT_PARTICLE_COUNT = 16;
    private static final float IMPACT_RING_RADIUS = 1.0F;
    private static final int IMPACT_RING_COUNT = 16;
    private static final float IMPACT_RING_HEIGHT = 0.2F;
    private static final float HC_SOUND_VOLUME = 1.0F;
    private static final float HC_SOUND_PITCH = 1.0F;
    private static final float IMPACT_SOUND_VOLUME = 1.0F;
    private static final float IMPACT_SOUND_PITCH = 0.8F;
    /**
     * Damage dealt to the caster when the charge runs into a block.
     */
    private static final float BLOCK_RECOIL_DAMAGE = 10.0F;
    /**
     * A target touching a wall takes an extra half hit: 5 plus 2.5 for a total of 7.5.
     */
    private static final float WALL_IMPACT_DAMAGE_MULT = 0.5F;
    private static final String CHARGE_START_MESSAGE = "You begin to lower your head...";
    private static final double ENTITY_DETECTION_RADIUS = 1.5;
    private static final double BLOCK_DETECTION_DISTANCE = 1.5;
    /**
     * Used as a modulus on the int step, which is promoted to float, so prep rings appear on steps
     * 4, 8, 12, 16 and 20.
     */
    private static final float PROGRESS_INCREMENT = 4.0F;
    
    @AbilityCategory(value = "hotkey", cooldown = CHARGE_COOLDOWN_TICKS)
    @LinkedAbilities(primed = "hornChargeVisual")
    @AbilityFormat(targetString = CHARGE_LABEL, color = CHARGE_COLOR)
    public static void hornCharge(Player p) {
        // Both horn charge methods check the same "hornCharge" id, which is also the cooldown key
        // read in hornChargeVisual.
        if (!zInitializePreemptiveAbilityChecks(p, "hornCharge")) return;
        // The position argument is overwritten with the same value inside
        // startHeadbuttChargeSequence.
        startHeadbuttChargeSequence(p, p.m_20182_(), CHARGE_FREEZE_TICKS, CHARGE_TRACK_TICKS, CHARGE_STRENGTH, CHARGE_DAMAGE);
        displayPlayerMessage(p, CHARGE_START_MESSAGE, ChatFormatting.GOLD);
    }

    /**
     * Linked as primed to hornCharge and marked as ticking; it shows readiness by adding or
     * removing HORN_CHARGE.
     */
    @AbilityCategory(value = "potion", potionEffect = "minecraftfamiliarspack:horn_charge", ticking = true)
    public static void hornChargeVisual(Player p) {
        if (!zInitializePreemptiveAbilityChecks(p, "hornCharge")) return;
        if (!shouldProcessTick(p, TICK_INTERVAL)) return; 
        boolean isOnCooldown = isOnCooldown(p, "hornCharge");
        boolean hasEffect = p.m_21023_(HORN_CHARGE.get());
        // Adds the marker when ready but missing, and removes it when on cooldown but present; the
        // other two combinations change nothing.
        if (!isOnCooldown && !hasEffect) {
            applyPotionEffect(p, HORN_CHARGE.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            p.m_21195_(HORN_CHARGE.get());
        }
    }

    /**
     * Replaces any charge already running for this player, since the state is stored under the
     * single key "headbuttCharge".
     */
    public static void startHeadbuttChargeSequence(Player p, Vec3 pos, int freezeTicks, int trackTicks, float strength, float damage) {
        UUID id = p.m_142081_();
        // computeIfAbsent creates the player's inner map on first use.
        FamiliarEffectRegistration.activeEffects.computeIfAbsent(id, k -> new HashMap<>()).put("headbuttCharge",
                new HeadbuttChargeState(pos, freezeTicks, trackTicks, p, strength, damage));

        // Reads back the state just stored and resets startPosition to the player's current
        // position.
        HeadbuttChargeState s = (HeadbuttChargeState) FamiliarEffectRegistration.activeEffects.get(id).get("headbuttCharge");
        s.startPosition = p.m_20182_();

        // The freeze packet is sent only to server-side players; the matching unfreeze comes at
        // the last freeze step in processHeadbuttCharge.
        if (p instanceof ServerPlayer sp) {
            ModNetworking.INSTANCE.sendTo(
                    new FreezePlayerPacket(true),
                    sp.f_8906_.m_6198_(),
                    NetworkDirection.PLAY_TO_CLIENT
            );
        }
    }

    /**
     * Mutable progress of one charge, shared between startHeadbuttChargeSequence and the
     * processor; step counts processor calls, and hit ends the charge early.
     */
    public static class HeadbuttChargeState {
        public int step;
        public int freezeTicks;
        public int trackTicks;
        public Vec3 startPosition;
        public Player caster;
        public float strength;
        public float damage;
        public boolean hit;

        /**
         * Starts with step 0 and hit false.
         */
        public HeadbuttChargeState(Vec3 start, int freezeTicks, int trackTicks, Player caster, float strength, float damage) {
            this.startPosition = start;
            this.freezeTicks = freezeTicks;
            this.trackTicks = trackTicks;
            this.caster = caster;
            this.strength = strength;
            this.damage = damage;
        }

        public void increment() {
            this.step++;
        }

        /**
         * Done either after any hit, stop or recoil (hit), or once step reaches freezeTicks +
         * trackTicks, which is 40 with the default values.
         */
        public boolean isComplete() {
            return hit || step >= freezeTicks + trackTicks;
        }

        public void registerHit() {
            this.hit = true;
        }
    }

    /**
     * Called once per processor run; it moves the state from freeze, to tracking, to removal from
     * activeEffects.
     */
    static void processHeadbuttCharge(Player p, HeadbuttChargeState s) {
        ServerLevel lvl = getServerLevel(p);
        // Returns before incrementing, so a call without a server level does not advance the
        // charge.
        if (lvl == null) return;

        // Incremented first, so the first call sees step 1 and the freeze phase covers steps 1 to
        // freezeTicks.
        s.increment();

        // Calls m_20334_(0, 0, 0) on the caster on every freeze step.
        if (s.step <= s.freezeTicks) {
            p.m_20334_(0, 0, 0);
            
            if (s.step % PROGRESS_INCREMENT == 0) {
                // Growth trace: step 8 of 20 gives prog 0.4, so radius 0.8 + 0.2 = 1.0 and count 8
                // + round(3.2) = 11; step 20 gives radius 1.3 and count 16.
                float prog = (float) s.step / s.freezeTicks;
                createParticleRing(lvl, p.m_20182_().m_82520_(0, PREP_RING_HEIGHT, 0), ParticleTypes.f_123796_, 
                    PREP_RING_BASE_RADIUS + 0.5f * prog, PREP_RING_BASE_COUNT + Math.round(8 * prog), PREP_RING_HEIGHT);
            }

            // On the last freeze step the client is unfrozen and told the charge strength through
            // the pack's own ChargeSyncPacket; the sound plays only inside the ServerPlayer
            // branch.
            if (s.step == s.freezeTicks) {
                if (p instanceof ServerPlayer sp) {
                    ModNetworking.INSTANCE.sendTo(
                            new FreezePlayerPacket(false),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );

                    // This is the pack's own networking class, separate from the API ModNetworking
                    // used for the freeze packet.
                    net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(
                            new ChargeSyncPacket(s.strength),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );

                    playSound(p, SoundEvents.f_144150_, HC_SOUND_VOLUME, HC_SOUND_PITCH);
                }
            }
        }
        
        else if (s.step <= s.freezeTicks + s.trackTicks && !s.hit) {
            // Runs for steps freezeTicks + 1 through freezeTicks + trackTicks, while nothing has
            // been hit yet.
            Vec3 now = p.m_20182_();
            double dist = now.m_82554_(s.startPosition);

            // Reaching 5 blocks from the start ends the charge: the client is told to stop, and
            // registerHit marks completion.
            if (dist >= MAX_CHARGE_DISTANCE) {
                if (p instanceof ServerPlayer sp) {
                    net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(
                            new StopChargeSyncPacket(),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }

                s.registerHit();
                // Returning here skips the removal check at the end, so the state stays in
                // activeEffects; the processor still returns false because isComplete() is now
                // true.
                return;
            }
            
            createParticleRing(lvl, p.m_20182_().m_82520_(0, TRAIL_RING_HEIGHT, 0), ParticleTypes.f_123796_, TRAIL_RING_RADIUS, CHARGE_TRAIL_PARTICLES, 0.5);

            // The caster and BaseFamiliarEntity instances are excluded; only the first entry of
            // the sorted list is struck.
            List<LivingEntity> hits = findNearbyEntitiesSorted(p, LivingEntity.class, ENTITY_DETECTION_RADIUS, e -> e != p && !(e instanceof BaseFamiliarEntity));
            if (!hits.isEmpty()) {
                LivingEntity t = hits.get(0);
                damageEntity(t, new DamageSourcehornCharge(p), s.damage);

                Vec3 dir = p.m_20154_().m_82541_();
                // Knockback trace: direction (0.6, 0, 0.8) with strength 5 gives (3.0, 0.2, 4.0);
                // the vertical part is halved and then raised by 0.2.
                t.m_20334_(dir.f_82479_ * s.strength, dir.f_82480_ * s.strength * 0.5 + 0.2, dir.f_82481_ * s.strength);
                t.f_19812_ = true;

                s.registerHit();

                // Effects are centred at half of m_20192_ above the target's position.
                Vec3 ip = t.m_20182_().m_82520_(0, t.m_20192_() * 0.5, 0);
                createParticleExplosion(lvl, ip, ParticleTypes.f_123797_, IMPACT_PARTICLE_COUNT);
                createParticleRing(lvl, ip, ParticleTypes.f_123755_, IMPACT_RING_RADIUS, IMPACT_RING_COUNT, IMPACT_RING_HEIGHT);
                createParticleExplosion(lvl, ip.m_82520_(0, 0.3, 0), ParticleTypes.f_123808_, 8);

                playSound(p, SoundEvents.f_144170_, IMPACT_SOUND_VOLUME, IMPACT_SOUND_PITCH);

                // Check if entity is touching a wall and apply extra damage
                if (isEntityTouchingWall(t, 0.5)) {
                    // This second hit uses the same damage source, adding half the charge damage.
                    damageEntity(t, new DamageSourcehornCharge(p), s.damage * WALL_IMPACT_DAMAGE_MULT);
                }

                if (p instanceof ServerPlayer sp) {
                    net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(
                            new StopChargeSyncPacket(),
                            sp.f_8906_.m_6198_(),
                            NetworkDirection.PLAY_TO_CLIENT
                    );
                }
            }
            
            else {
                // Blocks are checked only when no entity was struck on this step, with a ray 1.5
                // blocks long.
                BlockHitResult bh = raycastFromPlayer(p, BLOCK_DETECTION_DISTANCE, false);
                if (bh.m_6662_() == HitResult.Type.BLOCK) {
                    // A block hit ends the charge, and the caster takes the recoil damage from
                    // their own damage source.
                    s.registerHit();
                    BlockPos bp = bh.m_82425_();
                    
                    createParticleExplosion(lvl, bh.m_82450_(), ParticleTypes.f_123797_, IMPACT_PARTICLE_COUNT);
                    createParticleRing(lvl, bh.m_82450_(), ParticleTypes.f_123755_, IMPACT_RING_RADIUS, IMPACT_RING_COUNT, IMPACT_RING_HEIGHT);
                    createBlockBreakParticles(lvl, bp, 10);
                    
                    playSound(p, SoundEvents.f_144170_, IMPACT_SOUND_VOLUME, IMPACT_SOUND_PITCH);
                    
                    damageEntity(p, new DamageSourcehornCharge(p), BLOCK_RECOIL_DAMAGE);

                    if (p instanceof ServerPlayer sp) {
                        net.eltario.minecraftfamiliarspack.network.ModNetworking.INSTANCE.sendTo(
                                new StopChargeSyncPacket(),
                                sp.f_8906_.m_6198_(),
                                NetworkDirection.PLAY_TO_CLIENT
                        );
                    }
                }
            }
        }

        if (s.isComplete()) {
            // Removes the finished state so the player's next charge starts fresh.
            FamiliarEffectRegistration.activeEffects.get(p.m_142081_()).remove("headbuttCharge");
        }
    }

    /**
     * Damage source with the id "hornCharge" and the caster as its entity; it is used both for
     * hits on targets and for the block recoil on the caster.
     */
    public static class DamageSourcehornCharge extends EntityDamageSource {
        public DamageSourcehornCharge(Player p) {
            super("hornCharge", p);
            this.m_19380_();
        }
    
        @Override
        public String m_19385_() {
            return "hornCharge";
        }
    }
}
