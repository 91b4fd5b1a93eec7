// Stand-in for Minecraft (net.minecraft): plain in-memory version, no world generation.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredStructureFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Finds structures; with no world generation, only those the host placed exist. */
public class StructureFeatureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** getStructureWithPieceAt: the structure of that kind containing the position, or the invalid start */
    public StructureStart m_207791_(BlockPos pos, ResourceKey<ConfiguredStructureFeature<?, ?>> feature) {
        for (StructureStart s : starts) {
            BoundingBox box = s.m_73601_();
            // Checks only the overall box, unlike Minecraft, which tests each piece.
            if (feature.equals(s.getFeature()) && box.m_71051_(pos)) {
                return s;
            }
        }
        return StructureStart.f_73561_;
    }
}
