/*
 * Marks a mob as a summoned familiar by putting its owner's UUID under ownerUUID in a compound tag
 * nested at familiarSummonData in the mob's persistent data, and reads that UUID back.
 */
package net.eltario.familiarsminecraftpack.familiars.helper;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class FamiliarSummonUtils {

    public static void tagAsSummonedFamiliar(Mob entity, Player owner) {
        CompoundTag data = new CompoundTag();
        data.m_128362_("ownerUUID", owner.m_142081_());

        entity.getPersistentData().m_128365_("familiarSummonData", data);
    }

    public static boolean hasFamiliarSummonData(LivingEntity entity) {
        return entity.getPersistentData().m_128441_("familiarSummonData");
    }

    public static UUID getOwnerUUID(LivingEntity entity) {
        if (hasFamiliarSummonData(entity)) {
            return entity.getPersistentData()
                    .m_128469_("familiarSummonData")
                    .m_128342_("ownerUUID");
        }
        // Entities never passed to tagAsSummonedFamiliar get null here, so callers must check for
        // it.
        return null;
    }
}
