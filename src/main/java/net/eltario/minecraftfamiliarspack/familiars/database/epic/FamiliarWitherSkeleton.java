/*
 * Registers the Wither Skeleton familiar and provides its quests and abilities. register() posts a
 * RegisterFamiliarEvent on the mod event bus. trialByFire handles LivingDeathEvent and counts
 * Wither Skeleton kills made by a player standing in a Nether Fortress under the key
 * "trialByFire"; at 15, with no ritual entity recorded, the dying skeleton is passed to
 * RitualEntityHelper for transformation. collectWitherBones returns a one-item set for an item
 * quest with target 8. The other two methods apply effects, sound and particles to the given
 * player, and witheringStrikes is the only one that does not check the level flag.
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
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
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
public class FamiliarWitherSkeleton {

    /**
     * This id is rebuilt in trialByFire to look up the colored familiar name, so the two must stay
     * equal.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_wither_skeleton"),
                ModEntityTypes.FAMILIAR_WITHER_SKELETON_ENTITY,
                "Ashen, Blade of Nether",
                FamiliarRarity.EPIC,
                30.0F,
                70,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/epic/familiar_wither_skeleton.png")),
                "familiar.minecraftfamiliarspack.FamiliarWitherSkeleton.description"
        ));
    }

    // === QUEST: Trial by Fire ===
// Kill 15 Wither Skeletons while standing inside a Nether Fortress.
    @QuestCategory(value = "killQuest", titleColor = 0x4B0082)
    @QuestProgress(targetInt = 15, currentInt = 0, targetString = "Wither Skeletons slain in a Nether Fortress")
    @SubscribeEvent
    public static void trialByFire(LivingDeathEvent event) {
        // The bound witherSkeleton is the entity later given to the ritual transformation.
        if (!(event.getEntity() instanceof WitherSkeleton witherSkeleton)) return;
        // Only deaths whose source m_7639_() is a Player count toward the quest.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;

        // Checks for a Nether Fortress structure piece at the player's position (a fortress is a
        // structure, not a biome).
        if (!(player.f_19853_ instanceof ServerLevel serverLevel)
                || !serverLevel.m_8595_().m_207791_(player.m_142538_(), BuiltinStructures.f_209859_).m_73603_()) {
            // This also exits when the level is not a ServerLevel, because the structure lookup
            // needs the server's structure data.
            return;
        }

        // Each qualifying kill adds 1 toward 15; the kill that moves the counter from 14 to 15 is
        // the first that can trigger the transformation.
        QuestConstructors.noCompletionTracker(player, "trialByFire", 1, 15);

        // The >= test lets kills past 15 retry the transformation when none has happened yet.
        if (QuestConstructors.getQuestProgressForActions(player, "trialByFire") >= 15) {
            // A stored UUID under "RitualWitherSkeleton" means a ritual entity already exists for
            // this player, so nothing new is created.
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualWitherSkeleton") == null) {
                ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_wither_skeleton");
                String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
                // The key "trialByFire" and target 15 repeat the values used for the counter
                // above.
                RitualEntityHelper.transformToRitualEntity(
                        player,
                        witherSkeleton,
                        "RitualWitherSkeleton",
                        overheadName,
                        overheadName + " acknowledges your dominance over the Nether!",
                        ParticleTypes.f_123762_,
                        SoundEvents.f_12559_,
                        true,
                        "trialByFire",
                        15
                );
            }
        }
    }


    // === ABILITY: Withering Strikes ===
// Applies Wither I for 5 seconds while the main hand holds an item.
    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:wither", amplifier = 0)
    @AbilityFormat(targetString = "Withering Strikes", color = 0x696969)
    public static void witheringStrikes(Player player) {
        // An empty main-hand stack ends the method before any effect is applied.
        if (player.m_21205_().m_41619_()) return;

        // The effect goes on the player passed in, at amplifier 0 with hidden particles, for 100
        // ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0, false, false)); // 5 seconds of Wither I
    }


    // === QUEST: Collect Wither Bones ===
// Gather 8 of the listed item.
    @QuestCategory(value = "itemQuest", titleColor = 0x32CD32)
    @QuestProgress(currentInt = 0, targetInt = 8)
    public static Set<Item> collectWitherBones() {
        // This one-element Set.of is unmodifiable, and the annotation sets the quest target at 8.
        return Set.of(Items.f_42679_);
    }

    // === HOTKEY ABILITY: Death’s Embrace ===
// Summons soul energy and grants the player temporary absorption and regeneration.
    @AbilityCategory(value = "hotkey", cooldown = 900)
    @AbilityFormat(targetString = "Death’s Embrace", color = 0xA52A2A)
    public static void deathsEmbrace(Player player) {
        if (player.f_19853_.f_46443_) return;

        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 200, 2, false, false)); // Absorption III for 10 s
        // This second effect lasts 100 ticks at amplifier 1, half as long as the 200-tick
        // absorption above.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false));

        // A null player argument plays the sound for every nearby listener, including the caster.
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12561_, SoundSource.PLAYERS, 1.5F, 0.8F);

        // Forty particles are spread 1.0, 0.5 and 1.0 blocks around a point one block above the
        // player's feet.
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    40, 1.0, 0.5, 1.0, 0.02);
        }

    }
}
