/*
 * Registers a second epic familiar with seventeen textures: its own texture plus sixteen stock
 * shulker colours. It uses the same QuestConstructors counters and RitualEntityHelper.
 * ascendantsRite only supplies the goal item set for its quest, and no method here adds to that
 * progress. ascendantsRiteComplete reads the stored progress when the player interacts with a
 * shulker and transforms it once the total reaches 5. A per-tick handler counts ticks spent under
 * MobEffects.f_19620_ toward 128, and two ability methods apply effects, one of them after a
 * random relocation.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.eltario.familiarsreimaginedapi.familiars.api.RegisterFamiliarEvent;
import net.eltario.familiarsreimaginedapi.familiars.constructors.QuestConstructors;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.AbilityFormat;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestCategory;
import net.eltario.familiarsreimaginedapi.familiars.util.annotation.QuestProgress;
import net.eltario.familiarsreimaginedapi.familiars.util.enums.FamiliarRarity;
import net.eltario.minecraftfamiliarspack.entity.ModEntityTypes;
import net.eltario.minecraftfamiliarspack.familiars.helper.RitualEntityHelper;

@Mod.EventBusSubscriber(modid = "minecraftfamiliarspack")
public class FamiliarShulker {

  public static void register() {
    IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
    eventBus.post(new RegisterFamiliarEvent(
      new ResourceLocation("minecraftfamiliarspack", "familiar_shulker"),
      ModEntityTypes.FAMILIAR_SHULKER_ENTITY, "Levitex, Keeper of the Void", FamiliarRarity.EPIC,
      50.0f, 44, "Minecraft Pack",
      List.of(
        new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/epic/familiar_shulker.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_purple.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_black.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_blue.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_brown.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_cyan.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_gray.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_green.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_light_blue.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_light_gray.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_lime.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_magenta.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_orange.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_pink.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_red.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_white.png"),
        new ResourceLocation("minecraft", "textures/entity/shulker/shulker_yellow.png")
      ),
      "familiar.minecraftfamiliarspack.FamiliarShulker.description"
    ));
  }
  /**
   * Returns an immutable one-element set and subscribes to nothing; the annotations give the quest
   * a target of 5.
   */
  @QuestCategory(value = "itemQuest", titleColor = 0x9370DB)
  @QuestProgress(targetInt = 5, currentInt = 0, targetString = "Shulker Shells collected")
  public static Set<Item> ascendantsRite() {
    return Set.of(Items.f_42748_);
  }

  /**
   * Nothing is used up or counted here. Any shulker interaction by a player whose ascendantsRite
   * progress is at least 5 starts the transformation, and an existing RitualShulker UUID stops a
   * repeat.
   */
  @SubscribeEvent
  public static void ascendantsRiteComplete(PlayerInteractEvent.EntityInteract event) {
    Player player = event.getPlayer();
    if (player.f_19853_.f_46443_) return;
    if (!(event.getTarget() instanceof Shulker shulker)) return;
    String questTracker = "ascendantsRite";
    int progress = QuestConstructors.getQuestProgressForActions(player, questTracker);
    if (progress >= 5) {
      UUID existingUUID = RitualEntityHelper.getRitualEntityUUID(player, "RitualShulker");
      if (existingUUID != null) {
        return;
      }
      ResourceLocation familiarLocation = new ResourceLocation("minecraftfamiliarspack", "familiar_shulker");
      String coloredName = RitualEntityHelper.getColoredFamiliarName(familiarLocation);
      RitualEntityHelper.transformToRitualEntity(
        player,
        shulker,
        "RitualShulker",
        coloredName,
        coloredName + " grants you its gravity-defying wisdom!",
        ParticleTypes.f_123760_,
        SoundEvents.f_12416_,
        true,
        "ascendantsRite",
        5
      );
    }
  }

  @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:levitation", amplifier = 0)
  @AbilityFormat(targetString = "Void Resilience", color = 0x8A2BE2)
  public static void voidResilience(Player player) {
    if (player.f_19853_.f_46443_) return;
    if (!player.m_20096_()) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0, false, false));
    }
  }

  @QuestCategory(value = "heightQuest", titleColor = 0x663399)
  @QuestProgress(targetInt = 128, currentInt = 0, targetString = "Reach max height from Shulker projectiles")
  @SubscribeEvent
  public static void shulkersAscent(TickEvent.PlayerTickEvent event) {
    // PlayerTickEvent fires in both START and END phases, so filtering to END counts each tick
    // only once.
    if (event.phase != TickEvent.Phase.END) return;
    Player player = event.player;
    if (player.f_19853_.f_46443_) return;
    String questTracker = "shulkersAscent";
    // One progress point per tick spent under the effect
    if (player.m_21023_(MobEffects.f_19620_)) {
      QuestConstructors.noCompletionTracker(player, questTracker, 1, 128);
    }
    // The read and the completion check run on every END tick, even ticks without the effect. Once
    // progress is at or past 128, the check repeats every tick. At 20 ticks per second, 128
    // counted ticks equal 6.4 seconds under the effect.
    int progress = QuestConstructors.getQuestProgressForActions(player, questTracker);
    if (progress >= 128) {
      QuestConstructors.manualCompletionTrackerCheck(player, questTracker, 128);
    }
  }

  @AbilityCategory(value = "hotkey", cooldown = 900)
  @AbilityFormat(targetString = "Dimensional Warp", color = 0x7B68EE)
  public static void dimensionalWarp(Player player) {
    if (player.f_19853_.f_46443_) return;
    double maxDistance = 16.0;
    // nextDouble lies in [0, 1), so each horizontal offset falls in [-8, 8) and the vertical
    // offset in [0, 6), upward only. For example, draws of 0.75, 0.5 and 0.1 give offsets of +4 in
    // x, +3 in y and -6.4 in z.
    double x = player.m_20185_() + (player.m_21187_().nextDouble() - 0.5) * maxDistance;
    double y = player.m_20186_() + (player.m_21187_().nextDouble() * 6);
    double z = player.m_20189_() + (player.m_21187_().nextDouble() - 0.5) * maxDistance;
    player.m_6021_(x, y, z);
    player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100, 0, false, false));
    // The sound and particles read the position after the m_6021_ call, so they play where that
    // call leaves the player.
    player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
      SoundEvents.f_12418_, SoundSource.PLAYERS, 1.0f, 1.0f);
    if (player.f_19853_ instanceof ServerLevel serverLevel) {
      serverLevel.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1,
        player.m_20189_(), 40, 1.0, 1.0, 1.0, 0.10);
    }
  }
}
