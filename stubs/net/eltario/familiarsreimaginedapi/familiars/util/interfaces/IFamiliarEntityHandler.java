// Stand-in for the familiars API (the mod that loads this one): told when a familiar entity it handles is set up for its owner or removed.
package net.eltario.familiarsreimaginedapi.familiars.util.interfaces;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public interface IFamiliarEntityHandler {
    boolean canHandle(LivingEntity familiar);

    void onRemove(LivingEntity familiar, Player player);

    void onSetup(LivingEntity familiar, Player player, UUID playerId, ResourceLocation familiarId);
}
