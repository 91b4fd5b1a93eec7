package net.eltario.familiarsminecraftpack.familiars.database.unique;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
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
import net.eltario.familiarsminecraftpack.effect.familiar.unique.TeleportDisruptionEffect;
import net.eltario.familiarsminecraftpack.effect.familiar.unique.VoidSightEffect;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarEndermite {
    private static final float MENU_SCALE = 20.0f;
    private static final int MENU_Y_OFFSET = 60;
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("familiarsminecraftpack", "familiar_endermite");
    private static final int VOID_SIGHT_COLOR = 0x9370DB;
    private static final int VOID_RESCUE_COLOR = 0xBA55D3;
    private static final int TELEPORT_DISRUPTION_COLOR = 0x9966FF;

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                FAMILIAR_ID,
                ModEntityTypes.FAMILIAR_ENDERMITE_ENTITY,
                "The Tiny Shifter",
                FamiliarRarity.UNIQUE,
                MENU_SCALE,
                MENU_Y_OFFSET,
                "Minecraft Pack",
                List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_endermite.png")),
                "familiar.familiarsminecraftpack.FamiliarEndermite.description"
        ));
    }

    // Effects
    public static final RegistryObject<MobEffect> VOID_SIGHT = ModEffects.MOB_EFFECTS.register("void_sight", () -> 
            new VoidSightEffect(
                    MobEffectCategory.BENEFICIAL,
                    VOID_SIGHT_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/void_sight.png"),
                    VOID_SIGHT_COLOR
            ));

    public static final RegistryObject<MobEffect> VOID_RESCUE = ModEffects.MOB_EFFECTS.register("void_rescue", () ->
            new BaseEmptyEffect(
                    MobEffectCategory.BENEFICIAL,
                    VOID_RESCUE_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/void_rescue.png"),
                    VOID_RESCUE_COLOR
            ));

    public static final RegistryObject<MobEffect> TELEPORT_DISRUPTION = ModEffects.MOB_EFFECTS.register("teleport_disruption", () ->
            new TeleportDisruptionEffect(
                    MobEffectCategory.BENEFICIAL,
                    TELEPORT_DISRUPTION_COLOR,
                    new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/teleport_disruption.png"),
                    TELEPORT_DISRUPTION_COLOR
            ));

    // =============== QUEST: VOIDBOUND WHISPERS =============================

    private static final String VOIDBOUND_WHISPERS_QUEST = "voidboundWhispers";
    private static final int VOIDBOUND_WHISPERS_TARGET = 10;
    private static final int QUEST_COLOR = 0x9370DB;
    private static final String CUSTOM_MESSAGE = "The void whispers your name. {Name} emerges from between dimensions!";
    private static final int PROGRESS_PARTICLE_COUNT = 8;
    private static final double ENDERMITE_DETECTION_RADIUS = 5.0;

    // =============== ABILITY: VOID SIGHT =============================

    private static final int VOID_SIGHT_AMPLIFIER = 0;

    // =============== QUEST: EMBRACE THE VOID =============================

    private static final String EMBRACE_THE_VOID_QUEST = "embraceTheVoid";
    private static final int EMBRACE_THE_VOID_TARGET = 5;
    private static final int VOID_DEATH_PARTICLE_COUNT = 8;

    // =============== ABILITY: VOID RESCUE =============================

    private static final int VOID_RESCUE_COOLDOWN = 300;
    /**
     * These rescue constants are not read in this class; the rescue always moves the player onto
     * the highest block above the world origin.
     */
    private static final double VOID_TRIGGER_Y = -60.0;
    private static final double WORLD_HEIGHT_OFFSET = 10.0;
    private static final int RESCUE_PARTICLE_COUNT = 8;

    // =============== QUEST: VOID HUNTER'S MARK =============================

    private static final String VOID_HUNTERS_MARK_QUEST = "voidHuntersMark";
    private static final int VOID_HUNTERS_MARK_TARGET = 25;
    private static final int ENDERMAN_KILL_PARTICLE_COUNT = 6;

    // =============== ABILITY: TELEPORT DISRUPTION =============================

    private static final int TELEPORT_DISRUPTION_AMPLIFIER = 0;

    // ======= Quest: Voidbound Whispers, drop 10 ender pearls near an Endermite =======
    // Perform: Each ender pearl lying within 3 blocks of a nearby Endermite is consumed for progress
    // Completion: Transform the Endermite into its ritual form
    @QuestCategory(
        value = "customQuest",
        titleColor = QUEST_COLOR
    )
    @QuestProgress(targetInt = VOIDBOUND_WHISPERS_TARGET)
    @SubscribeEvent
    public static void voidboundWhispers(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (MethodCreationFactory.isClientSide(player)) return;
        
        // Quest setup logic
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, VOIDBOUND_WHISPERS_QUEST, event)) {
            return;
        }
        
        // Performance throttling
        if (!MethodCreationFactory.processTickEveryInterval(event, 20)) return;
        
        // This early read is overwritten before use; the value that decides completion is re-read
        // after each progress update.
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, VOIDBOUND_WHISPERS_QUEST);
        
        // Find nearby Endermites
        List<Endermite> nearbyEndermites = MethodCreationFactory.findNearbyEntities(player, Endermite.class, ENDERMITE_DETECTION_RADIUS);
        if (nearbyEndermites.isEmpty()) {
            // Both searches use the same 5 block radius around the player, so a pearl can only
            // count if it is within 5 blocks of the player and within 3 of an Endermite.
            return; // No Endermites nearby, quest cannot progress
        }
        
        // Check for ender pearls near Endermites
        List<ItemEntity> nearbyItems = MethodCreationFactory.findNearbyEntities(player, ItemEntity.class, ENDERMITE_DETECTION_RADIUS);
        
        for (ItemEntity itemEntity : nearbyItems) {
            // Only ender pearl stacks count; any other dropped item near an Endermite is left
            // alone and gives no progress.
            if (itemEntity.m_32055_().m_150930_(Items.f_42545_)) {
                // Check if any Endermite is close to this ender pearl
                for (Endermite endermite : nearbyEndermites) {
                    // m_20275_ returns the squared distance, so the square root is taken before
                    // comparing against the 3 block limit; comparing the raw value would need 9.0
                    // instead.
                    double distance = Math.sqrt(endermite.m_20275_(itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_()));
                    if (distance <= 3.0) { // Within 3 blocks of Endermite
                        // Get server level for effects
                        ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
                        if (serverLevel != null) {
                            net.eltario.factory.EffectCreationFactory.createParticleExplosion(
                                serverLevel,
                                itemEntity.m_20182_(),
                                ParticleTypes.f_123760_,
                                PROGRESS_PARTICLE_COUNT
                            );
                        }

                        // Consume one ender pearl (remove the item entity once the stack is used up)
                        itemEntity.m_32055_().m_41774_(1);
                        if (itemEntity.m_32055_().m_41619_()) {
                            itemEntity.m_146870_();
                        }

                        // Update quest progress (Perform)
                        FamiliarDataFactory.zTRACKER_NoCompletion(player, VOIDBOUND_WHISPERS_QUEST, 1, VOIDBOUND_WHISPERS_TARGET);
                        
                        // Check for completion and perform transformation
                        currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, VOIDBOUND_WHISPERS_QUEST);
                        // Completion is checked right after the increment, so the pearl that
                        // reaches 10 triggers the transformation on the same pass using the
                        // Endermite that was next to it.
                        if (currentProgress >= VOIDBOUND_WHISPERS_TARGET) {
                            // Apply special effect to the Endermite before transformation
                            net.eltario.factory.EffectCreationFactory.applyGlowingEffect(endermite, 60, 0);
                            
                            // Perform the quest completion logic (Completion)
                            RitualCreationUtil.checkProgressAndtransformInteractedEntity(
                                player,
                                endermite,
                                VOIDBOUND_WHISPERS_QUEST,
                                VOIDBOUND_WHISPERS_TARGET,
                                "RitualEndermite", // Transform the actual Endermite entity
                                FAMILIAR_ID,
                                ParticleTypes.f_123760_,
                                SoundEvents.f_11852_,
                                CUSTOM_MESSAGE
                            );
                        }
                        
                        // At most one pearl is consumed per throttled pass, so a pile of dropped
                        // pearls is used up one per second rather than all at once.
                        return; // Exit after processing one ender pearl
                    }
                }
            }
        }
    }

    // ======= Ability: Void Sight
    // Details: Applies the Void Sight MobEffect to the player
    @AbilityCategory(
        value = "potion", 
        potionEffect = "familiarsminecraftpack:void_sight",
        amplifier = VOID_SIGHT_AMPLIFIER
    )
    @AbilityFormat(
        color = VOID_SIGHT_COLOR
    )
    public static void voidSight(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidSight")) return;
        
        // Apply the MobEffect to the player
        EffectCreationFactory.applyPotionEffect(
            player,
            VOID_SIGHT.get(),
            Integer.MAX_VALUE, // Permanent duration
            0, // No amplifier
            false, // No ambient
            true // Show particles
        );
    }

    // ======= Quest: Embrace the Void, Take void damage 5 times
    // Perform: Player must take void damage below Y 0 in the End
    // Completion: Checked manually once the target is reached
    @QuestCategory(
        value = "damageQuest",
        titleColor = QUEST_COLOR
    )
    @QuestProgress(
        targetInt = EMBRACE_THE_VOID_TARGET,
        currentInt = 0,
        targetString = "Void Damage Instances"
    )
    @SubscribeEvent
    public static void embraceTheVoid(LivingHurtEvent event) {
        // LivingHurtEvent fires for every living entity; only players can progress this quest.
        if (!(event.getEntity() instanceof Player player)) return;
        
        // Quest setup logic
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, EMBRACE_THE_VOID_QUEST)) {
            return;
        }
        
        // Only counts in the End
        if (!player.f_19853_.m_46472_().equals(Level.f_46430_)) return;
        
        // Check if this is void damage
        DamageSource damageSource = event.getSource();
        // Void damage is recognised by the damage source id string, so a source with any other id,
        // even one that also deals damage below the world, is ignored.
        if (!damageSource.m_19385_().equals("outOfWorld")) return;
        
        // Check if player is actually in the void (below Y 0)
        if (player.m_20186_() >= 0) return; // Not in void yet
        
        // Update quest progress (Perform)
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, EMBRACE_THE_VOID_QUEST, 1, EMBRACE_THE_VOID_TARGET);
        
        // Show particle effects when progress is made
        if (progressUpdated) {
            // Get server level for effects
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                net.eltario.factory.EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    player.m_20182_().m_82520_(0, 1, 0),
                    ParticleTypes.f_123789_,
                    VOID_DEATH_PARTICLE_COUNT
                );
            }
        }
        
        // Check for completion (Completion)
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, EMBRACE_THE_VOID_QUEST);
        // Progress is read back after the tracker update, so the completion check also runs on
        // later hits after the target is already reached.
        if (currentProgress >= EMBRACE_THE_VOID_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, EMBRACE_THE_VOID_QUEST, EMBRACE_THE_VOID_TARGET);
        }
    }

    // ======= Ability: Void Rescue
    // Perform: On void damage in the End, teleports the player out of the void, subject to a cooldown
    // Details: Teleports the player onto the highest block above the world origin
    @AbilityCategory(
        value = "custom",
        cooldown = VOID_RESCUE_COOLDOWN
    )
    @LinkedAbilities(primed = "voidRescueVisual")
    @AbilityFormat(
        color = VOID_RESCUE_COLOR
    )
    @SubscribeEvent
    public static void voidRescue(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        
        // Ability setup logic
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidRescue")) {
            return;
        }
        
        // Only works in the End
        if (!player.f_19853_.m_46472_().equals(Level.f_46430_)) return;
        
        // Check if this is void damage
        DamageSource damageSource = event.getSource();
        if (!damageSource.m_19385_().equals("outOfWorld")) return;
        
        // Check if ability is off cooldown
        if (CooldownFactory.isOnCooldown(player, "voidRescue")) {
            return;
        }
        
        // Get server level for effects
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;
        
        // Safe position on the highest block above the world origin (the End's exit portal)
        double teleportHeight = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.f_121853_).m_123342_();
        // The target is above X 0, Z 0 regardless of where the player fell, standing on the top
        // block there.
        Vec3 rescuePos = new Vec3(0, teleportHeight, 0); // Safe position above void
        
        // Create particle effects at player's original position
        net.eltario.factory.EffectCreationFactory.createParticleExplosion(
            level,
            player.m_20182_().m_82520_(0, 1, 0),
            ParticleTypes.f_123760_,
            RESCUE_PARTICLE_COUNT
        );
        
        // Teleport the player to safety
        player.m_6021_(rescuePos.f_82479_, rescuePos.f_82480_, rescuePos.f_82481_);
        
        // Stop the player's momentum, and clear the fall into the void so landing does not hurt
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        
        // Create particle effects at rescue position
        net.eltario.factory.EffectCreationFactory.createParticleExplosion(
            level,
            rescuePos.m_82520_(0, 1, 0),
            ParticleTypes.f_123789_,
            RESCUE_PARTICLE_COUNT
        );
        
        // Play teleport sound
        MethodCreationFactory.playSound(player, SoundEvents.f_11852_, 1.0f, 1.2f);
        
        // Set the cooldown
        CooldownFactory.setCooldown(player, "voidRescue", VOID_RESCUE_COOLDOWN);
    }

    /**
     * Keeps the void_rescue icon in sync with the cooldown so the player can see when the rescue
     * is ready.
     */
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:void_rescue",
        ticking = true
    )
    public static void voidRescueVisual(Player player) {
        // Uses the voidRescue ability id rather than its own name, so the visual follows whether
        // the rescue ability itself is active.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "voidRescue")) return;

        // Limit checks to every 5 ticks
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
            return;
        }

        boolean onCooldown = CooldownFactory.isOnCooldown(player, "voidRescue");
        boolean hasEffect = player.m_21023_(VOID_RESCUE.get());

        // The effect is only added when missing and only removed when present, which avoids
        // reapplying or removing it every check.
        if (!onCooldown && !hasEffect) {
            // Apply the visual effect with infinite duration
            EffectCreationFactory.applyPotionEffect(
                player,
                VOID_RESCUE.get(),
                Integer.MAX_VALUE, // Infinite duration
                0, // Amplifier
                false, // Ambient
                true // Show particles
            );
        } else if (onCooldown && hasEffect) {
            // Remove the visual effect when on cooldown and currently has the effect
            player.m_21195_(VOID_RESCUE.get());
        }
    }

    // ======= Quest: Void Hunter's Mark, Kill 25 Endermen
    // Perform: On death of endermen by player
    // Completion: Checked manually once the target is reached
    @QuestCategory(
        value = "killQuest",
        titleColor = QUEST_COLOR
    )
    @QuestProgress(targetInt = VOID_HUNTERS_MARK_TARGET)
    @SubscribeEvent
    public static void voidHuntersMark(LivingDeathEvent event) {
        // The killer is taken from the damage source's attacker, so only kills credited to a
        // player count; kills with no player attacker return here.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        
        // Quest setup logic
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, VOID_HUNTERS_MARK_QUEST)) {
            return;
        }
        
        // Check if the killed entity is an Enderman
        if (!(event.getEntity() instanceof EnderMan)) return;
        
        // Update quest progress (Perform)
        boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, VOID_HUNTERS_MARK_QUEST, 1, VOID_HUNTERS_MARK_TARGET);
        
        // Show particle effects when progress is made
        if (progressUpdated) {
            // Get server level for effects
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                // Particles appear half a block above the dead Enderman's feet, not at the player.
                net.eltario.factory.EffectCreationFactory.createParticleExplosion(
                    serverLevel,
                    event.getEntity().m_20182_().m_82520_(0, 0.5, 0),
                    ParticleTypes.f_123799_,
                    ENDERMAN_KILL_PARTICLE_COUNT
                );
            }
        }
        
        // Check for completion (Completion)
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, VOID_HUNTERS_MARK_QUEST);
        if (currentProgress >= VOID_HUNTERS_MARK_TARGET) {
            FamiliarDataFactory.zTRACKER_ManualCompletionCheck(player, VOID_HUNTERS_MARK_QUEST, VOID_HUNTERS_MARK_TARGET);
        }
    }

    // Ability: Teleport Disruption - applies the TELEPORT_DISRUPTION effect
    @AbilityCategory(
        value = "potion",
        potionEffect = "familiarsminecraftpack:teleport_disruption",
        amplifier = TELEPORT_DISRUPTION_AMPLIFIER
    )
    @AbilityFormat(
        color = TELEPORT_DISRUPTION_COLOR
    )
    public static void teleportDisruption(Player player) {
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "teleportDisruption")) return;
        // As with Void Sight, the amplifier passed here is the literal 0, not
        // TELEPORT_DISRUPTION_AMPLIFIER.
        EffectCreationFactory.applyPotionEffect(
            player,
            TELEPORT_DISRUPTION.get(),
            Integer.MAX_VALUE,
            0,
            false,
            true
        );
    }
}
