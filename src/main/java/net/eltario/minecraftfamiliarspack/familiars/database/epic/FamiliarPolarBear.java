/*
 * Defines an epic familiar for the shared familiar API. register posts its registration event on
 * the mod bus. Two Forge handlers advance quest counters that QuestConstructors keeps for each
 * player. The feeding quest ends by turning the fed polar bear into a ritual entity through
 * RitualEntityHelper, while the kill quest ends with an explicit completion check. The two plain
 * static methods are marked by AbilityCategory as a ticking potion ability and a hotkey ability.
 * Every handler and ability returns at once when the player's level has f_46443_ set.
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
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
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
public class FamiliarPolarBear {

  /**
   * Needs the mod event bus from FMLJavaModLoadingContext. The posted event carries the familiar
   * id, entity type, display name, rarity, the values 34.0f and 40, a pack label, one texture and
   * a translation key.
   */
  public static void register() {
    IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
    eventBus.post(new RegisterFamiliarEvent(
      new ResourceLocation("minecraftfamiliarspack", "familiar_polar_bear"),
      ModEntityTypes.FAMILIAR_POLAR_BEAR_ENTITY, "Frostpaw, Guardian of the Tundra", FamiliarRarity.EPIC,
      34.0f, 40, "Minecraft Pack",
      List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/epic/familiar_polar_bear.png")),
      "familiar.minecraftfamiliarspack.FamiliarPolarBear.description"
    ));
  }

  @QuestCategory(value = "itemQuest", titleColor = 0xADD8E6)
  @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Feed Salmon to Polar Bears")
  @SubscribeEvent
  public static void arcticSentinel(PlayerInteractEvent.EntityInteract event) {
    Player player = event.getPlayer();
    if (player.f_19853_.f_46443_) return;
    // The pattern binds the target for the ritual call below; interactions with any other entity
    // type change nothing.
    if (!(event.getTarget() instanceof PolarBear polarBear)) return;
    String questTracker = "arcticSentinel";
    // Only the stack in the hand that raised the event counts, and only when it matches
    // Items.f_42527_. Any other item leaves progress untouched.
    if (!player.m_21120_(event.getHand()).m_150930_(Items.f_42527_)
    ) {
      return;
    }
    // Adds one point toward 10 and then reads the total back. For example, the ninth qualifying
    // interaction reads 9 and stops here, while the tenth reads 10 and enters the ritual branch.
    QuestConstructors.noCompletionTracker(player, questTracker, 1, 10);
    int feedProgress = QuestConstructors.getQuestProgressForActions(player, questTracker);
    if (feedProgress >= 10) {
      // An existing RitualPolarBear UUID for this player stops a second transformation. This
      // return comes before the item is used up, so nothing is taken in that case.
      UUID existingUUID = RitualEntityHelper.getRitualEntityUUID(player, "RitualPolarBear");
      if (existingUUID != null) {
        return;
      }
      // One item is taken only when the player's f_35937_ ability flag is unset.
      if (!player.m_150110_().f_35937_) {
        player.m_21120_(event.getHand()).m_41774_(1);
      }
      ResourceLocation familiarLocation = new ResourceLocation("minecraftfamiliarspack", "familiar_polar_bear");
      String coloredName = RitualEntityHelper.getColoredFamiliarName(familiarLocation);
      // The tracker name and target 10 go with the bear, so the helper can tie the new ritual
      // entity to this quest.
      RitualEntityHelper.transformToRitualEntity(
        player,
        polarBear,
        "RitualPolarBear",
        coloredName,
        coloredName + " accepts your offering and joins your journey!",
        ParticleTypes.f_175821_,
        SoundEvents.f_12280_,
        true,
        "arcticSentinel",
        10
      );
    }
  }

  /**
   * Each call grants a 100-tick effect at amplifier 0 with ambient and visible both false, but
   * only when the biome category at the player's position is ICY. Because the ability ticks, the
   * effect is renewed while the condition holds and can last up to 100 ticks after it stops.
   */
  @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:resistance", amplifier = 0)
  @AbilityFormat(targetString = "Frozen Endurance", color = 0x4682B4)
  public static void frozenEndurance(Player player) {
    if (player.f_19853_.f_46443_) return;
    // Resistance only while standing in an icy biome
    if (Biome.m_204183_(player.f_19853_.m_204166_(player.m_142538_())) == Biome.BiomeCategory.ICY) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 0, false, false));
    }
  }

  @QuestCategory(value = "killQuest", titleColor = 0x00CED1)
  @QuestProgress(targetInt = 15, currentInt = 0, targetString = "Slay mobs on ice")
  @SubscribeEvent
  public static void iceboundFury(LivingDeathEvent event) {
    // The killer is taken from the damage source; deaths with no player behind them are ignored.
    if (!(event.getSource().m_7639_() instanceof Player player)) return;
    if (player.f_19853_.f_46443_) return;
    String questTracker = "iceboundFury";
    // The block state under the dead entity is looked up once for each of the three block tests. A
    // match on any one of them lets the kill count.
    if (!player.f_19853_.m_8055_(event.getEntity().m_142538_().m_7495_()).m_60713_(Blocks.f_50126_) &&
            !player.f_19853_.m_8055_(event.getEntity().m_142538_().m_7495_()).m_60713_(Blocks.f_50354_) &&
            !player.f_19853_.m_8055_(event.getEntity().m_142538_().m_7495_()).m_60713_(Blocks.f_50568_)) {
      return;
    }
    QuestConstructors.noCompletionTracker(player, questTracker, 1, 15);
    int killProgress = QuestConstructors.getQuestProgressForActions(player, questTracker);
    // This check runs on every qualifying kill once the total is at or past 15, so it may run more
    // than once.
    if (killProgress >= 15) {
      QuestConstructors.manualCompletionTrackerCheck(player, questTracker, 15);
    }
  }

  /**
   * This hotkey ability has a cooldown of 600 in its annotation. It applies two 100-tick effects
   * at amplifiers 2 and 1 and plays a sound at the player at volume 1.5 and pitch 0.8.
   */
  @AbilityCategory(value = "hotkey", cooldown = 600)
  @AbilityFormat(targetString = "Avalanche Charge", color = 0xB0E0E6)
  public static void avalancheCharge(Player player) {
    if (player.f_19853_.f_46443_) return;
    player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 2, false, false));
    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false));
    player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12285_, SoundSource.PLAYERS, 1.5f, 0.8f);
    // m_8767_ is a ServerLevel method, so the pattern limits the particle burst to server levels.
    // The burst is 30 particles, one block above the feet, with spread 1.0, 0.5 and 1.0 and speed
    // 0.02.
    if (player.f_19853_ instanceof ServerLevel serverLevel) {
      serverLevel.m_8767_(ParticleTypes.f_175821_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 30, 1.0, 0.5, 1.0, 0.02);
    }
  }
}
