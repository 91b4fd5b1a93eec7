// Stand-in for Minecraft (net.minecraft): the kinds of memory a brain keeps (distinct objects, by name).

package net.minecraft.world.entity.ai.memory;

import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class MemoryModuleType<U> {
    /** The mob's attack target. */
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
    /** The UUID of whom the mob is angry at (set with an expiry). */
    public static final MemoryModuleType<UUID> f_26334_ = new MemoryModuleType<>("angry_at");
    /** Where a goat wants to ram. */
    public static final MemoryModuleType<Vec3> f_148203_ = new MemoryModuleType<>("ram_target");
    /** Ticks before a goat may ram again. */
    public static final MemoryModuleType<Integer> f_148202_ = new MemoryModuleType<>("ram_cooldown_ticks");
    /** Ticks before a goat may long-jump again. */
    public static final MemoryModuleType<Integer> f_148200_ = new MemoryModuleType<>("long_jump_cooldown_ticks");
    // Memories a piglin's brain keeps that the program only clears.
    public static final MemoryModuleType<Object> f_26333_ = new MemoryModuleType<>("memory_26333");
    public static final MemoryModuleType<Object> f_26335_ = new MemoryModuleType<>("memory_26335");
    public static final MemoryModuleType<Object> f_26336_ = new MemoryModuleType<>("memory_26336");
    public static final MemoryModuleType<Object> f_26339_ = new MemoryModuleType<>("memory_26339");
    public static final MemoryModuleType<Object> f_26345_ = new MemoryModuleType<>("memory_26345");
    public static final MemoryModuleType<Object> f_26373_ = new MemoryModuleType<>("memory_26373");
    public static final MemoryModuleType<Object> f_26381_ = new MemoryModuleType<>("memory_26381");
    public static final MemoryModuleType<Object> f_26382_ = new MemoryModuleType<>("memory_26382");
    public static final MemoryModuleType<Object> f_148206_ = new MemoryModuleType<>("memory_148206");

    private final String name;

    /**
     * Minecraft's constructor takes an optional codec and the type is registered; this stub keeps
     * only a name.
     */
    public MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
