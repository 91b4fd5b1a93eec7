/*
 * Defines a legendary wither familiar: its registration, three mob effects, three quests driven by
 * Forge events, and the abilities those quests unlock. The Shadow of Destruction quest uses
 * per-player persistent data keyed under FAMILIAR_ID: an interaction handler writes a fight-mode
 * flag and a wither UUID string, a tick handler debuffs the player and clears both once the fight
 * ends, and a death handler credits the quest only for that stored wither. The Oblivion Lance
 * ultimate puts an OblivionLanceState into activeSequences under the player's UUID, and the
 * sequence callback registered in register() advances it one step per call until it completes.
 */
package net.eltario.familiarsminecraftpack.familiars.database.legendary;

import static net.eltario.factory.EffectCreationFactory.applyPotionEffect;
import static net.eltario.factory.EffectCreationFactory.createParticleExplosion;
import static net.eltario.factory.EffectCreationFactory.createParticleRing;
import static net.eltario.factory.FamiliarDataFactory.getHighestQuestProgress;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveAbilityChecks;
import static net.eltario.factory.FamiliarDataFactory.zInitializePreemptiveQuestChecks;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_ManualCompletionCheck;
import static net.eltario.factory.FamiliarDataFactory.zTRACKER_NoCompletion;
import static net.eltario.factory.MethodCreationFactory.getServerLevel;
import static net.eltario.factory.MethodCreationFactory.processTickEveryIntervalPhaseEnd;
import static net.eltario.factory.PersistentDataFactory.getPersistentBoolean;
import static net.eltario.factory.PersistentDataFactory.getPersistentString;
import static net.eltario.factory.PersistentDataFactory.setPersistentBoolean;
import static net.eltario.factory.PersistentDataFactory.setPersistentString;
import static net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil.checkProgressAndtransformCreatedEntity;
import static net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor.activeSequences;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;
import net.eltario.factory.CooldownFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.SoulHarvestEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.legendary.WitheringPresenceEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.OblivionLanceSkullEntity;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.FamiliarSequenceProcessor;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.familiarsreimaginedapi.network.ModNetworking;
import net.eltario.familiarsreimaginedapi.network.packet.ParticleGroupPacket;
import net.eltario.familiarsreimaginedapi.particle.array.CustomParticleGroup;

@FamiliarsDefinition(familiarID = "familiarsminecraftpack:familiar_wither", xpLevelCost = 60)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarWither {
    /**
     * Menu scale and vertical offset, passed only to the RegisterFamiliarEvent posted in
     * register().
     */
    private static final float MENU_SCALE = 30.0F;
    private static final int MENU_Y_OFFSET = 80;

    /**
     * Serves both as the familiar's registered id and as the namespace for every persistent key
     * this class reads and writes.
     */
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_wither");

    private static final int ABILITY_COLOR = 0x696969;
    private static final int QUEST_COLOR = 0x505050;

    private static final String SHADOW_OF_DESTRUCTION_QUEST = "shadowOfDestruction";
    /**
     * A target of 1 means a single qualifying wither kill completes the quest.
     */
    private static final int SHADOW_OF_DESTRUCTION_TARGET = 1;
    /**
     * Persistent key for the boolean flag that is true while the player has an active challenge
     * against a specific wither.
     */
    private static final String FAMILIAR_FIGHT_MODE_KEY = "FamiliarFightMode";
    /**
     * Persistent key for that wither's UUID as a string; an empty string means no wither is being
     * tracked.
     */
    private static final String FIGHT_WITHER_UUID_KEY = "FightWitherUUID";

    private static final String NECROTIC_COLLECTOR_QUEST = "necroticCollector";
    private static final int NECROTIC_COLLECTOR_TARGET = 25;

    private static final String ASHEN_SACRIFICE_QUEST = "ashenSacrifice";
    private static final int ASHEN_SACRIFICE_TARGET = 100;

    /**
     * The supplier runs only when the effect registry creates the entry, so .get() on these
     * objects is used only inside ability methods.
     */
    public static final RegistryObject<MobEffect> WITHERING_PRESENCE = ModEffects.MOB_EFFECTS.register("withering_presence",
            () -> new WitheringPresenceEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/withering_presence.png"), ABILITY_COLOR));

    /**
     * Used only as a ready indicator: oblivionLanceIndicator adds it while the ultimate is off
     * cooldown and removes it while it is on cooldown.
     */
    public static final RegistryObject<MobEffect> OBLIVION_LANCE = ModEffects.MOB_EFFECTS.register("oblivion_lance",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, QUEST_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/oblivion_lance.png"), QUEST_COLOR));

    public static final RegistryObject<MobEffect> SOUL_HARVEST = ModEffects.MOB_EFFECTS.register("soul_harvest",
            () -> new SoulHarvestEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/soul_harvest.png"), ABILITY_COLOR));

    public static void register() {
        // The familiar is announced by posting an event on the mod bus, so this method has to run
        // while that bus is available.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        modEventBus.post(new RegisterFamiliarEvent(FAMILIAR_ID, ModEntityTypes.FAMILIAR_WITHER_ENTITY,
                "Malphas, Harbinger of the Void", FamiliarRarity.LEGENDARY,
                MENU_SCALE, MENU_Y_OFFSET, "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_wither.png")),
                "familiar.familiarsminecraftpack.FamiliarWither.description"));

        // Keeps the sequence running until its state reports completion
        FamiliarSequenceProcessor.registerSequence("oblivionLance", (player, state) -> {
            // A state of any other type is reported as not continuing and is never processed.
            if (!(state instanceof OblivionLanceState)) return false;
            processOblivionLance(player, (OblivionLanceState) state);
            // processOblivionLance has already removed the map entry by the time isComplete()
            // turns true, so false here agrees with that removal.
            return !((OblivionLanceState) state).isComplete();
        });
    }

    @SubscribeEvent
    public static void shadowOfDestructionInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        if (!zInitializePreemptiveQuestChecks(player, SHADOW_OF_DESTRUCTION_QUEST)) return;
        if (!(event.getTarget() instanceof WitherBoss wither)) return;

        // Interactions are ignored while wither.m_31502_() is zero or less.
        if (wither.m_31502_() <= 0) return;

        // Marks this wither as the one the player has challenged
        setPersistentBoolean(player, FAMILIAR_ID, FAMILIAR_FIGHT_MODE_KEY, true);
        // The stored string is later passed to UUID.fromString and compared with m_20149_(), so it
        // has to stay in the form m_20149_() returns. Interacting with another wither overwrites
        // it, so only one wither is tracked per player.
        setPersistentString(player, FAMILIAR_ID, FIGHT_WITHER_UUID_KEY, wither.m_20149_());
        // Cancelling the event keeps the interaction from reaching any other handling.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void shadowOfDestructionDebuffs(TickEvent.PlayerTickEvent event) {
        // The handler does nothing unless processTickEveryIntervalPhaseEnd passes with interval
        // 10. If that means once every 10 ticks, each 30-tick effect below is refreshed with about
        // 20 ticks left and never lapses mid-fight.
        if (!processTickEveryIntervalPhaseEnd(event, 10)) return;

        Player player = event.player;
        // Returns early when player.f_19853_.f_46443_ is true, so the fight state is only changed
        // on the other branch.
        if (player.f_19853_.f_46443_) return;

        boolean inFightMode = getPersistentBoolean(player, FAMILIAR_ID, FAMILIAR_FIGHT_MODE_KEY, false);
        if (!inFightMode) return;

        // Fight mode ends once the player dies or the challenged wither is gone.
        ServerLevel serverLevel = getServerLevel(player);
        String fightWitherUUID = getPersistentString(player, FAMILIAR_ID, FIGHT_WITHER_UUID_KEY, "");
        // With no server level or an empty UUID string, the lookup is skipped and fightWither
        // stays null, which the next check treats as the end of the fight.
        Entity fightWither = (serverLevel == null || fightWitherUUID.isEmpty()) ? null : serverLevel.m_8791_(UUID.fromString(fightWitherUUID));
        if (!player.m_6084_() || fightWither == null || !fightWither.m_6084_()) {
            // The flag and the UUID are reset together, so no stale UUID remains once fight mode
            // is off.
            setPersistentBoolean(player, FAMILIAR_ID, FAMILIAR_FIGHT_MODE_KEY, false);
            setPersistentString(player, FAMILIAR_ID, FIGHT_WITHER_UUID_KEY, "");
            return;
        }

        // Both effects use amplifier 1 and pass false for the two flags of the five-argument
        // MobEffectInstance constructor.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 1, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, false));
    }

    @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 60)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = SHADOW_OF_DESTRUCTION_TARGET)
    @SubscribeEvent
    public static void shadowOfDestruction(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof WitherBoss wither)) return;
        // Only kills whose source entity is a player count; a null source or any other entity is
        // ignored.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!zInitializePreemptiveQuestChecks(player, SHADOW_OF_DESTRUCTION_QUEST)) return;

        boolean inFightMode = getPersistentBoolean(player, FAMILIAR_ID, FAMILIAR_FIGHT_MODE_KEY, false);
        String fightWitherUUID = getPersistentString(player, FAMILIAR_ID, FIGHT_WITHER_UUID_KEY, "");

        // A wither killed without being challenged first, or one other than the challenged wither,
        // earns nothing.
        if (!inFightMode || !wither.m_20149_().equals(fightWitherUUID)) return;

        // Fight mode is cleared before progress is recorded, so a second death event for the same
        // wither fails the check above.
        setPersistentBoolean(player, FAMILIAR_ID, FAMILIAR_FIGHT_MODE_KEY, false);
        setPersistentString(player, FAMILIAR_ID, FIGHT_WITHER_UUID_KEY, "");

        // Adds 1 toward the target of 1. The explosion only plays when the tracker reports that
        // progress changed.
        boolean progressUpdated = zTRACKER_NoCompletion(player, SHADOW_OF_DESTRUCTION_QUEST, 1, SHADOW_OF_DESTRUCTION_TARGET);
        if (progressUpdated) {
            ServerLevel serverLevel = getServerLevel(player);
            if (serverLevel != null) {
                createParticleExplosion(serverLevel, wither.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123762_, 8);
            }
        }

        // Reads progress separately from the update result, so the ritual below still runs when
        // the tracker did not change progress but progress of at least 1 is already recorded.
        int currentProgress = getHighestQuestProgress(player, SHADOW_OF_DESTRUCTION_QUEST);
        if (currentProgress < 1) return;

        // Spawns a fresh wither at the death spot to be transformed by the ritual
        WitherBoss ritualWither = EntityType.f_20496_.m_20615_(player.f_19853_);
        if (ritualWither == null) return;

        // Placed at the dead wither's coordinates before being added to the world, so the ritual
        // happens where the kill happened.
        ritualWither.m_6034_(wither.m_20185_(), wither.m_20186_(), wither.m_20189_());
        player.f_19853_.m_7967_(ritualWither);

        // Hands the spawned wither to the ritual helper with required progress 1, the
        // "RitualWither" tag and the message that follows the entity's name.
        checkProgressAndtransformCreatedEntity(player, ritualWither,
                SHADOW_OF_DESTRUCTION_QUEST, 1, "RitualWither", FAMILIAR_ID,
                ParticleTypes.f_123762_, SoundEvents.f_12563_, " acknowledges your mastery over destruction!");
    }

    @FamiliarsDefinition(abilitySlot = 1)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:withering_presence", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void witheringPresence(Player player) {
        // The ability checks under "witheringPresence" decide whether the effect is applied at
        // all.
        if (!zInitializePreemptiveAbilityChecks(player, "witheringPresence")) return;
        // Integer.MAX_VALUE as duration with amplifier 0 keeps the effect on until something
        // removes it.
        applyPotionEffect(player, WITHERING_PRESENCE.get(), Integer.MAX_VALUE, 0, false, true);
    }

    @FamiliarsDefinition(questUnlocksSlot = 2, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = NECROTIC_COLLECTOR_TARGET)
    public static Set<Item> necroticCollector() {
        // The item quest accepts exactly one item type; its annotation sets a target of 25.
        return Set.of(Items.f_42679_);
    }

    @FamiliarsDefinition(abilitySlot = 2, slotUnlockedByDefault = false)
    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:soul_harvest", amplifier = 0)
    @AbilityFormat(color = ABILITY_COLOR)
    public static void soulHarvest(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, "soulHarvest")) return;
        applyPotionEffect(player, SOUL_HARVEST.get(), Integer.MAX_VALUE, 0, false, true);
    }

    @FamiliarsDefinition(questUnlocksSlot = 3, xpLevelCost = 30, slotUnlockedByDefault = false)
    @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = ASHEN_SACRIFICE_TARGET)
    @SubscribeEvent
    public static void ashenSacrifice(LivingDeathEvent event) {
        // Fires on every living entity's death, not only on deaths caused by a player.
        LivingEntity dyingEntity = event.getEntityLiving();

        // Only entities that carry MobEffects.f_19615_ at death count toward the quest.
        if (!dyingEntity.m_21023_(MobEffects.f_19615_)) return;

        // Gathers players inside the dying entity's bounding box grown by 16 blocks on every side,
        // so several players can each get credit for one death.
        List<Player> nearbyPlayers = dyingEntity.f_19853_.m_45976_(Player.class,
                dyingEntity.m_142469_().m_82400_(16.0D));

        for (Player player : nearbyPlayers) {
            // Players failing the quest checks are skipped individually, without stopping the loop
            // for the others.
            if (!zInitializePreemptiveQuestChecks(player, ASHEN_SACRIFICE_QUEST)) continue;

            // Adds 1 per qualifying death toward 100; the smoke-style burst shows only when
            // progress actually changed.
            boolean progressUpdated = zTRACKER_NoCompletion(player, ASHEN_SACRIFICE_QUEST, 1, ASHEN_SACRIFICE_TARGET);
            if (progressUpdated) {
                ServerLevel serverLevel = getServerLevel(player);
                if (serverLevel != null) {
                    createParticleExplosion(serverLevel, dyingEntity.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123746_, 8);
                }
            }

            int currentProgress = getHighestQuestProgress(player, ASHEN_SACRIFICE_QUEST);
            // Completion is checked by hand once progress reaches 100, because the tracker call
            // above does not complete the quest.
            if (currentProgress >= ASHEN_SACRIFICE_TARGET) {
                zTRACKER_ManualCompletionCheck(player, ASHEN_SACRIFICE_QUEST, ASHEN_SACRIFICE_TARGET);
            }
        }
    }

    @FamiliarsDefinition(abilitySlot = 3, slotUnlockedByDefault = false)
    @AbilityCategory(value = "ultimate", cooldown = 100)
    @LinkedAbilities(primed = "oblivionLanceIndicator")
    @AbilityFormat(color = QUEST_COLOR)
    public static void oblivionLance(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, "oblivionLance")) return;
        // Starting again puts a new state under the same "oblivionLance" key, so each player has
        // at most one lance sequence in the map.
        startOblivionLanceSequence(player);
    }

    @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:oblivion_lance", ticking = true)
    public static void oblivionLanceIndicator(Player player) {
        if (!zInitializePreemptiveAbilityChecks(player, "oblivionLance")) return;
        // Work is gated by shouldProcessTick with 5, so the effect is toggled at that rate rather
        // than on every call.
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "oblivionLance");
        boolean hasEffect = player.m_21023_(OBLIVION_LANCE.get());

        // The indicator effect is shown only while the ability is ready
        if (!isOnCooldown && !hasEffect) {
            // The effect is changed only when it disagrees with the cooldown, so it is not
            // reapplied on every processed tick.
            applyPotionEffect(player, OBLIVION_LANCE.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (isOnCooldown && hasEffect) {
            player.m_21195_(OBLIVION_LANCE.get());
        }
    }

    /**
     * Per-cast state for the lance. Over its 140 steps, step 1 spawns the skull, steps 5 to 100
     * charge and aim it every 5 steps, step 101 fires it, and later steps track it in flight until
     * step 140 ends the sequence.
     */
    public static class OblivionLanceState {
        public int currentStep = 0;
        public final int totalSteps = 140;
        public final Player caster;
        public WitherSkull witherSkull;
        public Vec3 startPosition;
        public Vec3 targetPosition;
        public LivingEntity targetEntity;
        public boolean fired = false;
        public boolean cleanupComplete = false;

        public OblivionLanceState(Player caster) {
            this.caster = caster;
            // The skull starts 2 blocks above the caster's position at cast time; the same point
            // anchors the launch effects and the 32-block flight limit.
            this.startPosition = caster.m_20182_().m_82520_(0, 2, 0);

            Vec3 eyePos = caster.m_20299_(1.0F);
            Vec3 lookVec = caster.m_20154_();
            // The first hit result, from m_19907_ with reach 50, limits how far the entity search
            // below may look.
            HitResult hit = caster.m_19907_(50.0, 0.0F, false);
            Vec3 reach = lookVec.m_82490_(50.0);
            // When that result is not a miss, its squared distance from the eye caps the entity
            // search, so entities behind it are not chosen; on a miss the cap is 50 × 50 = 2500.
            double maxDistSqr = hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_().m_82557_(eyePos) : 50.0 * 50.0;
            // Searches along the 50-block look ray within the caster's box stretched by the ray
            // and grown by 1, accepting only living entities other than the caster.
            EntityHitResult entityHitResult = ProjectileUtil.m_37287_(caster, eyePos, eyePos.m_82549_(reach),
                    caster.m_142469_().m_82369_(reach).m_82400_(1.0), e -> e instanceof LivingEntity && e != caster, maxDistSqr);
            // An entity hit takes priority over the first result whenever one is found.
            if (entityHitResult != null) hit = entityHitResult;

            if (hit.m_6662_() == HitResult.Type.ENTITY && hit instanceof EntityHitResult entityHit) {
                // A living target is stored so the skull can follow it while charging; any other
                // entity hit gives a fixed point instead.
                if (entityHit.m_82443_() instanceof LivingEntity living && living != caster) {
                    this.targetEntity = living;
                    this.targetPosition = living.m_20182_();
                } else {
                    this.targetEntity = null;
                    this.targetPosition = hit.m_82450_();
                }
            } else if (hit.m_6662_() != HitResult.Type.MISS) {
                this.targetEntity = null;
                this.targetPosition = hit.m_82450_();
            } else {
                this.targetEntity = null;
                // With nothing hit, the target is the point 50 blocks along the look direction
                // from the eye.
                this.targetPosition = eyePos.m_82549_(lookVec.m_82490_(50.0));
            }
        }

        public boolean isComplete() {
            return currentStep >= totalSteps;
        }

        public void incrementStep() {
            currentStep++;
        }

        /**
         * Aims at a living target's mid-height, such as y 64.9 for a 1.8-tall entity standing at y
         * 64. Once the target dies, the last fixed targetPosition from construction is returned
         * instead.
         */
        public Vec3 getCurrentTargetPosition() {
            if (targetEntity != null && targetEntity.m_6084_()) {
                return targetEntity.m_20182_().m_82520_(0, targetEntity.m_20206_() / 2.0F, 0);
            }
            return targetPosition;
        }
    }

    static void processOblivionLance(Player player, OblivionLanceState state) {
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        // With no server level the method returns before incrementing, so that call does not
        // advance the sequence.
        if (level == null) return;

        // The step is incremented first, so the first processed call sees step 1 and the 140th
        // sees completion.
        state.incrementStep();

        // Step 1: spawn the skull above the caster
        if (state.currentStep == 1) {
            // If creation returns null, every later phase is skipped because witherSkull stays
            // null, and the sequence simply counts up to 140.
            state.witherSkull = ModEntityTypes.OBLIVION_LANCE_SKULL_ENTITY.get().m_20615_(level);
            if (state.witherSkull != null) {
                state.witherSkull.m_5602_(player);
                state.witherSkull.m_6034_(state.startPosition.f_82479_, state.startPosition.f_82480_, state.startPosition.f_82481_);
                // Zero velocity makes the skull hover at the start point until it is fired.
                state.witherSkull.m_20256_(Vec3.f_82478_);
                level.m_7967_(state.witherSkull);

                createParticleExplosion(level, state.startPosition, ParticleTypes.f_123762_, 15);
                MethodCreationFactory.playSound(player, SoundEvents.f_12558_, 0.8F, 0.5F);
            }
        }

        // Steps up to 100: charge the skull while keeping it aimed at the target
        if (state.currentStep <= 100 && state.currentStep % 5 == 0 && state.witherSkull != null && state.witherSkull.m_6084_()) {
            int chargeProgress = state.currentStep;
            // Charge fraction, for example 0.5 at step 50 and 1.0 at step 100.
            float chargePercent = chargeProgress / 100.0f;
            Vec3 skullPos = state.witherSkull.m_20182_();
            CustomParticleGroup group = new CustomParticleGroup(ParticleTypes.f_123745_, skullPos);

            group.setLifetime(1);

            // More particles in a tighter ring as the charge builds: at step 50 this gives 35
            // particles within radius 2.25, at step 100 50 within 1.5.
            int particleCount = (int)(20 + chargePercent * 30);
            float maxRadius = 3.0f - chargePercent * 1.5f;

            for (int i = 0; i < particleCount; i++) {
                // Adding 0.3 radians per step turns the ring a little on each pulse.
                double angle = 2 * Math.PI * i / particleCount + chargeProgress * 0.3;
                double verticalOffset = (Math.random() - 0.5) * 2;
                float radius = (float)(Math.random() * maxRadius);

                Vec3 particlePos = new Vec3(
                        Math.cos(angle) * radius,
                        verticalOffset,
                        Math.sin(angle) * radius
                );

                CustomParticleGroup.CustomParticleGroupMember particle = group.addParticleWithProperties(particlePos);

                // Normalises the offset and negates it, so each particle moves toward the skull at
                // 0.05 + 0.15 × charge, which is 0.125 at step 50.
                Vec3 inwardVelocity = particlePos.m_82541_().m_82490_(-(0.05 + chargePercent * 0.15));
                particle.setVelocity(inwardVelocity);
                particle.setLifetime(15 + (int)(chargePercent * 10));
                particle.setSize(0.4f + chargePercent * 0.3f);
                particle.setFadeOut(5);
                particle.setColor(0x0D0D0D);
            }

            // The group goes only to clients within 64 blocks of the skull in the same dimension.
            ModNetworking.INSTANCE.send(
                    PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                            skullPos.f_82479_, skullPos.f_82480_, skullPos.f_82481_,
                            64.0, level.m_46472_()
                    )),
                    new ParticleGroupPacket(group)
            );

            // Extra bursts on steps 20, 40, 60, 80 and 100, with 5 + 10 × charge particles, which
            // is 9 at step 40.
            if (chargeProgress % 20 == 0) {
                createParticleExplosion(level, state.witherSkull.m_20182_(), ParticleTypes.f_123762_, (int)(5 + chargePercent * 10));
            }

            // The sound's pitch rises linearly from 0.5 toward 1.5 as the charge grows.
            float pitch = 0.5f + chargePercent * 1.0f;
            MethodCreationFactory.playSound(player, SoundEvents.f_11739_, 0.3f, pitch);

            // Velocity is zeroed again on each pulse so the skull stays put while it is being
            // re-aimed.
            state.witherSkull.m_20256_(Vec3.f_82478_);

            Vec3 currentTarget = state.getCurrentTargetPosition();
            Vec3 direction = currentTarget.m_82546_(skullPos).m_82541_();

            // Yaw is atan2(z, x) in degrees plus 90, and pitch is the negated elevation angle: a
            // direction of (0, 0, 1) gives yaw 180, and (0, 1, 0) gives pitch −90.
            float yaw = (float)(Math.atan2(direction.f_82481_, direction.f_82479_) * (180.0 / Math.PI)) + 90.0F;
            float targetPitch = -(float)(Math.atan2(direction.f_82480_, Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_)) * (180.0 / Math.PI));

            state.witherSkull.m_146922_(yaw);
            state.witherSkull.m_146926_(targetPitch);
        }

        // Step 101: launch the skull toward the target
        if (state.currentStep == 101 && !state.fired && state.witherSkull != null && state.witherSkull.m_6084_()) {
            Vec3 currentTarget = state.getCurrentTargetPosition();
            Vec3 skullPos = state.witherSkull.m_20182_();
            Vec3 direction = currentTarget.m_82546_(skullPos).m_82541_();

            double velocity = 1.2;
            // Passes the unit direction, speed 1.2 and 0.0F to m_6686_.
            state.witherSkull.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, (float)velocity, 0.0F);
            state.fired = true;

            CustomParticleGroup launchGroup = new CustomParticleGroup(ParticleTypes.f_123745_, state.startPosition);
            launchGroup.setLifetime(1);

            for (int i = 0; i < 80; i++) {
                double theta = Math.random() * Math.PI * 2;
                // Taking phi as acos(2u − 1) spreads the 80 burst directions evenly over a sphere
                // instead of bunching them at the poles.
                double phi = Math.acos(2 * Math.random() - 1);

                Vec3 burstDirection = new Vec3(
                        Math.sin(phi) * Math.cos(theta),
                        Math.sin(phi) * Math.sin(theta),
                        Math.cos(phi)
                );

                double speed = 0.4 + Math.random() * 0.3;
                // Every burst particle starts at the group origin and spreads out only through its
                // velocity.
                CustomParticleGroup.CustomParticleGroupMember burstParticle = launchGroup.addParticleWithProperties(Vec3.f_82478_);
                burstParticle.setVelocity(burstDirection.m_82490_(speed));
                burstParticle.setLifetime(30);
                burstParticle.setSize(0.8f);
                burstParticle.setColor(0x1A1A1A);
                burstParticle.setFadeOut(10);
                burstParticle.setGravity(-0.02f);
            }

            ModNetworking.INSTANCE.send(
                    PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                            state.startPosition.f_82479_, state.startPosition.f_82480_, state.startPosition.f_82481_,
                            64.0, level.m_46472_()
                    )),
                    new ParticleGroupPacket(launchGroup)
            );

            createParticleExplosion(level, state.startPosition, ParticleTypes.f_123813_, 20);
            createParticleRing(level, state.startPosition, ParticleTypes.f_123745_, 3.0f, 16, 0.0);

            MethodCreationFactory.playSound(player, SoundEvents.f_11913_, 2.0F, 0.3F);
            MethodCreationFactory.playSound(player, SoundEvents.f_12558_, 2.0F, 1.5F);
        }

        // In flight: trail particles, detonate once the skull has travelled too far
        if (state.fired && state.witherSkull != null && state.witherSkull.m_6084_()) {
            Vec3 pos = state.witherSkull.m_20182_();
            // Reversed and scaled velocity points behind the skull, so the two trails sit 0.8 and
            // 1.2 velocity lengths back along its path.
            Vec3 velocity = state.witherSkull.m_20184_().m_82490_(-0.8);
            createParticleExplosion(level, pos.m_82549_(velocity), ParticleTypes.f_123745_, 3);
            createParticleExplosion(level, pos.m_82549_(velocity.m_82490_(1.5)), ParticleTypes.f_123762_, 2);

            // Measured from the start point, so once the skull is more than 32 blocks away it
            // detonates, or is discarded if it is not an OblivionLanceSkullEntity.
            double distanceTraveled = pos.m_82554_(state.startPosition);
            if (distanceTraveled > 32.0) {
                if (state.witherSkull instanceof OblivionLanceSkullEntity oblivionSkull) {
                    oblivionSkull.triggerExplosion();
                } else {
                    state.witherSkull.m_142687_(Entity.RemovalReason.DISCARDED);
                }
                // Clearing the reference stops the trail and the final cleanup from touching the
                // skull again.
                state.witherSkull = null;
            }
        }

        if (state.isComplete()) {
            // At step 140 any skull still alive is discarded, so a lance never outlives its
            // sequence.
            if (state.witherSkull != null && state.witherSkull.m_6084_()) {
                state.witherSkull.m_142687_(Entity.RemovalReason.DISCARDED);
                state.witherSkull = null;
            }

            // Relies on startOblivionLanceSequence having created this player's map; the entry is
            // removed here while the registered callback also returns false.
            activeSequences.get(player.m_142081_()).remove("oblivionLance");
        }
    }

    public static void startOblivionLanceSequence(Player player) {
        UUID playerUUID = player.m_142081_();
        // The player's sequence map is created on first use and kept afterwards.
        if (!activeSequences.containsKey(playerUUID)) {
            activeSequences.put(playerUUID, new HashMap<>());
        }

        // Targeting happens in the constructor, so the target is chosen at cast time rather than
        // when the skull is fired.
        OblivionLanceState state = new OblivionLanceState(player);
        activeSequences.get(playerUUID).put("oblivionLance", state);
    }
}
