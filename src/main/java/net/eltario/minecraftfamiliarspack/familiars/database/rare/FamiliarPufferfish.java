/*
 * Registers a rare pufferfish familiar together with its two mob effects, two quests and three
 * abilities, all driven by Forge events. The bitterEndurance quest counts damage taken while the
 * player holds the Items.f_42456_ bucket. Once that count reaches 20, right-clicking a block with
 * the bucket queues a task that finds a nearby Pufferfish and converts it through
 * RitualEntityHelper. Spineburst hits back at living attackers with its own
 * DamageSourceSpineburst, and deathByBarbs counts only deaths whose source is that type, so the
 * ability feeds the second quest. Quest progress and ability checks live in FamiliarDataFactory,
 * keyed by the quest and ability name strings used here.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.rare;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.EntityDamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegistryObject;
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
import net.eltario.minecraftfamiliarspack.effect.familiar.rare.SwellshieldEffect;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarPufferfish
{
    /**
     * Posts a RegisterFamiliarEvent on the mod event bus rather than the Forge bus, so it only
     * reaches listeners registered on the mod bus. Its first argument uses the same id as
     * FAMILIAR_ID, which later supplies the ritual familiar's coloured name.
     */
    public static void register()
    {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_pufferfish"), // Unique ID
                ModEntityTypes.FAMILIAR_PUFFERFISH_ENTITY, // Entity type
                "Aurelox the Brined Warden",             // Display name
                FamiliarRarity.RARE,                            // Rarity
                28.0f,
                20,
                "Minecraft Pack",                   // Mod name
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_pufferfish.png")),
                "familiar.minecraftfamiliarspack.FamiliarPufferfish.description"
        ));
    }

    /**
     * The supplier runs only when the MOB_EFFECTS deferred register fires, and calling
     * SPINEBURST.get() before then fails. The id "spineburst" has to match the potionEffect string
     * "minecraftfamiliarspack:spineburst" on spineburstVisualEffect.
     */
    public static final RegistryObject<MobEffect> SPINEBURST = ModEffects.MOB_EFFECTS.register("spineburst",
            () -> new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,  // Category of effect (beneficial, harmful, etc.)
                    0x00FF00,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/spineburst.png"),   // Path under assets/<mod-id>/textures/mob_effect/
                    0x00FF00
            )
    );

    /**
     * Registered under "swellshield", which the potionEffect attribute on swellshield refers to as
     * "minecraftfamiliarspack:swellshield". Renaming one without the other breaks that link.
     */
    public static final RegistryObject<MobEffect> SWELLSHIELD = ModEffects.MOB_EFFECTS.register("swellshield",
            () -> new SwellshieldEffect(
                    MobEffectCategory.BENEFICIAL,
                    0xADD8E6,
                    new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/swellshield.png"),
                    0xADD8E6
            )
    );

    // ================= Bitter Endurance Quest Config =================
    private static final String BITTER_ENDURANCE_STRING = "hits taken with pufferfish bucket in hand";
    /**
     * These values appear inside annotations, so they must stay compile-time constants: static
     * final primitives or strings with constant initialisers.
     */
    private static final int QUEST_COLOR = 0xFFD700; // Gold
    private static final int BITTER_ENDURANCE_TARGET = 20;
    /**
     * Key under which FamiliarDataFactory stores and reads this quest's progress, shared by
     * bitterEndurance and bitterEnduranceComplete.
     */
    private static final String QUEST_NAME = "bitterEndurance";

    // ================= Ritual Transformation Config =================
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_pufferfish");
    /**
     * Handed to transformToRitualEntity as the key for the converted pufferfish.
     */
    private static final String RITUAL_ENTITY_KEY = "RitualPufferfish";
    private static final String CUSTOM_MESSAGE = " {Name} awakens through your bitter endurance.";

    // ================= Animation Config =================
    private static final int PROGRESS_PARTICLE_COUNT = 15;
    /**
     * Ring settings used by each progress step of bitterEndurance, and by the pre-spawn rings,
     * which use their own radii.
     */
    private static final float RING_RADIUS = 1.0f;
    private static final int RING_PARTICLE_COUNT = 12;
    /**
     * Volume and pitch of the progress sound in bitterEndurance.
     */
    private static final float SOUND_VOLUME = 0.7f;
    private static final float SOUND_PITCH = 1.2f;
    private static final float BUBBLE_HEIGHT_OFFSET = 1.5f;

    /**
     * Fires on LivingDamageEvent and adds one progress point per damaging hit while either hand
     * holds the bucket. Checks run from cheapest to costliest, so a non-player, an uninitialised
     * quest, zero damage or a missing bucket returns before any tracker call.
     */
    @QuestCategory(
            value = "combatQuest",
            titleColor = QUEST_COLOR
    )
    @QuestProgress(
            targetInt = BITTER_ENDURANCE_TARGET,
            currentInt = 0,
            targetString = BITTER_ENDURANCE_STRING
    )
    @SubscribeEvent
    public static void bitterEndurance(LivingDamageEvent event)
    {
        // Keeps only players, and binds player for the rest of the method.
        if (!(event.getEntity() instanceof Player player)) return;

        // 1. Quest initialization check
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            // Returns when FamiliarDataFactory says the quest is not active for this player, so
            // nothing is counted before the quest is set up.
            return;
        }

        // 2. Damage validation
        if (event.getAmount() <= 0) return;

        // 3. Item requirement check
        if (isHoldingPufferfishBucket(player))
        {
            // Update quest progress
            boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                    player, QUEST_NAME, 1, BITTER_ENDURANCE_TARGET);

            // When the tracker reports no update, for example with progress already capped by the
            // NoCompletion tracker, no particles, sound or message play.
            if (progressUpdated) {
                // Get server level for particle effects
                ServerLevel level = MethodCreationFactory.getServerLevel(player);
                // A null level skips the feedback and the milestone message alike, but the
                // progress point already counted stays.
                if (level != null) {
                    // Particle ring effect around player
                    EffectCreationFactory.createParticleRing(
                            level,
                            player.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123795_,
                            RING_RADIUS,
                            RING_PARTICLE_COUNT,
                            0.5
                    );

                    // Falling particles around the player
                    EffectCreationFactory.createFallingParticles(
                            level,
                            player.m_142538_(),
                            ParticleTypes.f_123774_,
                            PROGRESS_PARTICLE_COUNT,
                            0.5f,
                            1.5f
                    );

                    // Play subtle feedback sound
                    MethodCreationFactory.playSound(
                            player,
                            SoundEvents.f_12289_,
                            SOUND_VOLUME,
                            SOUND_PITCH
                    );

                    // Milestone messages
                    int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
                    // Reads progress after the increment, so messages show at 5, 10, 15 and 20 out
                    // of 20. A hit that takes progress from 6 to 7 gives 7 % 5 = 2 and shows
                    // nothing.
                    if (currentProgress % 5 == 0) {
                        MethodCreationFactory.displayPlayerMessage(player,
                                "The spines grow stronger... (" + currentProgress + "/" + BITTER_ENDURANCE_TARGET + ")",
                                ChatFormatting.YELLOW);
                    }
                }
            }
        }
    }

    /**
     * Completes bitterEndurance by turning a released pufferfish into the ritual familiar. It acts
     * only when the quest is active, the player holds Items.f_42456_ and stored progress is at
     * least 20; otherwise it returns and the interaction goes ahead as normal.
     */
    @SubscribeEvent
    public static void bitterEnduranceComplete(PlayerInteractEvent.RightClickBlock event)
    {
        // No player-type filter is needed here because this event always carries a player.
        Player player = event.getPlayer();

        // 1. Quest initialization check
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            return;
        }

        // 2. Item verification - must be holding pufferfish bucket
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        // Compared with == because each Item is a single registered instance. Any other held item
        // ends the handler.
        if (heldItem.m_41720_() != Items.f_42456_) return;

        // 3. Progress verification
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        // Uses >= so that progress above the target still counts as ready.
        boolean isQuestReady = (currentProgress >= BITTER_ENDURANCE_TARGET);

        if (isQuestReady)
        {
            // Derived from the clicked block position and the clicked face. It is captured by the
            // delayed task below, so both the effects and the later entity search centre on the
            // same block.
            BlockPos placedPos = event.getPos().m_142300_(event.getFace());
            // Looked up once and captured by the lambda. If it is null, the pre-spawn effects and
            // the later spawn effects are skipped, but the task is still queued and the
            // transformation still runs.
            ServerLevel level = MethodCreationFactory.getServerLevel(player);

            if (level != null) {
                // Pre-spawn effects to anticipate familiar appearance
                for (int i = 0; i < 3; i++) {
                    float radius = 0.5f + i * 0.5f;
                    EffectCreationFactory.createParticleRing(
                            level,
                            new Vec3(placedPos.m_123341_() + 0.5, placedPos.m_123342_() + 0.5, placedPos.m_123343_() + 0.5),
                            ParticleTypes.f_123795_,
                            radius,
                            RING_PARTICLE_COUNT,
                            0.5
                    );
                }

                // Anticipatory sphere effect
                EffectCreationFactory.createParticleSphere(
                        level,
                        new Vec3(placedPos.m_123341_() + 0.5, placedPos.m_123342_() + 1, placedPos.m_123343_() + 0.5),
                        ParticleTypes.f_123772_,
                        1.0f, 30
                );
            }

            // Delayed check for spawned pufferfish
            // Queued for about 10 ticks later so the bucket has emptied and the fish has spawned
            player.f_19853_.m_142572_().m_6937_(new TickTask(10, () -> {
                // Find the spawned pufferfish
                List<Pufferfish> spawnedPufferfish = MethodCreationFactory.findEntitiesAroundPos(
                        player.f_19853_,
                        placedPos,
                        Pufferfish.class,
                        2.0
                );

                // If no Pufferfish is within 2.0 of placedPos, the task does nothing, no
                // transformation takes place, and this handler makes no change to the stored quest
                // progress.
                if (!spawnedPufferfish.isEmpty()) {
                    // Takes the first match in the list order returned by findEntitiesAroundPos,
                    // so with several fish nearby only that one is converted.
                    Pufferfish pufferfish = spawnedPufferfish.get(0);

                    // Spawning effects - explosion + wave
                    if (level != null) {
                        // Explosion effect at pufferfish position
                        EffectCreationFactory.createParticleExplosion(
                                level,
                                pufferfish.m_20182_().m_82520_(0, 0.5, 0),
                                ParticleTypes.f_123769_,
                                30 // Particle count
                        );

                        // Expanding wave effect
                        EffectCreationFactory.createExpandingWave(
                                level,
                                pufferfish.m_20182_().m_82520_(0, 0.2, 0),
                                ParticleTypes.f_123795_,
                                0.5f,
                                3.0f,
                                5,
                                0.2f
                        );
                    }

                    // Transform into ritual familiar
                    String overheadName = RitualEntityHelper.getColoredFamiliarName(FAMILIAR_ID);
                    // The quest name and target are handed over with the entity, and the broadcast
                    // text is the coloured name followed by CUSTOM_MESSAGE.
                    RitualEntityHelper.transformToRitualEntity(
                            player,
                            pufferfish,
                            RITUAL_ENTITY_KEY,
                            overheadName,
                            overheadName + CUSTOM_MESSAGE,
                            ParticleTypes.f_123795_,
                            SoundEvents.f_12291_,
                            true,
                            QUEST_NAME,
                            BITTER_ENDURANCE_TARGET
                    );
                }
            }));

            // Runs as soon as the task is queued, whether or not a fish is later found.
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns true if either of the two held stacks, read through m_21205_ and m_21206_, matches
     * Items.f_42456_.
     */
    private static boolean isHoldingPufferfishBucket(Player player)
    {
        return player.m_21205_().m_150930_(Items.f_42456_) ||
                player.m_21206_().m_150930_(Items.f_42456_);
    }


    // ================= Spineburst Ability Config =================
    private static final String SPINEBURST_STRING = "When Hit, apply Thorns II and poison II";
    private static final int SPINEBURST_COLOR = 0x00FF00; // Green
    private static final int POISON_DURATION = 200; // 10 seconds
    private static final int POISON_AMPLIFIER = 0; // Poison I
    private static final float THORNS_DAMAGE = 2.0f; // Thorns II damage
    /**
     * Scales the two horizontal components of the knockback, as traced in the handler.
     */
    private static final float KNOCKBACK_STRENGTH = 1.2f; // Knockback power
    private static final float SOUND_VOLUME_2 = 0.8f;
    private static final float SOUND_PITCH_2 = 1.0f;
    /**
     * Particles sent around the attacker on each trigger; the burst at the player uses a fixed 3.
     */
    private static final int PARTICLE_COUNT = 5;

    @AbilityCategory(value = "custom")
    @AbilityFormat(
            targetString = SPINEBURST_STRING,
            color = SPINEBURST_COLOR
    )
    @LinkedAbilities(
            primed = "spineburstVisualEffect"
    )
    @SubscribeEvent
    public static void spineburst(LivingAttackEvent event)
    {
        // 1. Entity validation
        if (!(event.getEntity() instanceof Player player)) return;

        // 2. Ability initialization check
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "spineburst")) {
            // Players without the ability pass through with no effect on the incoming attack.
            return;
        }

        // 3. Attack source validation
        Entity attacker = event.getSource().m_7639_();
        // The entity from the damage source may be null or not living; instanceof is false in both
        // cases and the method returns.
        if (!(attacker instanceof LivingEntity livingAttacker)) return;

        // 4. Trigger the ability
        FamiliarDataFactory.triggerCustomAbility(player, "spineburst", () -> {
            // Apply thorns damage
            DamageSourceSpineburst thornsSource = new DamageSourceSpineburst(player);
            // Dealing the damage through DamageSourceSpineburst is what lets deathByBarbs
            // recognise a kill with its instanceof check. A plain damage source would never
            // advance that quest.
            livingAttacker.m_6469_(thornsSource, THORNS_DAMAGE);

            // Apply Poison effect
            EffectCreationFactory.applyPotionEffect(livingAttacker, MobEffects.f_19614_, POISON_DURATION, POISON_AMPLIFIER, false, true);

            // Apply knockback effect
            Vec3 knockbackDir = livingAttacker.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            // Adds a push to the attacker's current motion rather than replacing it. For a
            // direction of (0.6, 0, 0.8) the additions are 0.72, 0.2 and 0.96, and the middle
            // value stays at 0.2 whatever the direction.
            livingAttacker.m_20256_(livingAttacker.m_20184_().m_82520_(
                    knockbackDir.f_82479_ * KNOCKBACK_STRENGTH,
                    0.2,
                    knockbackDir.f_82481_ * KNOCKBACK_STRENGTH
            ));

            // Sound effect
            MethodCreationFactory.playSound(player,
                    SoundEvents.f_12295_,
                    SOUND_VOLUME_2,
                    SOUND_PITCH_2);

            // Particle effect at attacker
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // A null level skips only the particles; the damage, poison, push and sound above
            // still apply.
            if (level != null) {
                // Particles around attacker
                level.m_8767_(
                        ParticleTypes.f_123811_,
                        livingAttacker.m_20185_(),
                        livingAttacker.m_20186_() + livingAttacker.m_20192_() / 2,
                        livingAttacker.m_20189_(),
                        PARTICLE_COUNT,
                        0.2, 0.2, 0.2,
                        0.02
                );

                // Small defensive effect at player
                level.m_8767_(
                        ParticleTypes.f_123797_,
                        player.m_20185_(),
                        player.m_20186_() + 1.0,
                        player.m_20189_(),
                        3,
                        0.3, 0.3, 0.3,
                        0.05
                );
            }
        });
    }

    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:spineburst"
    )
    public static void spineburstVisualEffect(Player player)
    {
        // Uses the same "spineburst" key as the combat handler, so the marker effect and the
        // retaliation depend on one ability check.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "spineburst")) {
            return;
        }

        // Apply persistent visual effect
        EffectCreationFactory.applyPotionEffect(
                player,
                SPINEBURST.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }

    /**
     * Custom damage source for Spineburst thorns
     */
    public static class DamageSourceSpineburst extends EntityDamageSource
    {
        /**
         * Uses the attacking player as the source entity, which deathByBarbs later reads back
         * through m_7639_ to credit the kill.
         */
        public DamageSourceSpineburst(Player player)
        {
            super("spineburst", player);
            // Both calls alter this source's own settings before it is passed to m_6469_.
            this.m_19380_();
            this.m_19389_();
        }

        /**
         * Returns the same fixed id that was passed to super, so every instance reports
         * "spineburst".
         */
        @Override
        public String m_19385_() {
            return "spineburst";
        }
    }

    // ================= Quest Config =================
    private static final String DEATH_BY_BARBS_STRING = "killed by Poison Thorns";
    /**
     * Constants from here down belong to deathByBarbs and, like the bitterEndurance ones, must
     * stay compile-time constants because the annotations use them.
     */
    private static final int DEATH_BY_BARBS_COLOR = 0xDC143C; // Crimson red
    private static final int DEATH_BY_BARBS_TARGET = 10;
    private static final String DEATH_BY_BARBS_NAME = "deathByBarbs";

    /**
     * The milestone explosion uses twice this value, so 40 particles.
     */
    private static final int PARTICLE_COUNT_KILL = 20;
    private static final int BUBBLE_RING_COUNT = 15;
    private static final float BUBBLE_RING_RADIUS = 1.0f;
    private static final float BUBBLE_SOUND_VOLUME = 0.7f;
    private static final float BUBBLE_SOUND_PITCH = 1.2f;

    /**
     * With an interval of 3 and a target of 10, milestones fire at 3, 6 and 9, and the final kill
     * at 10 does not land on one.
     */
    private static final int MILESTONE_INTERVAL = 3;
    private static final float MILESTONE_RING_SCALE = 2.0f;

    /**
     * Counts kills dealt by DamageSourceSpineburst, crediting the player stored in that source,
     * and then checks whether the quest is complete. The completion block runs on every such kill
     * once progress is at least 10, even when the tracker reported no update.
     */
    @QuestCategory(
            value = "killQuest",
            titleColor = DEATH_BY_BARBS_COLOR
    )
    @QuestProgress(
            targetInt = DEATH_BY_BARBS_TARGET,
            currentInt = 0,
            targetString = DEATH_BY_BARBS_STRING
    )
    @SubscribeEvent
    public static void deathByBarbs(LivingDeathEvent event)
    {
        // 1. Damage source validation
        if (!(event.getSource() instanceof DamageSourceSpineburst spineburstSource)) return;

        // 2. Player validation
        Entity source = spineburstSource.m_7639_();
        // Returns when the credited entity is missing or is not a player.
        if (!(source instanceof Player player)) return;

        // 3. Quest initialization check
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, DEATH_BY_BARBS_NAME)) {
            // With the quest inactive, neither progress nor the completion block runs.
            return;
        }

        // 4. Update quest progress
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(
                player, DEATH_BY_BARBS_NAME, 1, DEATH_BY_BARBS_TARGET);

        // Only the feedback effects depend on this flag; the completion check below always runs.
        if (progressUpdated) {
            // Get entity position for particle effects
            LivingEntity livingEntity = (LivingEntity) event.getEntity();

            // Get server level for particle effects
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // A null level skips the sound and message as well, and in that case the completion
            // block below also skips its effects.
            if (level != null) {
                // Particle ring around the killed entity
                EffectCreationFactory.createParticleRing(
                        level,
                        livingEntity.m_20182_(),
                        ParticleTypes.f_123772_,
                        BUBBLE_RING_RADIUS,
                        BUBBLE_RING_COUNT,
                        0.5
                );

                // Connection effect - line from player to kill
                EffectCreationFactory.createParticleLine(
                        level,
                        player.m_20182_().m_82520_(0, 1.0, 0),
                        livingEntity.m_20182_().m_82520_(0, 0.5, 0),
                        ParticleTypes.f_123811_,
                        10
                );

                // Play feedback sound
                MethodCreationFactory.playSound(
                        player,
                        SoundEvents.f_12289_,
                        BUBBLE_SOUND_VOLUME,
                        BUBBLE_SOUND_PITCH
                );

                // Check if we need to display a milestone effect
                int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, DEATH_BY_BARBS_NAME);
                // Uses progress read after the tracker call, so the kill that makes progress 6
                // shows the explosion, the wave and the "(6/10)" message.
                if (currentProgress % MILESTONE_INTERVAL == 0) {
                    // Big particle explosion for milestone
                    EffectCreationFactory.createParticleExplosion(
                            level,
                            livingEntity.m_20182_().m_82520_(0, 1.0, 0),
                            ParticleTypes.f_123811_,
                            PARTICLE_COUNT_KILL * 2
                    );

                    // Expanding wave effect for milestone
                    EffectCreationFactory.createExpandingWave(
                            level,
                            livingEntity.m_20182_().m_82520_(0, 0.5, 0),
                            ParticleTypes.f_123795_,
                            0.5f,
                            MILESTONE_RING_SCALE,
                            5,
                            0.1f
                    );

                    // Milestone sound
                    MethodCreationFactory.playSound(
                            player,
                            SoundEvents.f_12291_,
                            1.05f,
                            0.96000004f
                    );

                    // Milestone message
                    MethodCreationFactory.displayPlayerMessage(player,
                            "Bristle's poison grows stronger! (" + currentProgress + "/" + DEATH_BY_BARBS_TARGET + ")",
                            ChatFormatting.GREEN);
                }
            }
        }

        // Check for ability unlock
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, DEATH_BY_BARBS_NAME);
        // Read again outside the progress block so completion is checked even when progressUpdated
        // was false.
        if (currentProgress >= DEATH_BY_BARBS_TARGET) {
            // Explicitly complete quest
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, DEATH_BY_BARBS_NAME, DEATH_BY_BARBS_TARGET);

            // Effects for unlock
            ServerLevel level = MethodCreationFactory.getServerLevel(player);
            // Completion effects run only when a ServerLevel is available; the manual completion
            // call above does not depend on it.
            if (level != null) {
                // Massive particle burst
                EffectCreationFactory.createParticleSphere(
                        level,
                        player.m_20182_().m_82520_(0, 1.0, 0),
                        ParticleTypes.f_123811_,
                        2.0f,
                        50
                );

                // Cascade of expanding waves, 10 ticks apart
                for (int i = 0; i < 3; i++) {
                    // The lambda can capture only effectively final locals, so i is copied. Each
                    // task then gets 0, 1 or 2, giving scales 3, 4 and 5 and heights 0, 0.1 and
                    // 0.2.
                    final int index = i;
                    // Queues three TickTasks whose first argument is i * 10, giving 0, 10 and 20.
                    // The waves are built from the player's position when each task runs, not when
                    // it is queued.
                    level.m_142572_().m_6937_(
                            new TickTask(
                                    i * 10,
                                    () -> {
                                        // The centre is read inside the task, so a player who
                                        // moves between tasks shifts the later waves.
                                        EffectCreationFactory.createExpandingWave(
                                                level,
                                                player.m_20182_().m_82520_(0, 0.1 * index, 0),
                                                ParticleTypes.f_123795_,
                                                0.5f,
                                                3.0f + index,
                                                5,
                                                0.2f
                                        );
                                    }
                            )
                    );
                }
            }
        }
    }

    // ================= Swellshield Ability Config =================
    private static final String SWELLSHIELD_STRING = "Gain Resistance II and Slowness I";
    private static final int SWELLSHIELD_COLOR = 0xADD8E6; // Light blue

    @AbilityCategory(
            value = "potion",
            potionEffect = "minecraftfamiliarspack:swellshield"
    )
    @AbilityFormat(
            targetString = SWELLSHIELD_STRING,
            color = SWELLSHIELD_COLOR
    )
    public static void swellshield(Player player)
    {
        // 1. Ability verification
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "swellshield")) {
            // Players without the ability receive no effect.
            return;
        }

        // 2. Apply the Swellshield effect
        // Infinite duration, amplifier 0
        EffectCreationFactory.applyPotionEffect(
                player,
                SWELLSHIELD.get(),
                Integer.MAX_VALUE,
                0,
                false,
                true
        );
    }
}
