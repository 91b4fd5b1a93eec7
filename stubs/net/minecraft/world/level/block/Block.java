// Stand-in for Minecraft (net.minecraft): a block kind, registered under its name; its default state and state ids.

package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Material;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS_BY_STATE = new HashMap<>();

    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultBlockState = new BlockState(this);
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return this.defaultBlockState;
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        this.defaultBlockState = state;
    }

    /** getId: a number for the state, handed out the first time a state is asked for. */
    public static synchronized int m_49956_(BlockState state) {
        if (state == null) {
            return 0;
        }
        Integer id = IDS_BY_STATE.get(state);
        if (id == null) {
            // Ids follow first-request order, so they differ from Minecraft's registry ids and
            // between runs.
            id = STATES_BY_ID.size();
            STATES_BY_ID.add(state);
            IDS_BY_STATE.put(state, id);
        }
        return id;
    }

    /** stateById: the state with that number, or air's default state. */
    public static synchronized BlockState m_49803_(int id) {
        if (id >= 0 && id < STATES_BY_ID.size()) {
            return STATES_BY_ID.get(id);
        }
        return Blocks.f_50016_.m_49966_();
    }

    /** getSoundType: by the block's material. */
    public SoundType m_49962_(BlockState state) {
        // Picked by material here; Minecraft returns the sound type set in the block's properties.
        Material material = this.getMaterial();
        if (material == Material.WOOD) {
            return SoundType.WOOD;
        }
        if (material == Material.WOOL) {
            return SoundType.WOOL;
        }
        if (material == Material.GRASS || material == Material.DIRT || material == Material.PLANT
                || material == Material.REPLACEABLE_PLANT || material == Material.LEAVES) {
            return SoundType.GRASS;
        }
        return SoundType.STONE;
    }

    /** asItem: the item registered under the block's name, or air. */
    @Override
    public Item m_5456_() {
        if (this.getRegistryName() != null) {
            Item item = ForgeRegistries.ITEMS.getValue(this.getRegistryName());
            if (item != null) {
                return item;
            }
        }
        return Items.f_41852_;
    }

    /**
     * A player breaks the block at pos (the game's block destroying): Forge's BlockEvent.BreakEvent
     * is posted first and, if cancelled, the block stays. Otherwise it is removed and, outside
     * creative mode, its item drops there. True when the block was broken.
     */
    public static boolean playerBreakBlock(Player player, Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            return false;
        }
        level.m_7471_(pos, false);
        Item item = state.m_60734_().m_5456_();
        if (!player.m_150110_().f_35937_ && item != Items.f_41852_) {
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, new ItemStack(item)));
        }
        return true;
    }

    @Override
    public String toString() {
        return "Block{" + this.getRegistryName() + "}";
    }
}
