/*
 * Defines the Evoker familiar with the same register, quest and ability pattern as the other
 * legendary familiars. Its ritual differs: darkInvocation needs five Evoker kills, and only then,
 * if the player has no RitualEvoker UUID stored, does the fifth slain Evoker become the ritual
 * entity. eldritchPact counts any illager kill toward a separate target of 10. The abilities apply
 * effects to the player or to every living entity within range.
 */
package net.eltario.minecraftfamiliarspack.familiars.database.legendary;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
public class FamiliarEvoker {

    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // The id here must match the one rebuilt in darkInvocation for the colored name.
        modEventBus.post(new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_evoker"), ModEntityTypes.FAMILIAR_EVOKER_ENTITY, "Malakar, Arcane Harbinger", FamiliarRarity.LEGENDARY, 30f, 80, "Minecraft Pack", List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/legendary/familiar_evoker.png")), "familiar.minecraftfamiliarspack.FamiliarEvoker.description"));
    }

    @QuestCategory(value = "killQuest", titleColor = 0x6A0DAD)
    @QuestProgress(targetInt = 5, currentInt = 0, targetString = "Evokers defeated")
    @SubscribeEvent
    public static void darkInvocation(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Evoker evoker)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;
        // The tracker runs before the threshold test, so the kill being handled already counts. If
        // each call adds 1, kills one to four add progress without a ritual, and the fifth brings
        // the count to 5 and passes the test.
        QuestConstructors.noCompletionTracker(player, "darkInvocation", 1, 5);
        // Both conditions are needed: progress of at least 5, and no ritual entity stored yet. A
        // sixth kill after the ritual therefore spawns nothing.
        if (QuestConstructors.getQuestProgressForActions(player, "darkInvocation") >= 5 && RitualEntityHelper.getRitualEntityUUID(player, "RitualEvoker") == null) {
            ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_evoker");
            String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
            // The final 5 mirrors the tracker target and targetInt, so all three must change
            // together.
            RitualEntityHelper.transformToRitualEntity(player, evoker, "RitualEvoker", overheadName, overheadName + " accepts your command of magic!", ParticleTypes.f_123809_, SoundEvents.f_11862_, true, "darkInvocation", 5);
        }
    }

    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:resistance", amplifier = 0)
    @AbilityFormat(targetString = "Arcane Shield", color = 0x7B68EE)
    public static void arcaneShield(Player player) {
        if (player.f_19853_.f_46443_) return;
        // Unlike the Integer.MAX_VALUE effects in the other familiars, this one lasts 100 ticks,
        // so it keeps going only while the method keeps being called.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 0, false, false));
    }

    @QuestCategory(value = "itemQuest", titleColor = 0x4B0082)
    @QuestProgress(currentInt = 0, targetInt = 3)
    public static Set<Item> arcaneCollection() {
        // An immutable one-item set; the target of 3 lives only in the annotation.
        return Set.of(Items.f_42747_);
    }

    @AbilityCategory(value = "hotkey", cooldown = 30)
    @AbilityFormat(targetString = "Mystic Force", color = 0x9932CC)
    public static void mysticForce(Player player) {
        if (player.f_19853_.f_46443_) return;
        // Uses a 6.0 widening of the user's box, one block wider than abyssalGaze, and excludes
        // only the user.
        List<LivingEntity> nearbyEntities = player.f_19853_.m_6443_(LivingEntity.class, player.m_142469_().m_82400_(6.0), e -> e != player);
        for (LivingEntity entity : nearbyEntities) {
            // Each entity in range gets one effect at amplifier 1, the second level, for 100
            // ticks, with particles shown.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 100, 1, false, true));
        }
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11867_, SoundSource.PLAYERS, 1.5f, 1.0f);
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 1.0, 0.5, 1.0, 0.02);
        }
    }

    @QuestCategory(value = "killQuest", titleColor = 0x8B008B)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Illagers defeated")
    @SubscribeEvent
    public static void eldritchPact(LivingDeathEvent event) {
        // Binds any LivingEntity; the illager check comes after the killer and f_46443_ checks.
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;
        // Every illager-family mob counts: pillagers, vindicators, evokers and illusioners.
        if (!(entity instanceof AbstractIllager)) return;
        // Each qualifying kill records progress toward 10, and no ritual is involved.
        QuestConstructors.noCompletionTracker(player, "eldritchPact", 1, 10);
    }

    @AbilityCategory(value = "hotkey", cooldown = 90)
    @AbilityFormat(targetString = "Spectral Summon", color = 0xFFD700)
    public static void spectralSummon(Player player) {
        if (player.f_19853_.f_46443_) return;
        // A single 200-tick effect on the user. The sound below is the same f_11862_ used for the
        // darkInvocation ritual.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0, false, false));
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11862_, SoundSource.PLAYERS, 1.5f, 1.0f);
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            // Uses the same particle as mysticForce but with 50 in place of 30 and a larger last
            // argument, and only on a ServerLevel.
            serverLevel.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 50, 1.0, 0.5, 1.0, 0.05);
        }
    }
}
