/*
 * Registers a third epic familiar whose quests centre on silverfish. echoesOfStone reads stored
 * block-break progress on every server player tick, and nothing here adds to that progress. Once
 * it reaches 100, it turns a silverfish within 5 blocks into the ritual entity. skitteringSwarm
 * counts silverfish kills toward 5 and completes that quest itself. The two ability methods apply
 * effects gated on the main-hand item and on the block underfoot.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
public class FamiliarSilverfish {

  public static void register() {
    IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
    eventBus.post(new RegisterFamiliarEvent(
      new ResourceLocation("minecraftfamiliarspack", "familiar_silverfish"),
      ModEntityTypes.FAMILIAR_SILVERFISH_ENTITY, "Glimmer, Stone's Bane", FamiliarRarity.EPIC,
      20.0f, 10, "Minecraft Pack",
      List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/epic/familiar_silverfish.png")),
      "familiar.minecraftfamiliarspack.FamiliarSilverfish.description"
    ));
  }

  /**
   * Phase is not checked, so this polls in both tick phases and the helper lookups run twice per
   * tick. While no silverfish is near, it simply tries again on the next tick.
   */
  @QuestCategory(value = "blockBreakQuest", titleColor = 0x808080)
  @QuestProgress(targetInt = 100, currentInt = 0, targetString = "Break Stone Blocks")
  @SubscribeEvent
  public static void echoesOfStone(TickEvent.PlayerTickEvent event) {
    Player player = event.player;
    if (player.f_19853_.f_46443_) return;

    int brokenBlocks = QuestConstructors.getQuestProgressForActions(player, "echoesOfStone");

    if (brokenBlocks >= 100) {
      // An existing RitualSilverfish UUID ends the poll before the area search, so a player who is
      // done costs only this lookup each tick.
      UUID existingUUID = RitualEntityHelper.getRitualEntityUUID(player, "RitualSilverfish");
      if (existingUUID != null) {
        return;
      }

      ResourceLocation familiarLocation = new ResourceLocation("minecraftfamiliarspack", "familiar_silverfish");
      String coloredName = RitualEntityHelper.getColoredFamiliarName(familiarLocation);

      // The first silverfish within 5 blocks becomes the ritual entity
      List<Silverfish> silverfishList = player.f_19853_.m_45976_(
              Silverfish.class,
              player.m_142469_().m_82400_(5.0)
      );

      // An empty result leaves progress as it is, so the ritual waits until a silverfish comes
      // within range.
      if (!silverfishList.isEmpty()) {
        // get(0) takes whichever silverfish the level lists first, which need not be the closest.
        Silverfish silverfish = silverfishList.get(0);

        RitualEntityHelper.transformToRitualEntity(
                player,
                silverfish,
                "RitualSilverfish",
                coloredName,
                coloredName + " emerges from the stone, acknowledging your efforts!",
                ParticleTypes.f_123762_,
                SoundEvents.f_12419_,
                true,
                "echoesOfStone",
                100
        );
      }
    }
  }


  @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:haste", amplifier = 0)
  @AbilityFormat(targetString = "Chiseled Instinct", color = 0xA9A9A9)
  public static void chiseledInstinct(Player player) {
    if (player.f_19853_.f_46443_) return;
    // Haste only while the main-hand item can properly mine stone
    if (player.m_21205_().m_41735_(Blocks.f_50069_.m_49966_())) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 100, 0, false, false));
    }
  }

  @QuestCategory(value = "summonQuest", titleColor = 0x696969)
  @QuestProgress(targetInt = 5, currentInt = 0, targetString = "Summon Silverfish")
  @SubscribeEvent
  public static void skitteringSwarm(LivingDeathEvent event) {
    // The entity type is tested before the source, so deaths of other entities exit without
    // resolving a killer.
    if (!(event.getEntity() instanceof Silverfish)) return;
    if (!(event.getSource().m_7639_() instanceof Player player)) return;
    if (player.f_19853_.f_46443_) return;

    String questTracker = "skitteringSwarm";
    QuestConstructors.noCompletionTracker(player, questTracker, 1, 5);
    // The tracker does not complete the quest, so it is completed here once the fifth kill is in.
    QuestConstructors.manualCompletionTrackerCheck(player, questTracker, 5);
  }

  @AbilityCategory(value = "hotkey", cooldown = 600)
  @AbilityFormat(targetString = "Burrower's Veil", color = 0x808080)
  public static void burrowersVeil(Player player) {
    if (player.f_19853_.f_46443_) return;
    if (player.f_19853_.m_8055_(player.m_142538_().m_7495_()).m_60713_(Blocks.f_50069_)) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0, false, false));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 1, false, false));
      player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12422_, SoundSource.PLAYERS, 1.0f, 0.8f);
      // On a ServerLevel, 20 particles appear half a block above the feet with a spread of 0.5 on
      // each axis.
      if (player.f_19853_ instanceof ServerLevel serverLevel) {
        serverLevel.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), 20, 0.5, 0.5, 0.5, 0.01);
      }
    }
  }
}
