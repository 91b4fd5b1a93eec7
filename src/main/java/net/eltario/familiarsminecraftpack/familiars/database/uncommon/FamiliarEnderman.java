/*
 * Sets up an uncommon familiar, with its unlock quest and a teleport ability. register() posts a
 * registration event on the mod bus, and SHADOW_STEP supplies the ready indicator effect.
 * Unlocking is manual: stolenStarlight() names the quest's accepted item, and
 * onEndermanInteraction converts a right-clicked EnderMan into a ritual entity once the player's
 * highest progress reaches the target. shadowStep casts a ray up to 32 blocks from the eyes and
 * moves the player to the end point, or just short of the first collider hit. Its primed companion
 * shadowStepVisual keeps SHADOW_STEP in step with the cooldown, and both use the "shadowStep" key
 * for checks and cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.List;
import java.util.Set;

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
import net.minecraft.world.item.Item;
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
import net.eltario.familiarsminecraftpack.effect.ModEffects;
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualCreationUtil;
import net.eltario.familiarsminecraftpack.familiars.helper.ritual.RitualEntityHelper;
import net.eltario.familiarsreimaginedapi.effect.BaseEmptyEffect;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.handler.FamiliarSummonHandler;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.FamiliarsDefinition;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.LinkedAbilities;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;

@FamiliarsDefinition(
        familiarID = "familiarsminecraftpack:familiar_enderman",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarEnderman {

  private static final float MENU_SCALE = 24f;
  private static final int MENU_Y_OFFSET = 70;


  /**
   * Same namespace and path as the familiarID in the class annotation; used both for registration
   * and as the target of the ritual transformation.
   */
  private static final ResourceLocation FAMILIAR_ID = new ResourceLocation(
          "familiarsminecraftpack", "familiar_enderman");

  private static final int ABILITY_COLOR = 0x4B0082; // Indigo

  /**
   * Builds the event from this class's constants and posts it on the mod bus from the loading
   * context, so listeners handle it before this method returns.
   */
  public static void register() {
    IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
    modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_ENDERMAN_ENTITY,
            "Rift, Walker Between",
            FamiliarRarity.UNCOMMON,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_enderman.png")),
            "familiar.familiarsminecraftpack.FamiliarEnderman.description"
    ));
  }

  /**
   * The path "shadow_step" matches the potionEffect string on shadowStepVisual; the supplier
   * builds the effect only when the registry fills the entry, so SHADOW_STEP.get() is called in
   * tick code.
   */
  public static final RegistryObject<MobEffect> SHADOW_STEP = ModEffects.MOB_EFFECTS.register("shadow_step",
          () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                  new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/shadow_step.png"), ABILITY_COLOR));

  // Quest constants
  private static final String QUEST_NAME = "stolenStarlight";
  private static final int STOLEN_STARLIGHT_TARGET = 5; // 5 Ender Pearls to unlock
  private static final int QUEST_COLOR = 0x800080;
  /**
   * Passed unchanged to the ritual helper, including the {Name} token.
   */
  private static final String CUSTOM_MESSAGE = "Space folds. {Name} arrives from beyond the veil.";
  private static final int QUEST_PARTICLE_COUNT = 8;

  // Ability constants
  private static final int SHADOW_STEP_COOLDOWN = 100;
  /**
   * Ray length in shadowStep and the range given to the spawn preview in shadowStepVisual.
   */
  private static final double MAX_TELEPORT_DISTANCE = 32.0;
  /**
   * Distance pulled back from a hit point, along the normalised look vector.
   */
  private static final double BLOCK_OFFSET = 0.5;
  private static final float TELEPORT_VOLUME = 1.0f;
  private static final float TELEPORT_PITCH = 1.0f;
  /**
   * 30 particles at each end of a teleport, spread 0.5 on both horizontal axes and 1.0 vertically,
   * with speed 0.05.
   */
  private static final int PORTAL_PARTICLE_COUNT = 30;
  private static final double HORIZONTAL_SPREAD = 0.5;
  private static final double VERTICAL_SPREAD = 1.0;
  private static final double PARTICLE_SPEED = 0.05;

  /**
   * Returns a one-element immutable set of accepted items. The quest is flagged for manual
   * completion, and the unlock itself happens in onEndermanInteraction.
   */
  @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
  @QuestCategory(value = "itemQuest", titleColor = QUEST_COLOR, ManualCompletionCheckItemQuest = true)
  @QuestProgress(targetInt = STOLEN_STARLIGHT_TARGET)
  public static Set<Item> stolenStarlight() {
    return Set.of(Items.f_42584_);
  }

  /**
   * Runs on the server only. Any of these skips it: a target that is not an EnderMan, progress
   * below 5, a ritual enderman already recorded, a held item, or no quest item in the inventory.
   */
  @SubscribeEvent
  public static void onEndermanInteraction(
          PlayerInteractEvent.EntityInteract event) {
    Player player = event.getPlayer();
    if (MethodCreationFactory.isClientSide(player)) {
      return;
    }

    if (event.getTarget() instanceof EnderMan enderman) {
      // The literal "stolenStarlight" matches this quest's method name.
      int progress = FamiliarDataFactory.getHighestQuestProgress(player, "stolenStarlight");
      // A non-null UUID under "RitualEnderman" means a ritual entity is already recorded, so a
      // second conversion does not start.
      if (progress >= STOLEN_STARLIGHT_TARGET
              && RitualEntityHelper.getRitualEntityUUID(player, "RitualEnderman") == null) {

        ItemStack heldItem = MethodCreationFactory.getHeldItem(player, event);
        boolean isEmptyHand = heldItem.m_41619_();
        // Checks only for presence, using a fresh one-item stack of the quest item; the count is
        // not checked here.
        boolean hasPearlsInInventory = player.m_150109_().m_36063_(
                new ItemStack(Items.f_42584_));

        if (isEmptyHand && hasPearlsInInventory) {
          RitualCreationUtil.checkProgressAndtransformInteractedEntity(player, enderman,
                  "stolenStarlight", STOLEN_STARLIGHT_TARGET, "RitualEnderman", FAMILIAR_ID,
                  ParticleTypes.f_123760_,
                  SoundEvents.f_11852_, CUSTOM_MESSAGE);

          // Cancelling with SUCCESS stops the normal enderman interaction from also running, and
          // marks the click as handled.
          event.setCanceled(true);
          event.setCancellationResult(InteractionResult.SUCCESS);
        }
      }
    }
  }

  @FamiliarsDefinition(abilitySlot = 1)
  @AbilityCategory(value = "hotkey", cooldown = SHADOW_STEP_COOLDOWN)
  @LinkedAbilities(primed = "shadowStepVisual")
  @AbilityFormat(color = ABILITY_COLOR)
  public static void shadowStep(Player player) {

    // Shared ability gate for the "shadowStep" key; a failed check ends the ability with no sound
    // or movement.
    if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "shadowStep")) {
      return;
    }

    // With no server level there is nowhere to play effects or trace the ray, so the ability
    // stops.
    ServerLevel level = MethodCreationFactory.getServerLevel(player);
    if (level == null) {
      return;
    }

    Vec3 eyePosition = player.m_20299_(1.0f);
    Vec3 lookVector = player.m_20252_(1.0f);
    // Ray end = eye + look * 32. For example, eye (0, 70, 0) looking along +x gives (32, 70, 0).
    Vec3 targetVector = eyePosition.m_82520_(lookVector.f_82479_ * MAX_TELEPORT_DISTANCE,
            lookVector.f_82480_ * MAX_TELEPORT_DISTANCE, lookVector.f_82481_ * MAX_TELEPORT_DISTANCE);

    // The departure sound and particles are placed at the player's position before the move.
    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11852_, SoundSource.PLAYERS, TELEPORT_VOLUME, TELEPORT_PITCH);

    level.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            PORTAL_PARTICLE_COUNT, HORIZONTAL_SPREAD, VERTICAL_SPREAD, HORIZONTAL_SPREAD, PARTICLE_SPEED);

    // Traces against block collision shapes only and ignores fluids, so water does not stop the
    // ray.
    BlockHitResult hitResult = level.m_45547_(new ClipContext(eyePosition, targetVector,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

    Vec3 teleportPos;
    // On a miss the destination is the full 32 blocks out. On a hit at (10, 70, 0) looking along
    // +x, it becomes (9.5, 70, 0).
    if (hitResult.m_6662_() == HitResult.Type.MISS) {
      teleportPos = eyePosition.m_82549_(lookVector.m_82490_(MAX_TELEPORT_DISTANCE));
    } else {
      // Hit something, teleport 0.5 blocks before it
      Vec3 hitLocation = hitResult.m_82450_();
      teleportPos = hitLocation.m_82546_(lookVector.m_82541_().m_82490_(BLOCK_OFFSET));
    }

    // Lower the eye-level destination to feet level where the player fits there; aimed at a
    // floor, the lowered spot is inside it and the destination stays as it is
    Vec3 feetPos = teleportPos.m_82520_(0.0, player.m_20186_() - eyePosition.f_82480_, 0.0);
    // The test shifts the player's current box by feetPos minus the current position, so it checks
    // the box exactly where it would sit after the move. For example, eye y 71.6 and feet y 70
    // would lower a destination at y 71.6 to 70.
    if (level.m_45756_(player, player.m_142469_().m_82386_(feetPos.f_82479_ - player.m_20185_(),
            feetPos.f_82480_ - player.m_20186_(), feetPos.f_82481_ - player.m_20189_()))) {
      teleportPos = feetPos;
    }

    // The arrival sound and particles below repeat the departure ones at the final position.
    player.m_6021_(teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_);

    level.m_6263_(null, teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_,
            SoundEvents.f_11852_, SoundSource.PLAYERS, TELEPORT_VOLUME, TELEPORT_PITCH);

    level.m_8767_(ParticleTypes.f_123760_, teleportPos.f_82479_, teleportPos.f_82480_, teleportPos.f_82481_,
            PORTAL_PARTICLE_COUNT, HORIZONTAL_SPREAD, VERTICAL_SPREAD, HORIZONTAL_SPREAD, PARTICLE_SPEED);
  }

  /**
   * Ticking companion of shadowStep. It passes the same gate, then does its work only when
   * shouldProcessTick(player, 5) allows.
   */
  @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:shadow_step", ticking = true)
  public static void shadowStepVisual(Player player) {

    if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "shadowStep")) {
      return;
    }

    if (!MethodCreationFactory.shouldProcessTick(player, 5)) {
      return;
    }

    boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "shadowStep");
    boolean hasEffect = player.m_21023_(SHADOW_STEP.get());

    // Ready with no effect adds it, and cooling down with the effect removes it. The other two
    // cases change nothing, so the effect is not reapplied on every pass.
    if (!isOnCooldown && !hasEffect) {
      // Apply infinite duration effect while the ability is ready
      EffectCreationFactory.applyPotionEffect(player, SHADOW_STEP.get(),
              Integer.MAX_VALUE, 0, false, true);

    } else if (isOnCooldown && hasEffect) {
      player.m_21195_(SHADOW_STEP.get());
    }

    // The spawn preview uses the same 32-block range as the teleport and runs only on the server
    // while the ability is ready.
    if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
      FamiliarSummonHandler.raycastSpawnLocation(player, MAX_TELEPORT_DISTANCE, 0.5);
    }
  }

}
