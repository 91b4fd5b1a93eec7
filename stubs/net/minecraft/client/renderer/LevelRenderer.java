// Stand-in for Minecraft's client (net.minecraft.client.renderer): keeps block-breaking progress by breaker id; draws nothing.
package net.minecraft.client.renderer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;

public class LevelRenderer {
    /** One crack overlay: where, and its stage 0..9. */
    public record BlockDestruction(BlockPos pos, int progress) {
    }

    private final Map<Integer, BlockDestruction> destroying = new LinkedHashMap<>();

    /** destroyBlockProgress: a stage 0..9 shows cracks for that breaker, anything else clears them. */
    public void m_109774_(int breakerId, BlockPos pos, int progress) {
        if (progress >= 0 && progress < 10) {
            destroying.put(breakerId, new BlockDestruction(pos, progress));
        } else {
            destroying.remove(breakerId);
        }
    }

    /** The cracks currently shown, by breaker id (readable for tests). */
    public Map<Integer, BlockDestruction> destroyProgress() {
        return Collections.unmodifiableMap(destroying);
    }
}
