// Stand-in for the familiars API (the mod that loads this one): answers which familiar a player has summoned right now.
package net.eltario.familiarsreimaginedapi.familiars.handler;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class FamiliarEventHandler {
    /** The id of the player's summoned familiar, or null when none is summoned. */
    public static ResourceLocation getActiveFamiliarId(Player player) {
        return player == null ? null : FamiliarSummonHandler.getActiveFamiliarId(player.m_142081_());
    }

    /** The player's summoned familiar entity, or null. */
    public static LivingEntity getActiveFamiliar(Player player) {
        return player == null ? null : FamiliarSummonHandler.getSummonedFamiliar(player.m_142081_());
    }
}
