// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with its property values; immutable, equal when block and values are equal. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) {
        this(block, Collections.emptyMap());
    }

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** isAir */
    public boolean m_60795_() {
        return block.getMaterial() == Material.AIR;
    }

    /** getMaterial */
    public Material m_60767_() {
        return block.getMaterial();
    }

    /** getFluidState: a liquid block's source fluid, still water in a waterlogged block, else empty */
    public FluidState m_60819_() {
        if (Boolean.TRUE.equals(values.get(BlockStateProperties.f_61362_))) {
            return new FluidState(Fluids.f_76193_);
        }
        return new FluidState(block instanceof LiquidBlock liquid ? liquid.getFluid() : Fluids.f_76191_);
    }

    /** isSolidRender: a full solid block */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return block.getMaterial().m_76333_();
    }

    /** getCollisionShape: the whole block for a material that blocks motion, else empty (block-local) */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return new VoxelShape(block.getMaterial().m_76334_() ? new AABB(0, 0, 0, 1, 1, 1) : null);
    }

    /** getSoundType */
    public SoundType m_60827_() {
        return block.m_49962_(this);
    }

    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    /** hasProperty */
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) {
        return values.containsKey(property);
    }

    /** getValue; a property never set reads as its default (false, or the lowest number) */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        // For a property the block lacks, Minecraft throws, while this stub returns the default.
        Comparable<?> v = values.get(property);
        if (v == null) {
            return property.defaultValue();
        }
        return property.m_61709_().cast(v);
    }

    /** setValue: a new state with the property set */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        // Minecraft throws when the property is not one of the block's; this stub adds any
        // property.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(block, values);
    }

    @Override
    public String toString() {
        return "BlockState{" + block + (values.isEmpty() ? "" : values.toString()) + "}";
    }
}
