// Stand-in for Minecraft (net.minecraft): plain in-memory cat (a tamable animal), no physics.

package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }
}
