// Stand-in for Minecraft (net.minecraft): a mob's memories, kept in a map (with optional expiry in ticks).

package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();

    public Brain() {
    }

    /** hasMemoryValue */
    public boolean m_21874_(MemoryModuleType<?> type) {
        return this.memories.containsKey(type);
    }

    /** eraseMemory */
    public <U> void m_21936_(MemoryModuleType<U> type) {
        this.memories.remove(type);
        this.expiries.remove(type);
    }

    /** setMemory: a null value erases it. */
    public <U> void m_21879_(MemoryModuleType<U> type, U value) {
        if (value == null) {
            this.m_21936_(type);
        } else {
            this.memories.put(type, value);
            this.expiries.remove(type);
        }
    }

    /** setMemoryWithExpiry: the memory is forgotten after that many ticks. */
    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ticks) {
        this.m_21879_(type, value);
        if (value != null) {
            // The ticks are only stored, whereas Minecraft's brain forgets the memory when they
            // run out.
            this.expiries.put(type, ticks);
        }
    }
}
