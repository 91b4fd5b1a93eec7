/*
 * Registers the Vindicator familiar with the familiars API and supplies its quests and abilities.
 * register() posts a RegisterFamiliarEvent on the mod event bus with the id, entity type, display
 * name, rarity, texture and description key. Two LivingDeathEvent handlers on the Forge bus update
 * per-player counters that QuestConstructors keeps under the keys "axeOfRetribution" and
 * "maraudersTrial". Once the axe counter reaches 10 and no ritual entity is recorded, the dying
 * Vindicator goes to RitualEntityHelper to be transformed. The two ability methods have no event
 * annotation; they only apply effects, sound and particles to the player they are given.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.epic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.Items;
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
public class FamiliarVindicator {

    /**
     * The ResourceLocation built here must stay equal to the one in axeOfRetribution, which uses
     * it to look up the colored familiar name.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_vindicator"),
                ModEntityTypes.FAMILIAR_VINDICATOR_ENTITY,
                "Vengir, Woodland Avenger",
                FamiliarRarity.EPIC,
                30.0F,
                70,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/epic/familiar_vindicator.png")),
                "familiar.minecraftfamiliarspack.FamiliarVindicator.description"
        ));
    }

    // Quest: Kill 10 Vindicators with an axe to transform them into the familiar.
    @QuestCategory(value = "killQuest", titleColor = 0x8B0000)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Vindicators slain with an axe")
    @SubscribeEvent
    public static void axeOfRetribution(LivingDeathEvent event) {
        // This type check is what makes the cast to Vindicator in the transformation call below
        // valid.
        if (!(event.getEntity() instanceof Vindicator)) return;
        // Kills count only when the source's m_7639_() result is a Player; that pattern binding
        // supplies the player for the rest of the method.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // Every method in this class except register() begins with this early return on the
        // level's f_46443_ flag.
        if (player.f_19853_.f_46443_) return;

        // The main-hand stack must match one of the six listed items; any other item, or an empty
        // hand, ends the handler without progress.
        if (!player.m_21205_().m_150930_(Items.f_42386_)
                && !player.m_21205_().m_150930_(Items.f_42433_)
                && !player.m_21205_().m_150930_(Items.f_42391_)
                && !player.m_21205_().m_150930_(Items.f_42396_)
                && !player.m_21205_().m_150930_(Items.f_42423_)
                && !player.m_21205_().m_150930_(Items.f_42428_)) {
            return;
        }

        // Each qualifying kill adds 1 toward the target of 10, and the total is then read back to
        // decide on the transformation.
        QuestConstructors.noCompletionTracker(player, "axeOfRetribution", 1, 10);
        // Using >= rather than == lets later kills, say at progress 12, retry the transformation
        // if no ritual entity exists yet.
        if (QuestConstructors.getQuestProgressForActions(player, "axeOfRetribution") >= 10) {
            // A stored UUID under "RitualVindicator" means a ritual entity is already recorded for
            // this player, so no second one is created.
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualVindicator") == null) {
                ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_vindicator");
                String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
                // The quest key and target 10 are passed again so the helper works on the same
                // counter that was just checked.
                RitualEntityHelper.transformToRitualEntity(
                        player,
                        (Vindicator) event.getEntity(),
                        "RitualVindicator",
                        overheadName,
                        overheadName + " acknowledges your warrior’s might!",
                        ParticleTypes.f_123792_,
                        SoundEvents.f_12577_,
                        true,
                        "axeOfRetribution",
                        10
                );
            }
        }
    }

    // Ability: Unyielding Strength – Applies Strength I for 10 seconds.
    @AbilityCategory(value = "potion", potionEffect = "minecraft:strength", amplifier = 0)
    @AbilityFormat(targetString = "Unyielding Strength", color = 0xB22222)
    public static void unyieldingStrength(Player player) {
        if (player.f_19853_.f_46443_) return;

        // A duration of 200 ticks is 10 seconds at 20 ticks per second, amplifier 0 is level I,
        // and the two false flags mark the effect as not ambient and hide its particles.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 0, false, false));
    }

    // === QUEST: Marauder’s Trial ===
// Quest: Each kill made during an active raid counts toward the goal of 3.
    @QuestCategory(value = "raidQuest", titleColor = 0x8B4513)
    @QuestProgress(targetInt = 3, currentInt = 0, targetString = "Pillager Raids survived")
    @SubscribeEvent
    public static void maraudersTrial(LivingDeathEvent event) {
        // Unlike axeOfRetribution, the victim's type is not checked, so any death credited to a
        // player can count.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;

        // The raid lookup needs a ServerLevel, so any other level type ends the handler.
        if (!(player.f_19853_ instanceof ServerLevel serverLevel)) return;

        // The raid is looked up at the killer's own position, not at the victim's.
        BlockPos playerPos = player.m_142538_();
        Raid raid = serverLevel.m_8832_(playerPos);

        // Progress comes from kills, not raids: three qualifying kills in a single active raid
        // already bring the counter to 3.
        if (raid != null && raid.m_37782_()) {
            QuestConstructors.noCompletionTracker(player, "maraudersTrial", 1, 3);
            if (QuestConstructors.getQuestProgressForActions(player, "maraudersTrial") >= 3) {
                // This quest completes through manualCompletionTrackerCheck instead of a ritual
                // transformation, and once progress is 3 or more the check runs again on every
                // later qualifying kill.
                QuestConstructors.manualCompletionTrackerCheck(player, "maraudersTrial", 3);
            }
        }
    }

    // === HOTKEY ABILITY: Warrior’s Resolve ===
// The player’s inner fury ignites, granting both boosted strength and resistance.
    @AbilityCategory(value = "hotkey", cooldown = 600)
    @AbilityFormat(targetString = "Warrior’s Resolve", color = 0x8B0000)
    public static void warriorsResolve(Player player) {
        if (player.f_19853_.f_46443_) return;

        // Both effects last 100 ticks, or 5 seconds, at amplifier 1, and neither shows particles.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 1, false, false)); // Strength II
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false)); // Resistance II

        // Passing null as the player to exclude sends the sound to every nearby listener, the
        // caster included.
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12577_, SoundSource.PLAYERS, 1.5F, 0.8F);

        // sendParticles emits 20 particles one block above the feet, spread 0.5 on each axis, with
        // speed 0.05.
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    20, 0.5, 0.5, 0.5, 0.05);
        }
    }
}
