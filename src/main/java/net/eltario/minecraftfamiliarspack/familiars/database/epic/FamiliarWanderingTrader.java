/*
 * Registers the Wandering Trader familiar and defines its quests and abilities for the familiars
 * API. register() posts a RegisterFamiliarEvent on the mod event bus. merchantsFavor, the only
 * Forge event handler here, counts right-clicks on Wandering Traders under the key
 * "merchantsFavor" and, once the count reaches 10, hands the clicked trader to RitualEntityHelper
 * for transformation. rareGoodsSeeker only returns the item set for an item quest with target 5.
 * The two ability methods apply effects, sound and particles to the player passed in.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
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
public class FamiliarWanderingTrader {

    /**
     * The id must match the ResourceLocation rebuilt in merchantsFavor, which uses it to fetch the
     * colored overhead name.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_wandering_trader"),
                ModEntityTypes.FAMILIAR_WANDERING_TRADER_ENTITY,
                "Nomad, Keeper of Treasures",
                FamiliarRarity.EPIC,
                30.0F,
                80,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/epic/familiar_wandering_trader.png")),
                "familiar.minecraftfamiliarspack.FamiliarWanderingTrader.description"
        ));
    }

    // === QUEST: Merchant’s Favor ===
    // Interact with Wandering Traders 10 times while the open menu holds items.
    @QuestCategory(value = "tradeQuest", titleColor = 0xFFD700)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Trades completed with Wandering Traders")
    @SubscribeEvent
    public static void merchantsFavor(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getPlayer();
        // This early return on the level's f_46443_ flag also opens hiddenBazaar, and
        // bargainersCharm uses its inverted form.
        if (player.f_19853_.f_46443_) return;

        // The pattern binding keeps the clicked trader so that exact entity is the one transformed
        // later.
        if (!(event.getTarget() instanceof WanderingTrader trader)) return;

        // Reads the item list of the player's open container menu; an interaction while every
        // stack in that list is empty adds nothing.
        if (player.f_36096_.m_38927_().stream().anyMatch(stack -> !stack.m_41619_())) {
            // Each qualifying interaction adds 1 toward 10, so ten clicks with a non-empty menu
            // list are enough even if no trade is made.
            QuestConstructors.noCompletionTracker(player, "merchantsFavor", 1, 10);

            // The >= test means any later qualifying click retries the transformation while no
            // ritual entity is recorded.
            if (QuestConstructors.getQuestProgressForActions(player, "merchantsFavor") >= 10) {
                // A recorded UUID under "RitualWanderingTrader" blocks a second transformation for
                // this player.
                if (RitualEntityHelper.getRitualEntityUUID(player, "RitualWanderingTrader") == null) {
                    ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_wandering_trader");
                    String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
                    // The quest key and target 10 passed here match the counter checked above.
                    RitualEntityHelper.transformToRitualEntity(
                            player,
                            trader,
                            "RitualWanderingTrader",
                            overheadName,
                            overheadName + " acknowledges your mercantile expertise!",
                            ParticleTypes.f_123809_,
                            SoundEvents.f_12508_,
                            true,
                            "merchantsFavor",
                            10
                            );
                }
            }
        }
    }

    // === ABILITY: Bargainer’s Charm ===
// The player’s deals grow more favorable, granting temporary Luck.
    @AbilityCategory(value = "potion", potionEffect = "minecraft:luck", amplifier = 0)
    @AbilityFormat(targetString = "Bargainer’s Charm", color = 0x8B7500)
    public static void bargainersCharm(Player player) {
        if (!player.f_19853_.f_46443_) {
            // Amplifier 0 gives level I, and the false flags make the effect non-ambient with
            // hidden particles.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 600, 0, false, false)); // 30s
        }
    }

    // === QUEST: Rare Goods Seeker ===
// Collect 5 of the listed rare goods.
    @QuestCategory(value = "itemQuest", titleColor = 0xCD7F32)
    @QuestProgress(currentInt = 0, targetInt = 5)
    public static Set<Item> rareGoodsSeeker() {
        // Set.of builds an unmodifiable set of the four items and throws IllegalArgumentException
        // if an item is listed twice, so each entry must be distinct.
        return Set.of(
                Items.f_42616_,
                Items.f_42715_,
                Items.f_186364_,
                Items.f_42612_
        );
    }

    // === HOTKEY ABILITY: Hidden Bazaar ===
// Grants Hero of the Village for 10 seconds with trader sound and particles.
    @AbilityCategory(value = "hotkey", cooldown = 120)
    @AbilityFormat(targetString = "Hidden Bazaar", color = 0xDAA520)
    public static void hiddenBazaar(Player player) {
        if (player.f_19853_.f_46443_) return;

        // A duration of 200 ticks is 10 seconds at 20 ticks per second, at amplifier 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19595_, 200, 0, false, false)); // Hero of the Village
        // With a null player argument the sound reaches everyone nearby, the caster included.
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12538_, SoundSource.PLAYERS, 1.5F, 1.0F);

        // Thirty particles are spread 0.5, 1.0 and 0.5 blocks around a point one block above the
        // feet.
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_175827_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    30, 0.5, 1.0, 0.5, 0.02);
        }

    }
}
