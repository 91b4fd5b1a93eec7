/*
 * Defines a legendary familiar as a set of static methods. register posts the familiar's
 * definition on the mod event bus. Two LivingDeathEvent handlers feed kill quests, and the
 * annotated methods either apply effects to a player or list the items for an item quest. An Elder
 * Guardian kill records quest progress and, if the player has no ritual entity under the key
 * RitualElderGuardian, turns the dead guardian into one. The quest names passed to
 * QuestConstructors match the method names, and the targets match each @QuestProgress targetInt,
 * so a rename or a new target must change both.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.legendary;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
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
public class FamiliarElderGuardian {

    /**
     * Reads the mod event bus through FMLJavaModLoadingContext.get(), so it must run while that
     * loading context exists. The id built here must equal the one rebuilt in abyssalAwakening,
     * which looks up the colored name by it.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_elder_guardian"), ModEntityTypes.FAMILIAR_ELDER_GUARDIAN_ENTITY, "Abyssus, Keeper of the Depths", FamiliarRarity.LEGENDARY, 30f, 20, "Minecraft Pack", List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/legendary/familiar_elder_guardian.png")), "familiar.minecraftfamiliarspack.FamiliarElderGuardian.description"));
    }

    @QuestCategory(value = "killQuest", titleColor = 0x4682B4)
    @QuestProgress(targetInt = 1, currentInt = 0, targetString = "Elder Guardian defeated")
    @SubscribeEvent
    public static void abyssalAwakening(LivingDeathEvent event) {
        // Both pattern checks must pass: the dying entity is an ElderGuardian, and the source's
        // m_7639_ value is a Player; a kill from any other source is ignored.
        if (!(event.getEntity() instanceof ElderGuardian elderGuardian)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // Returns when player.f_19853_.f_46443_ is true, so progress and the ritual run only where
        // it is false.
        if (player.f_19853_.f_46443_) return;
        // Progress is recorded on every qualifying kill, before and apart from the ritual check
        // below.
        QuestConstructors.noCompletionTracker(player, "abyssalAwakening", 1, 1);
        // A non-null UUID means the player already has a ritual entity under this key, so a second
        // guardian kill only adds progress and spawns nothing.
        if (RitualEntityHelper.getRitualEntityUUID(player, "RitualElderGuardian") == null) {
            ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_elder_guardian");
            String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
            // The trailing "abyssalAwakening" and 1 repeat the quest name and target given to the
            // tracker above, so keep the two calls in step.
            RitualEntityHelper.transformToRitualEntity(player, elderGuardian, "RitualElderGuardian", overheadName, overheadName + " acknowledges your rule over the ocean depths!", ParticleTypes.f_123795_, SoundEvents.f_11878_, true, "abyssalAwakening", 1);
        }

    }

    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:water_breathing", amplifier = 0)
    @AbilityFormat(targetString = "Ocean’s Resilience", color = 0x1E90FF)
    public static void oceanResilience(Player player) {
        if (!player.f_19853_.f_46443_) {
            // A duration of Integer.MAX_VALUE ticks keeps the effect from running out. Amplifier 0
            // is the first level, and the two false flags make it non-ambient with its particles
            // hidden.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, Integer.MAX_VALUE, 0, false, false));
        }
    }

    @QuestCategory(value = "itemQuest", titleColor = 0x008B8B)
    @QuestProgress(currentInt = 0, targetInt = 5)
    public static Set<Item> guardiansTribute() {
        // Set.of gives an immutable one-item set, so a second tribute item has to be added here.
        return Set.of(Items.f_42696_);
    }

    @AbilityCategory(value = "hotkey", cooldown = 60)
    @AbilityFormat(targetString = "Abyssal Gaze", color = 0x483D8B)
    public static void abyssalGaze(Player player) {
        if (player.f_19853_.f_46443_) return;
        // Collects every LivingEntity in the box from m_142469_, widened by 5.0 through m_82400_,
        // except the user, so other players in range are caught as well.
        List<LivingEntity> nearbyEntities = player.f_19853_.m_6443_(LivingEntity.class, player.m_142469_().m_82400_(5.0), e -> e != player);
        for (LivingEntity entity : nearbyEntities) {
            // Each target gets two effects for 100 ticks, which is 5 seconds at 20 ticks per
            // second. The first is at amplifier 2, the third level, and the second at amplifier 1,
            // the second level; both show particles.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2, false, true));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
        }
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11880_, SoundSource.PLAYERS, 1.5f, 1.0f);
        // The pattern match reaches m_8767_ only on a ServerLevel; on any other level the
        // particles are skipped while the sound above still plays.
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123795_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 1.0, 0.5, 1.0, 0.02);
        }
    }

    @QuestCategory(value = "killQuest", titleColor = 0x2E8B57)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Drowned slain in Ocean biomes")
    @SubscribeEvent
    public static void sunkenSacrifice(LivingDeathEvent event) {
        // Unlike abyssalAwakening, the killer is checked before the entity, and no type check
        // guards the cast below.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;
        LivingEntity entity = (LivingEntity) event.getEntity();
        // Type matching is a substring test on the entity type's toString text, so any type whose
        // text contains drowned counts.
        if (!entity.m_6095_().toString().contains("drowned")) return;
        // Reads the biome at the player's position from m_142538_, not at the slain mob's
        // position; orElseThrow throws if that biome holder carries no key.
        ResourceKey<Biome> biomeKey = player.f_19853_.m_204166_(player.m_142538_()).m_203543_().orElseThrow();
        // This is also a substring test, so paths such as deep_ocean or warm_ocean pass, as does
        // any other biome path that contains ocean.
        if (!biomeKey.m_135782_().m_135815_().contains("ocean")) return;
        // The target of 10 matches targetInt; no ritual follows, so this quest only adds progress.
        QuestConstructors.noCompletionTracker(player, "sunkenSacrifice", 1, 10);
    }

    @AbilityCategory(value = "hotkey", cooldown = 90)
    @AbilityFormat(targetString = "Tidal Surge", color = 0x4682B4)
    public static void tidalSurges(Player player) {
        if (player.f_19853_.f_46443_) return;
        // Both self-buffs last 200 ticks, or 10 seconds at 20 ticks per second; the second is at
        // amplifier 1, its second level.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 200, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1, false, false));
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11884_, SoundSource.PLAYERS, 1.5f, 1.0f);
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123769_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 1.0, 0.5, 1.0, 0.05);
        }
    }
}
