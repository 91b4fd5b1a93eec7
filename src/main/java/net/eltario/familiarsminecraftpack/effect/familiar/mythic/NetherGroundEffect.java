package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

/**
 * Status effect that switches between two states depending on whether the block under the player
 * is in NETHER_BLOCKS; the state is re-checked on the server once every 20 ticks, so the boosts
 * can lag a move on or off those blocks by up to a second.
 */
public class NetherGroundEffect extends MobEffectFactory {

    //#region STATE CONSTANTS

    /** Normal state when not on Nether blocks */
    private static final int NORMAL_STATE = 0;

    /** Active state when standing on Nether blocks */
    private static final int NETHER_GROUND_STATE = 1;

    //#endregion

    //#region FACTORY OVERRIDE METHODS

    public NetherGroundEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }
    
    //#endregion

    //#region NETHER BLOCK DETECTION

    /** Set of blocks that trigger the state change */
    private static final Set<Block> NETHER_BLOCKS = new HashSet<>();

    static {
        // Membership is tested by exact Block identity, so every variant that should count must be
        // listed on its own; duplicates are harmless in a HashSet.
        NETHER_BLOCKS.add(Blocks.f_50134_);
        NETHER_BLOCKS.add(Blocks.f_50197_);
        NETHER_BLOCKS.add(Blocks.f_50452_);
        NETHER_BLOCKS.add(Blocks.f_50712_);
        NETHER_BLOCKS.add(Blocks.f_50713_);
        NETHER_BLOCKS.add(Blocks.f_50451_);
        NETHER_BLOCKS.add(Blocks.f_50692_);
        NETHER_BLOCKS.add(Blocks.f_50699_);
        NETHER_BLOCKS.add(Blocks.f_50690_);
        NETHER_BLOCKS.add(Blocks.f_50135_);
        NETHER_BLOCKS.add(Blocks.f_50136_);
        NETHER_BLOCKS.add(Blocks.f_50137_);
        NETHER_BLOCKS.add(Blocks.f_50138_);
        NETHER_BLOCKS.add(Blocks.f_152597_);
        NETHER_BLOCKS.add(Blocks.f_50730_);
        NETHER_BLOCKS.add(Blocks.f_50734_);
        NETHER_BLOCKS.add(Blocks.f_50735_);
        NETHER_BLOCKS.add(Blocks.f_50737_);
        NETHER_BLOCKS.add(Blocks.f_50736_);
        NETHER_BLOCKS.add(Blocks.f_50706_);
        NETHER_BLOCKS.add(Blocks.f_50450_);
        NETHER_BLOCKS.add(Blocks.f_50141_);
        NETHER_BLOCKS.add(Blocks.f_50080_);
        NETHER_BLOCKS.add(Blocks.f_50723_);
        NETHER_BLOCKS.add(Blocks.f_50722_);
        NETHER_BLOCKS.add(Blocks.f_50721_);
        NETHER_BLOCKS.add(Blocks.f_50655_);
        NETHER_BLOCKS.add(Blocks.f_50656_);
        NETHER_BLOCKS.add(Blocks.f_50695_);
        NETHER_BLOCKS.add(Blocks.f_50686_);
        NETHER_BLOCKS.add(Blocks.f_50696_);
        NETHER_BLOCKS.add(Blocks.f_50687_);
        NETHER_BLOCKS.add(Blocks.f_50331_);
        NETHER_BLOCKS.add(Blocks.f_49998_);
    }

    //#endregion

    //#region FACTORY METHODS

    @Override
    protected String getEffectRegistryName() {
        // Returns the unique registry name for this effect
        return "familiarsminecraftpack:nether_ground";
    }

    @Override
    public boolean hasEffectInState(int state, String effectType) {
        // Defines which effects are active in each state
        // In state NORMAL_STATE: no effects
        // In state NETHER_GROUND_STATE: strength, speed, and fireOnHit

        if (state == NETHER_GROUND_STATE) {
            // The effect names are matched as exact, case-sensitive strings; any other name, and
            // every name in NORMAL_STATE, gives false.
            switch (effectType) {
                case "strength":
                case "speed":
                case "fireOnHit":
                    return true;
            }
        }
        return false;
    }

    @Override
    public int getAmplifierInState(int state, int effectType, int familiarAmplifier) {
        // Calculates effect amplifiers based on state, effect type and familiar amplifier
        if (state == NETHER_GROUND_STATE) {
            // The effect type numbers are passed in by the factory and matched as they stand;
            // amplifiers are zero-based, so 1 means level II and 4 means level V, and
            // familiarAmplifier is ignored.
            switch (effectType) {
                case 2:
                    return 1; // Strength II
                case 9:
                    return 4; // Speed V
                case 19:
                    return 0;
            }
        }
        // Unknown effect types and the normal state both fall back to amplifier 0.
        return 0;
    }

    /**
     * Duration is in ticks at 20 per second, so 100 ticks is 5 seconds whatever the amplifier.
     */
    @Override
    protected int getFireOnHitDuration(int amplifier) {
        // Duration of the fire effect applied on hit
        return 100; // 5 seconds
    }

    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        // Method called each tick when the effect is active
        super.m_6742_(pLivingEntity, pAmplifier);

        // Particles and state changes run only on the server so the two sides never decide the
        // state independently.
        if (pLivingEntity instanceof Player player && !MethodCreationFactory.isClientSide(player)) {
            int tickCount = player.f_19797_;
            
            // The factory keeps a per-player schedule keyed by the player's UUID; scheduling the
            // next spawn right after spawning keeps particles from firing every tick.
            if (EffectCreationFactory.shouldSpawnEnvironmentalParticle(player.m_142081_(), tickCount)) {
                int currentState = getCurrentState(player);
                
                if (currentState == NETHER_GROUND_STATE) {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123744_);
                } else {
                    EffectCreationFactory.spawnEnvironmentalParticle(player, ParticleTypes.f_123762_);
                }
                
                EffectCreationFactory.scheduleNextEnvironmentalParticle(player.m_142081_(), tickCount);
            }
            
            // The block check runs only when the tick count is a multiple of 20, once per second,
            // to avoid a block lookup every tick.
            if (tickCount % 20 == 0) {
                boolean shouldBeActive = isPlayerOnNetherBlock(player);
                int currentState = getCurrentState(player);
                int desiredState = shouldBeActive ? NETHER_GROUND_STATE : NORMAL_STATE;
                
                // setState is called only on an actual change, so a player standing still does not
                // reset the state each second.
                if (currentState != desiredState) {
                    setState(player, desiredState, 0L);
                }
            }
        }
    }

    @Override
    public void m_6386_(LivingEntity pLivingEntity, AttributeMap pAttributeMap, int pAmplifier) {
        // Method called when the effect is removed
        if (pLivingEntity instanceof Player player) {
            // The player's particle schedule is cleared before the parent removal logic so no
            // stale entry stays keyed by the UUID.
            EffectCreationFactory.cleanupEnvironmentalParticles(player.m_142081_());
        }
        super.m_6386_(pLivingEntity, pAttributeMap, pAmplifier);
    }

    /**
     * Always true, so the tick method runs every tick; the particle schedule and the modulo-20
     * check do their own throttling.
     */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Indicates whether the effect should be applied each tick
        return true;
    }
    
    //#endregion

    //#region UTILITY METHODS

    private boolean isPlayerOnNetherBlock(Player player) {
        // Checks if the block under the player is in the list of Nether blocks
        BlockPos blockPos = player.m_142538_().m_7495_(); // Position of the block under the player
        // Reads the block at the position directly below the player's block position, so standing
        // on a slab or carpet over a listed block does not count.
        Block blockBelow = player.f_19853_.m_8055_(blockPos).m_60734_();
        return NETHER_BLOCKS.contains(blockBelow);
    }
    //#endregion
}
