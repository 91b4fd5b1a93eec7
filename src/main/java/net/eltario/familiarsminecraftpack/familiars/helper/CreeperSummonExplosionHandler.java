/*
 * Cancels the attack event when a player is hit by a source that passes m_19372_ and whose entity
 * from m_7639_ has CreeperSummonActive set in its persistent data. The class annotation registers
 * the handler on the Forge event bus.
 */
package net.eltario.familiarsminecraftpack.familiars.helper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents players from taking explosion damage from creeper summons.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class CreeperSummonExplosionHandler {

    @SubscribeEvent
    public static void onPlayerDamaged(LivingAttackEvent event) {
        // Non-player targets return here, so summons can still hurt other mobs.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        DamageSource source = event.getSource();
        if (!source.m_19372_()) {
            return;
        }

        Entity sourceEntity = source.m_7639_();
        // A source with no entity cannot carry the flag, so the attack proceeds.
        if (sourceEntity == null) {
            return;
        }

        // Check if damage is from a creeper summon
        if (sourceEntity.getPersistentData().m_128471_("CreeperSummonActive")) {
            event.setCanceled(true);
        }
    }
}
