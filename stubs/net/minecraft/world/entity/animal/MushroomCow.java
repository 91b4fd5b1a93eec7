// Stand-in for Minecraft (net.minecraft): plain in-memory mob, no physics.

package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MushroomCow extends Cow {

    public MushroomCow(EntityType<? extends MushroomCow> type, Level level) {
        super(type, level);
    }

    /** The two mooshroom kinds. */
    public enum MushroomType {
        RED,
        BROWN
    }

    private MushroomCow.MushroomType mushroomType = MushroomCow.MushroomType.RED;

    /** getMushroomType */
    public MushroomCow.MushroomType m_28955_() {
        return this.mushroomType;
    }

    /** getBreedOffspring: a new MushroomCow of the same type. */
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        // Here the child stays RED; Minecraft mixes parents' types.
        return (AgeableMob) this.m_6095_().m_20615_(level);
    }
}
