/*
 * Sets up an uncommon familiar, unlocked by a kill quest, with a turret-summoning ability.
 * wailOfTheLost receives every living death and counts Ghasts killed by a player toward a target
 * of 5. When the highest progress reaches the target and no ritual ghast is recorded, it spawns a
 * fresh Ghast where the kill happened and passes it to the ritual helper. phantomLament summons a
 * GhastTurretEntity near a raycast point, first removing the turret with the lowest m_142049_
 * value once the player owns three or more. phantomLamentVisual runs every tick under the shared
 * "phantomLament" key, keeping PHANTOM_LAMENT in step with the cooldown.
 */
package net.eltario.familiarsminecraftpack.familiars.database.uncommon;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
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
import net.eltario.familiarsminecraftpack.entity.ModEntityTypes;
import net.eltario.familiarsminecraftpack.entity.custom.ability.summons.GhastTurretEntity;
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
        familiarID = "familiarsminecraftpack:familiar_ghast",
        xpLevelCost = 20
)
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class FamiliarGhast {

  private static final float MENU_SCALE = 40f;
  private static final int MENU_Y_OFFSET = 8;

  /**
   * Matches the familiarID in the class annotation; used for registration and as the ritual
   * transformation target.
   */
  private static final ResourceLocation FAMILIAR_ID = new ResourceLocation(
          "familiarsminecraftpack", "familiar_ghast");

  private static final int ABILITY_COLOR = 0xFFFFFF; // White

  /**
   * Posts the registration event built from this class's constants on the mod bus; listeners run
   * before it returns.
   */
  public static void register() {
    IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
    modEventBus.post(new RegisterFamiliarEvent(
            FAMILIAR_ID,
            ModEntityTypes.FAMILIAR_GHAST_ENTITY,
            "Phantasm, Sorrow of the Skies",
            FamiliarRarity.UNCOMMON,
            MENU_SCALE,
            MENU_Y_OFFSET,
            "Minecraft Pack",
            List.of(new ResourceLocation("familiarsminecraftpack", "textures/entity/familiars/familiar_ghast.png")),
            "familiar.familiarsminecraftpack.FamiliarGhast.description"
    ));
  }

  /**
   * Registered under "phantom_lament", the path used in the potionEffect string on
   * phantomLamentVisual.
   */
  public static final RegistryObject<MobEffect> PHANTOM_LAMENT = ModEffects.MOB_EFFECTS.register("phantom_lament",
          () -> new BaseEmptyEffect(MobEffectCategory.BENEFICIAL, ABILITY_COLOR,
                  new ResourceLocation("familiarsminecraftpack", "textures/mob_effect/phantom_lament.png"), ABILITY_COLOR));

  // Quest constants
  private static final String QUEST_NAME = "wailOfTheLost";
  private static final int WAIL_OF_LOST_TARGET = 5;
  private static final int QUEST_COLOR = 0xD8D8D8;
  private static final String CUSTOM_MESSAGE = "The wail is answered. {Name} submits to your mastery.";
  /**
   * Handed to the ritual helper; the per-kill progress bursts use a different particle type.
   */
  private static final SimpleParticleType RITUAL_PARTICLE = ParticleTypes.f_123762_;
  private static final int QUEST_PARTICLE_COUNT = 8;

  // Ability constants
  private static final int PHANTOM_LAMENT_COOLDOWN = 600; // Long cooldown

  /**
   * Subscribed to every living death. It returns early unless the dead entity is a Ghast and the
   * source's m_7639_ result is a Player.
   */
  @FamiliarsDefinition(questUnlocksFamiliar = true, xpLevelCost = 20)
  @QuestCategory(value = "killQuest", titleColor = QUEST_COLOR)
  @QuestProgress(targetInt = WAIL_OF_LOST_TARGET)
  @SubscribeEvent
  public static void wailOfTheLost(LivingDeathEvent event) {
    if (!(event.getEntity() instanceof Ghast killedGhast)) {
      return;
    }

    if (!(event.getSource().m_7639_() instanceof Player player)) {
      return;
    }

    if (!FamiliarDataFactory.zInitializePreemptiveQuestChecks(player, "wailOfTheLost")) {
      return;
    }

    // Adds 1 toward the target of 5; the burst plays only when the tracker reports that progress
    // changed.
    boolean progressUpdated = FamiliarDataFactory.zTRACKER_NoCompletion(player, "wailOfTheLost", 1, WAIL_OF_LOST_TARGET);

    if (progressUpdated) {
      ServerLevel level = MethodCreationFactory.getServerLevel(player);
      if (level != null) {
        // The burst is placed 0.5 above the killed ghast's position.
        EffectCreationFactory.createParticleExplosion(level, killedGhast.m_20182_().m_82520_(0, 0.5, 0), ParticleTypes.f_123746_, QUEST_PARTICLE_COUNT);
      }
    }

    // Progress is read again after the increment, so the kill that reaches the target starts the
    // ritual in the same event. For example, progress 4 becomes 5, and the check passes.
    int progress = FamiliarDataFactory.getHighestQuestProgress(player, "wailOfTheLost");
    if (progress >= WAIL_OF_LOST_TARGET
            && RitualEntityHelper.getRitualEntityUUID(player, "RitualGhast") == null) {

      // A new Ghast is created because the killed one is dying. If creation yields null, the
      // ritual is skipped. Otherwise the ghast is placed at the kill coordinates and added to the
      // level before the helper transforms it.
      Ghast ritualGhast = EntityType.f_20453_.m_20615_(player.f_19853_);
      if (ritualGhast != null) {
        ritualGhast.m_6034_(killedGhast.m_20185_(), killedGhast.m_20186_(), killedGhast.m_20189_());
        player.f_19853_.m_7967_(ritualGhast);

        RitualCreationUtil.checkProgressAndtransformCreatedEntity(player, ritualGhast,
                "wailOfTheLost", WAIL_OF_LOST_TARGET, "RitualGhast", FAMILIAR_ID, RITUAL_PARTICLE,
                SoundEvents.f_11922_, CUSTOM_MESSAGE);
      }
    }
  }

  /**
   * nextInt over the array length picks each of the 3 names with equal chance.
   */
  private static final String[] GHAST_NAMES = {"Wailing Phantasm", "Ethereal Sentry", "Mournful Spirit"};
  /**
   * Height offset shared by the summon raycast and the spawn preview in phantomLamentVisual.
   */
  private static final int SPAWN_HEIGHT_OFFSET = 4;
  private static final double SPAWN_POSITION_OFFSET = 0.5;
  private static final int SUMMON_PARTICLE_COUNT = 10;
  private static final float SUMMON_SOUND_VOLUME = 1.0f;
  private static final float SUMMON_SOUND_PITCH = 1.0f;

  @FamiliarsDefinition(abilitySlot = 1)
  @AbilityCategory(value = "hotkey", cooldown = PHANTOM_LAMENT_COOLDOWN)
  @LinkedAbilities(primed = "phantomLamentVisual")
  @AbilityFormat(color = ABILITY_COLOR)
  public static void phantomLament(Player player) {

    if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomLament")) {
      return;
    }

    ServerLevel level = MethodCreationFactory.getServerLevel(player);
    if (level == null) {
      return;
    }

    // When an owned turret exists, every entity in the level is scanned, and turrets whose owner
    // UUID equals the player's m_142081_ value are collected.
    if (MethodCreationFactory.playerOwnedEntityExists(player, GhastTurretEntity.class)) {
      List<GhastTurretEntity> existingTurrets = new ArrayList<>();
      level.m_8583_().forEach(entity -> {
        if (entity instanceof GhastTurretEntity ghast) {
          if (ghast.getOwnerUUID() != null && ghast.getOwnerUUID().equals(player.m_142081_())) {
            existingTurrets.add(ghast);
          }
        }
      });

      // Remove the oldest turret once the limit is reached
      if (existingTurrets.size() >= 3) {
        // Only one turret is removed, the one with the smallest m_142049_ value. With turrets 12,
        // 40 and 57, number 12 goes, and the new summon brings the count back to 3.
        existingTurrets.stream()
                .min(Comparator.comparingInt(e -> e.m_142049_()))
                .ifPresent(oldest -> oldest.m_146870_());
      }
    }

    // Raycasts 16 blocks, with a fallback distance of 5.0 and the height offset of 4.
    Vec3 spawnPos = MethodCreationFactory.getRaycastPositionWithFallback(
            player, 16.0, 5.0, SPAWN_HEIGHT_OFFSET
    );

    GhastTurretEntity ghastTurret = new GhastTurretEntity(ModEntityTypes.GHAST_TURRET_ENTITY.get(), level);
    // Adjusts the raycast point with search arguments 3.0 and 5 before positioning.
    Vec3 safeSpawnPos = ghastTurret.findSafeSpawnLocation(player, spawnPos, 3.0, 5);
    ghastTurret.m_6034_(safeSpawnPos.f_82479_, safeSpawnPos.f_82480_, safeSpawnPos.f_82481_);

    // The turret is initialised for the player before it is named and added to the level.
    ghastTurret.initializeSummon(player);
    // The same random name becomes the custom name and appears in the chat message.
    String randomName = GHAST_NAMES[player.m_21187_().nextInt(GHAST_NAMES.length)];
    ghastTurret.m_6593_(new TextComponent(randomName));
    ghastTurret.m_20340_(true);

    level.m_7967_(ghastTurret);

    // The burst is placed 1 block above the turret after it is added.
    EffectCreationFactory.createParticleExplosion(level, ghastTurret.m_20182_().m_82520_(0, 1, 0),
            ParticleTypes.f_123746_, SUMMON_PARTICLE_COUNT);

    MethodCreationFactory.playSound(player, SoundEvents.f_11919_,
            SUMMON_SOUND_VOLUME, SUMMON_SOUND_PITCH);

    MethodCreationFactory.displayPlayerMessage(player, "Summoned " + randomName + "!",
            ChatFormatting.WHITE);
  }

  /**
   * Same pattern as shadowStep's companion, but run on every tick through
   * shouldProcessTick(player, 1). It adds PHANTOM_LAMENT while the ability is ready and removes it
   * during cooldown.
   */
  @AbilityCategory(value = "potion", potionEffect = "familiarsminecraftpack:phantom_lament", ticking = true)
  public static void phantomLamentVisual(Player player) {

    if (!FamiliarDataFactory.zInitializePreemptiveAbilityChecks(player, "phantomLament")) {
      return;
    }

    if (!MethodCreationFactory.shouldProcessTick(player, 1)) {
      return;
    }

    boolean isOnCooldown = CooldownFactory.isOnCooldown(player, "phantomLament");
    boolean hasEffect = player.m_21023_(PHANTOM_LAMENT.get());

    if (!isOnCooldown && !hasEffect) {
      // Apply infinite duration effect while the ability is ready
      EffectCreationFactory.applyPotionEffect(player, PHANTOM_LAMENT.get(),
              Integer.MAX_VALUE, 0, false, true);

    } else if (isOnCooldown && hasEffect) {
      player.m_21195_(PHANTOM_LAMENT.get());
    }

    if (!isOnCooldown && !MethodCreationFactory.isClientSide(player)) {
      // The preview uses the summon's 16-block range and height offset, and runs only on the
      // server while the ability is ready.
      FamiliarSummonHandler.raycastSpawnLocation(player, 16.0, SPAWN_HEIGHT_OFFSET);
    }
  }

}
