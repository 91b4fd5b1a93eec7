/*
 * Defines the Ender Dragon familiar in the same way as the other legendary familiars. register
 * posts its definition, and two LivingDeathEvent handlers count a dragon kill and Enderman kills.
 * The dragon kill turns the dragon into a ritual entity when the player has no RitualEnderDragon
 * UUID stored. Two ticking potion abilities, one hotkey ability and an item quest list make up the
 * rest. Each quest name and target given to QuestConstructors must stay equal to its method name
 * and its @QuestProgress targetInt.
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
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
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
public class FamiliarEnderDragon {

    /**
     * The id here must match the one rebuilt in dragonsAwakening for the colored overhead name.
     */
    public static void register() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new RegisterFamiliarEvent(new ResourceLocation("minecraftfamiliarspack", "familiar_ender_dragon"), ModEntityTypes.FAMILIAR_ENDER_DRAGON_ENTITY, "Eclipse, The Endbringer", FamiliarRarity.LEGENDARY, 30f, 0, "Minecraft Pack", List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/legendary/familiar_ender_dragon.png")), "familiar.minecraftfamiliarspack.FamiliarEnderDragon.description"));
    }

    @QuestCategory(value = "killQuest", titleColor = 0x800080)
    @QuestProgress(targetInt = 1, currentInt = 0, targetString = "Ender Dragon defeated")
    @SubscribeEvent
    public static void dragonsAwakening(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon enderDragon)) return;
        // Only kills whose source yields a Player from m_7639_ count; a dragon that dies any other
        // way records nothing.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;
        // Progress is recorded first, so it counts even when the ritual is skipped below.
        QuestConstructors.noCompletionTracker(player, "dragonsAwakening", 1, 1);
        // The ritual spawns only while no UUID is stored under RitualEnderDragon, so at most one
        // transformation happens per stored entity.
        if (RitualEntityHelper.getRitualEntityUUID(player, "RitualEnderDragon") == null) {
            ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_ender_dragon");
            String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);
            // The dragon itself is handed over to become the ritual entity; the last two arguments
            // echo the quest name and target of 1.
            RitualEntityHelper.transformToRitualEntity(player, enderDragon, "RitualEnderDragon", overheadName, overheadName + " acknowledges your triumph over the End!", ParticleTypes.f_123799_, SoundEvents.f_11890_, true, "dragonsAwakening", 1);
        }

    }

    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:slow_falling", amplifier = 0)
    @AbilityFormat(targetString = "Ender Flight", color = 0x9370DB)
    public static void enderFlight(Player player) {
        if (!player.f_19853_.f_46443_) {
            // The Integer.MAX_VALUE duration keeps the effect from expiring while it is held, and
            // it is applied only when player.f_19853_.f_46443_ is false.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, Integer.MAX_VALUE, 0, false, false));
        }
    }

    @QuestCategory(value = "itemQuest", titleColor = 0xDA70D6)
    @QuestProgress(currentInt = 0, targetInt = 5)
    public static Set<Item> heartOfTheEnd() {
        // Returns an immutable single-item set through Set.of.
        return Set.of(Items.f_42735_);
    }

    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:night_vision", amplifier = 0)
    @AbilityFormat(targetString = "Void Sight", color = 0x800080)
    public static void voidSight(Player player) {
        if (!player.f_19853_.f_46443_) {
            // Works like enderFlight with a second effect constant; both abilities can be active
            // together because each adds its own effect.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, Integer.MAX_VALUE, 0, false, false));
        }
    }

    @QuestCategory(value = "killQuest", titleColor = 0x4B0082)
    @QuestProgress(targetInt = 10, currentInt = 0, targetString = "Endermen defeated in the End")
    @SubscribeEvent
    public static void dragonsPact(LivingDeathEvent event) {
        // The pattern binds any LivingEntity, and the type is narrowed by name three checks later.
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;
        // This is a substring test on the type's toString text, so any type whose text contains
        // enderman counts.
        if (!entity.m_6095_().toString().contains("enderman")) return;
        // The text from m_46472_().m_135782_() must contain end; because this is a substring test,
        // minecraft:the_end passes, and so does any id containing those letters.
        if (!player.f_19853_.m_46472_().m_135782_().toString().contains("end")) return;
        // The target of 10 matches targetInt; this quest has no ritual step.
        QuestConstructors.noCompletionTracker(player, "dragonsPact", 1, 10);
    }

    @AbilityCategory(value = "hotkey", cooldown = 90)
    @AbilityFormat(targetString = "Dragon’s Fury", color = 0xFF4500)
    public static void dragonsFury(Player player) {
        if (player.f_19853_.f_46443_) return;
        // Both effects last 200 ticks, or 10 seconds at 20 ticks per second; the first is at
        // amplifier 2, the third level.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 2, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0, false, false));
        // The pitch is 0.8 here, where the other abilities in this package use 1.0, so this sound
        // plays slightly lower.
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 1.5f, 0.8f);
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123799_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 50, 1.0, 0.5, 1.0, 0.05);
        }
    }
}
