/*
 * Saves a player from a hit that would bring their health to zero or below. The class extends
 * MobEffect directly and passes only category and color to it, so icon and textColor are ignored.
 * The static damage listener checks whether the player has the effect held by
 * FamiliarChickenJockey.MYTHIC_FEAST. It then cancels the lethal amount, sets health to
 * m_21233_(), and plays a visual, particles, a sound and a chat message. The effect is not removed
 * here, so it saves the player on every lethal hit while it lasts.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.familiarsminecraftpack.familiars.database.mythic.FamiliarChickenJockey;

@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class MythicFeastEffect extends MobEffect {

    public MythicFeastEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!player.m_21023_(FamiliarChickenJockey.MYTHIC_FEAST.get())) return;

        float currentHealth = player.m_21223_();
        float incomingDamage = event.getAmount();

        // The comparison uses <=, so a hit equal to current health also triggers. Example: at 4
        // health, a hit of 4 or 6 is saved, while a hit of 3 leaves 1 health and passes through
        // unchanged.
        if (currentHealth - incomingDamage <= 0) {
            // Damage is cut to zero so none of it is applied.
            // Health is then set straight to maximum.
            event.setAmount(0.0f);
            player.m_21153_(player.m_21233_());

            ItemStack chickenItem = new ItemStack(Items.f_42582_);
            EffectCreationFactory.sendItemActivationEffect(player, chickenItem);

            // Without a server level only the particles are skipped; the sound and the message
            // below still play.
            ServerLevel serverLevel = MethodCreationFactory.getServerLevel(player);
            if (serverLevel != null) {
                EffectCreationFactory.createParticleRing(serverLevel, player.m_20182_(), ParticleTypes.f_123808_, 2.0f, 15, 1.0);
                EffectCreationFactory.createParticleExplosion(serverLevel, player.m_20182_().m_82520_(0, 1, 0), ParticleTypes.f_123767_, 30);
            }

            MethodCreationFactory.playSound(player, SoundEvents.f_12513_, 1.0f, 1.0f);
            MethodCreationFactory.displayPlayerMessage(player, "Mythic Feast saves your life!", ChatFormatting.GOLD);
        }
    }
}
