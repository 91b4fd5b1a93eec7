/*
 * Describes a legendary familiar for the API through annotated static methods that take a player
 * or a Forge event. register posts one RegisterFamiliarEvent on the mod event bus. The two
 * LivingDeathEvent handlers record quest steps through QuestConstructors under quest-name strings.
 * A Wither kill also turns the dead boss into a ritual entity for the killer. The ability methods
 * are called with a player and work only on the server side, adding effects to the player or to
 * living entities nearby.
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
import net.minecraft.world.entity.boss.wither.WitherBoss;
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
public class FamiliarWither {
    // === FAMILIAR BASIC SETUP ===
    public static void register() {
        // The registration goes on the mod bus, not the game bus that the @Mod.EventBusSubscriber
        // handlers below listen on.
        IEventBus eventBus = FMLJavaModLoadingContext.get().getModEventBus();
        RegisterFamiliarEvent familiarRegistration = new RegisterFamiliarEvent(
                new ResourceLocation("minecraftfamiliarspack", "familiar_wither"),
                ModEntityTypes.FAMILIAR_WITHER_ENTITY,
                "Oblivion, Bringer of Decay",
                FamiliarRarity.LEGENDARY,
                30.0f,
                70,
                "Minecraft Pack",
                List.of(new ResourceLocation("minecraftfamiliarspack", "textures/entity/familiars/legendary/familiar_wither.png")),
                "familiar.minecraftfamiliarspack.FamiliarWither.description"
        );
        // Nothing is registered until this post, so register must run while the mod event bus is
        // available.
        eventBus.post(familiarRegistration);
    }

    // === FAMILIAR KILL QUEST ===
    @QuestCategory(value = "killQuest", titleColor = 8388608)
    @QuestProgress(targetInt = 1, currentInt = 0, targetString = "Wither defeated")
    @SubscribeEvent
    public static void shadowOfDestruction(LivingDeathEvent event) {
        // Any other dying entity returns here, and so does a Wither killed with no player as the
        // source.
        if (!(event.getEntity() instanceof WitherBoss wither)) return;

        if (event.getSource().m_7639_() instanceof Player player) {
            // Returning on the client-side level keeps the kill from being counted twice, once per
            // logical side.
            if (player.f_19853_.f_46443_) return;

            // Track Wither kill
            QuestConstructors.noCompletionTracker(player, "shadowOfDestruction", 1, 1);

            // Ritual Summon: Prevent duplicate summoning
            if (RitualEntityHelper.getRitualEntityUUID(player, "RitualWither") == null) {
                // The id must match the one in register so the ritual entity's overhead name uses
                // this familiar's colouring.
                ResourceLocation familiarId = new ResourceLocation("minecraftfamiliarspack", "familiar_wither");
                String overheadName = RitualEntityHelper.getColoredFamiliarName(familiarId);

                // The quest name and the count 1 are handed on with the dead Wither, matching the
                // kill quest's single-kill target.
                RitualEntityHelper.transformToRitualEntity(
                        player, wither, "RitualWither", overheadName,
                        overheadName + " acknowledges your mastery over destruction!",
                        ParticleTypes.f_123762_, SoundEvents.f_12563_, true, "shadowOfDestruction", 1
                );
            }
        }
    }

    // === FAMILIAR ABILITIES ===
    // === Potion Familiar Ability - Withering Presence ===
    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:wither", amplifier = 0)
    @AbilityFormat(targetString = "Withering Presence", color = 0x8b0000)
    public static void witheringPresence(Player player) {
        if (player.f_19853_.f_46443_) return;

        // The search box is the player's bounding box grown by 4 blocks each way, and the lambda
        // leaves the player out, so only other living entities are hit.
        List<LivingEntity> nearbyEntities = player.f_19853_.m_6443_(LivingEntity.class, player.m_142469_().m_82400_(4.0), e -> e != player);
        for (LivingEntity entity : nearbyEntities) {
            // Amplifier 1 means level II. At 20 ticks a second, the 80 ticks last 4 seconds, so
            // the effect lapses soon after an entity leaves the range unless this ticking ability
            // runs again.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 1, false, true));
        }
    }

    // === Familiar Item Quest - Necrotic Collector ===
    @QuestCategory(value = "itemQuest", titleColor = 0x483D8B)
    @QuestProgress(currentInt = 0, targetInt = 3)
    public static Set<Item> necroticCollector() {
        // The returned set is the item the itemQuest annotation counts toward its target of 3.
        return Set.of(Items.f_42679_);
    }

    // === Potion Familiar Ability - Abyssal Fortitude ===
    @AbilityCategory(value = "potion", ticking = true, potionEffect = "minecraft:resistance", amplifier = 1)
    @AbilityFormat(targetString = "Abyssal Fortitude", color = 0x2F4F4F)
    public static void abyssalFortitude(Player player) {
        if (player.f_19853_.f_46443_) return;

        // An Integer.MAX_VALUE duration keeps the effect on the player with no expiry, and
        // amplifier 1 gives level II with hidden particles and icon.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 1, false, false));
    }

    // === Familiar Ability Completion Quest - Ashen Sacrifice ===
    @QuestCategory(value = "killQuest", titleColor = 0x4B0082)
    @QuestProgress(targetInt = 20, currentInt = 0, targetString = "Mobs slain with Wither effect")
    @SubscribeEvent
    public static void ashenSacrifice(LivingDeathEvent event) {
        // Only deaths credited to a player count; environmental deaths and mob kills return early.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.f_19853_.f_46443_) return;

        // LivingDeathEvent always carries a living entity, so the cast cannot fail.
        LivingEntity target = (LivingEntity) event.getEntity();
        // The kill counts only if the victim still has the effect that witheringPresence and
        // soulDecay apply, at the moment it dies.
        if (!target.m_21023_(MobEffects.f_19615_)) return;

        // Progress Tracker
        QuestConstructors.noCompletionTracker(player, "ashenSacrifice", 1, 20);
    }

    // === Hotkey Familiar Ability - Soul Decay ===
    @AbilityCategory(value = "hotkey", cooldown = 60)
    @AbilityFormat(targetString = "Soul Decay", color = 0x191970)
    public static void soulDecay(Player player) {
        // On the client-side level the hotkey does nothing, so effects, sound and particles come
        // only from the server.
        if (player.f_19853_.f_46443_) return;

        // Apply Wither to all nearby living entities except the player
        List<LivingEntity> nearbyEntities = player.f_19853_.m_6443_(LivingEntity.class, player.m_142469_().m_82400_(6.0), e -> e != player);
        // Uses a 6-block radius here, wider than the 4 blocks of witheringPresence, with the
        // player left out the same way.
        for (LivingEntity entity : nearbyEntities) {
            // Amplifier 2 means level III for 200 ticks, 10 seconds. With a 60-tick cooldown,
            // repeated presses refresh the effect before it ends.
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 2, false, true));
        }

        // Sound at the player's position
        player.f_19853_.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12554_, SoundSource.PLAYERS, 1.5f, 0.8f);

        // Particles around the player
        if (player.f_19853_ instanceof ServerLevel serverLevel) {
            // 40 particles spread 1.0, 0.5 and 1.0 blocks on x, y and z, centred one block above
            // the player's feet, at speed 0.05.
            serverLevel.m_8767_(ParticleTypes.f_123745_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40,
                    1.0, 0.5, 1.0, 0.05);
        }
    }
}
