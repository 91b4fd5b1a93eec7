/*
 * Defines one familiar: it registers the familiar through a mod-bus event, runs its unlock quest
 * and provides a hotkey blink ability with a status-effect indicator. The quest handler listens
 * for player–entity interactions. Each accepted gift to an Enderman adds one to the
 * "stolenStarlight" progress and consumes the held item. Once progress reaches 3 and no ritual
 * entity is recorded, the handler passes the Enderman to the ritual helper. shadowStep and
 * applyShadowStepEffect share the "shadowStep" ability key and cooldown, so the effect shows when
 * the blink is ready.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.uncommon;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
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
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualCreationUtil;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarEnderman {
    
    public static void register() {
        // Posting on the mod event bus passes the familiar's id, entity type, display name,
        // rarity, two numbers, pack name, texture list and description key to the listeners of
        // RegisterFamiliarEvent; what 24.0f and 70 mean is decided by that event's constructor.
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        eventBus.post(new RegisterFamiliarEvent(
            new ResourceLocation("minecraftfamiliarspack", "familiar_enderman"),
            ModEntityTypes.FAMILIAR_ENDERMAN_ENTITY,
            "Eclipse, the Shadow Wanderer",
            FamiliarRarity.UNCOMMON,
            24.0f,
            70,
            "Minecraft Pack",
            List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/familiar_enderman.png")),
            "familiar.minecraftfamiliarspack.FamiliarEnderman.description"
        ));
    }

    /**
     * This is a deferred registration under "shadow_step", so get() only works once the effect
     * registry is filled, which is why it is read only inside the ability methods while the game
     * runs.
     */
    public static final RegistryObject<MobEffect> SHADOW_STEP = ModEffects.MOB_EFFECTS.register("shadow_step",
            () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, 0x4B0082, 
                new ResourceLocation("minecraftfamiliarspack", "textures/mob_effect/shadow_step.png"), 0x4B0082));
    
    // Quest constants
    private static final String QUEST_NAME = "stolenStarlight";
    private static final int QUEST_COLOR = 0x800080;
    /**
     * One compile-time constant feeds the quest annotation, the tracker call and the completion
     * check, so all three stay in step at 3.
     */
    private static final int TARGET_VALUE = 3;
    
    // Ritual constants
    private static final ResourceLocation FAMILIAR_ID = new ResourceLocation("minecraftfamiliarspack", "familiar_enderman");
    private static final String CUSTOM_MESSAGE = "Space folds. {Name} arrives from beyond the veil.";
    
    // Ability constants
    private static final String SHADOW_STEP_STRING = "Teleport a short distance";
    private static final int SHADOW_STEP_COLOR = 0x4B0082;
    private static final int SHADOW_STEP_COOLDOWN_SECONDS = 5;
    /**
     * 5 seconds × 20 ticks per second gives 100 ticks, which is the value the hotkey annotation
     * uses as its cooldown.
     */
    private static final int SHADOW_STEP_COOLDOWN = SHADOW_STEP_COOLDOWN_SECONDS * 20; // Convert to ticks
    private static final double MAX_TELEPORT_DISTANCE = 16.0;
    private static final double BLOCK_OFFSET = 0.5; // Stop half-block before hit
    private static final float TELEPORT_VOLUME = 1.0f;
    private static final float TELEPORT_PITCH = 1.0f;

    // Particle effect constants
    private static final int PORTAL_PARTICLE_COUNT = 30;
    /**
     * This spread is used for both x and z in each particle burst, with VERTICAL_SPREAD for y, so
     * each burst is twice as tall as it is wide.
     */
    private static final double HORIZONTAL_SPREAD = 0.5;
    private static final double VERTICAL_SPREAD = 1.0;
    private static final double PARTICLE_SPEED = 0.05;

    // QUEST: Give ender pearls to Endermen three times to unlock Eclipse
    @QuestCategory(value = "giveQuest", titleColor = QUEST_COLOR)
    @QuestProgress(targetInt = TARGET_VALUE, currentInt = 0, targetString = "Ender Pearl Gift")
    @SubscribeEvent
    public static void stolenStarlight(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        
        // Skip if the quest checks do not pass
        if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, QUEST_NAME)) {
            // Returning early leaves the event uncancelled, so the player's normal interaction
            // with the entity goes ahead.
            return;
        }
        
        // Check if the target entity is an Enderman
        if (!(event.getTarget() instanceof EnderMan enderman)) {
            // The pattern binding supplies the enderman variable, which is used for the effect
            // positions and for the ritual call.
            return;
        }
        
        // Check if player is holding an ender pearl
        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        if (!heldItem.m_150930_(Items.f_42584_)) {
            return;
        }
        
        // Update quest progress with 1 ender pearl
        boolean questUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, QUEST_NAME, 1, TARGET_VALUE);
        
        // Add particle effect and sound
        if (questUpdated) {
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            // A null level skips only the effects; the consumption and the completion check below
            // still run.
            if (serverLevel != null) {
                // Add particle effect
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                    enderman.m_20185_(), enderman.m_20186_() + 1.0, enderman.m_20189_(),
                    10, 0.3, 0.5, 0.3, 0.01);
                // This second burst is smaller and sits lower than the first.
                serverLevel.m_8767_(ParticleTypes.f_123789_,
                    enderman.m_20185_(), enderman.m_20186_() + 0.5, enderman.m_20189_(),
                    5, 0.2, 0.2, 0.2, 0.01);
                
                // Play sound
                serverLevel.m_6263_(null, enderman.m_20185_(), enderman.m_20186_(), enderman.m_20189_(),
                    SoundEvents.f_11899_, SoundSource.HOSTILE, 0.3F, 1.2F);
            }
        }
        
        // This runs whether or not the tracker reported an update, as long as the enderman and
        // held-item checks have passed; the count of 1 matches the single unit added to progress.
        MethodCreationFactory.consumeItemIfNotCreative(player, heldItem, 1);
        
        // Check for completion or ritual trigger (3 ender pearls to complete)
        int currentProgress = FamiliarDataFactory.getHighestQuestProgress(player, QUEST_NAME);
        
        // With TARGET_VALUE 3, the third accepted gift brings the highest progress to 3 and
        // triggers the ritual. The null check means a transformation starts only while no ritual
        // entity UUID is stored for the player under "RitualEnderman".
        if (currentProgress >= TARGET_VALUE && 
            RitualEntityHelper.getRitualEntityUUID(player, "RitualEnderman") == null) {
            RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, enderman, QUEST_NAME,
                TARGET_VALUE, "RitualEnderman",
                FAMILIAR_ID, ParticleTypes.f_123760_, SoundEvents.f_11852_,
                CUSTOM_MESSAGE);
            
            // Prevent normal interaction
            event.setCanceled(true);
            // Cancelling stops the default interaction, and the result set here is the outcome
            // Forge reports for it.
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * The annotation gives the hotkey a 100-tick cooldown, and the primed link names the ticking
     * method that shows when the ability is ready.
     */
    @AbilityCategory(value = "hotkey", cooldown = SHADOW_STEP_COOLDOWN)
    @LinkedAbilities(primed = "applyShadowStepEffect")
    @AbilityFormat(targetString = SHADOW_STEP_STRING, color = SHADOW_STEP_COLOR)
    public static void shadowStep(Player player) {
        // applyShadowStepEffect checks the same "shadowStep" key, so both methods are gated
        // together.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "shadowStep")) return;

        ServerLevel sl = MethodCreationFactory.getServerLevel(player);
        // Without a server level the method does nothing at all, effects included.
        if (sl == null) return;

        // Calculate teleport destination
        Vec3 start = player.m_20299_(1.0F);
        Vec3 look = player.m_20252_(1.0F);
        // Example: with eyes at (0, 65, 0) looking straight along +z, end is (0, 65, 16), the far
        // point of the block trace.
        Vec3 end = start.m_82520_(look.f_82479_ * MAX_TELEPORT_DISTANCE, look.f_82480_ * MAX_TELEPORT_DISTANCE, look.f_82481_ * MAX_TELEPORT_DISTANCE);

        // Play teleport effects at starting position
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
            SoundEvents.f_11852_, SoundSource.PLAYERS, TELEPORT_VOLUME, TELEPORT_PITCH);
        // These effects are sent before the move, so they appear where the player stood.
        sl.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 
            PORTAL_PARTICLE_COUNT, HORIZONTAL_SPREAD, VERTICAL_SPREAD, HORIZONTAL_SPREAD, PARTICLE_SPEED);

        // Perform block trace
        BlockHitResult hitResult = sl.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        
        Vec3 teleportPos;
        // On a miss the destination is start + look × 16, the same point as the trace's end.
        if (hitResult.m_6662_() == HitResult.Type.MISS) {
            // No hit - teleport at max distance
            teleportPos = start.m_82549_(look.m_82490_(MAX_TELEPORT_DISTANCE));
        } else {
            // Hit something - teleport half block before hit point
            Vec3 hit = hitResult.m_82450_();
            // Example: looking along +z and hitting a wall face at z = 10.0 gives z = 9.5.
            // Normalizing look keeps the pull-back at exactly half a block.
            teleportPos = hit.m_82546_(look.m_82541_().m_82490_(BLOCK_OFFSET));
        }

        // Lower the eye-level destination to feet level where the player fits there; aimed at a
        // floor, the lowered spot is inside it and the destination stays as it is
        Vec3 feetPos = teleportPos.m_82520_(0.0, player.m_20186_() - start.f_82480_, 0.0);
        // The player's current box is shifted by the offset from the present feet to feetPos and
        // tested for collisions. For example, eyes at y 65.6 with feet at 64 lower the target by
        // 1.6.
        if (sl.m_45756_(player, player.m_142469_().m_82386_(feetPos.f_82479_ - player.m_20185_(),
                feetPos.f_82480_ - player.m_20186_(), feetPos.f_82481_ - player.m_20189_()))) {
            // If the box does not fit, teleportPos stays at eye height and is used directly as the
            // new feet position.
            teleportPos = feetPos;
        }

        // Perform teleport
        player.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);
        
        // Play teleport effects at ending position
        sl.m_6263_(null, teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_, 
            SoundEvents.f_11852_, SoundSource.PLAYERS, TELEPORT_VOLUME, TELEPORT_PITCH);
        // The arrival effects use the final teleportPos, whichever branch chose it.
        sl.m_8767_(ParticleTypes.f_123760_, teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_, 
            PORTAL_PARTICLE_COUNT, HORIZONTAL_SPREAD, VERTICAL_SPREAD, HORIZONTAL_SPREAD, PARTICLE_SPEED);
    }
    
    @AbilityCategory(
        value = "potion",
        potionEffect = "minecraftfamiliarspack:shadow_step",
        ticking = true
    )
    @AbilityFormat(targetString = SHADOW_STEP_STRING, color = SHADOW_STEP_COLOR)
    public static void applyShadowStepEffect(Player player) {
        // When this gate fails, the effect is left as it is, neither added nor removed.
        if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "shadowStep")) return;

        //Checking for every 5 ticks
        if (!MethodCreationFactory.shouldProcessTick(player, 5)) return;

        // The cooldown is read under the same key, so the effect follows the hotkey's 100-tick
        // cooldown with up to 5 ticks of lag from the sampling above.
        boolean onCooldown = CooldownFactory.isOnCooldown(player, "shadowStep");
        boolean hasEffect = player.m_21023_(SHADOW_STEP.get());

        // This keeps the effect present exactly while the ability is off cooldown. If the ability
        // is ready and the effect is missing, it is added; if the effect is present during
        // cooldown, it is removed; the other two states need no change.
        if (!onCooldown && !hasEffect) {
            // An Integer.MAX_VALUE duration means the effect does not run out on its own, so only
            // the removal branch ends it; the amplifier is 0.
            EffectCreationFactory.applyPotionEffect(player, SHADOW_STEP.get(), Integer.MAX_VALUE, 0, false, true);
        } else if (onCooldown && hasEffect) {
            player.m_21195_(SHADOW_STEP.get());
        }
    }
}
