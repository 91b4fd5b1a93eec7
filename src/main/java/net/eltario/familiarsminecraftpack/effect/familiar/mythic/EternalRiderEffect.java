/*
 * Switches a two-state factory effect by whether the player is riding, as reported by m_20159_().
 * The dismounted state is the default and grants nothing. The mounted state reports three effect
 * types with fixed amplifiers. A change is written only when the stored state disagrees with the
 * riding flag, and each switch triggers a particle burst in onStateChanged.
 */
package net.eltario.familiarsminecraftpack.effect.familiar.mythic;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.eltario.factory.EffectCreationFactory;
import net.eltario.factory.MethodCreationFactory;
import net.eltario.factory.MobEffectFactory;

public class EternalRiderEffect extends MobEffectFactory {

    private static final int DISMOUNTED_STATE = 0;
    private static final int MOUNTED_STATE = 1;

    /**
     * These numeric codes are matched in getAmplifierInState, while hasEffectInState matches the
     * string names instead.
     */
    private static final int RESISTANCE_TYPE = 3;
    private static final int HEALTH_TYPE = 0;
    private static final int REGENERATION_TYPE = 11;

    public EternalRiderEffect(MobEffectCategory category, int color, ResourceLocation icon, int textColor) {
        super(category, color, icon, textColor);
    }

    @Override
    protected String getEffectRegistryName() {
        return "familiarsminecraftpack:eternal_rider";
    }

    @Override
    public int getDefaultState() {
        return DISMOUNTED_STATE;
    }

    /**
     * Only the mounted state answers true, and only for the three named types; every other state
     * or string gives false.
     */
    @Override
    public boolean hasEffectInState(int state, String effectType) {
        switch (state) {
            case MOUNTED_STATE:
                return effectType.equals("resistance") ||
                       effectType.equals("health") ||
                       effectType.equals("regeneration");
                       
            default: 
                return false;
        }
    }

    /**
     * For the three known codes, the mounted state gives 3, 3 and 1 and any other state gives 0.
     * Any other code passes globalAmplifier through unchanged in both states.
     */
    @Override
    public int getAmplifierInState(int state, int effectType, int globalAmplifier) {
        switch (effectType) {
            case RESISTANCE_TYPE:
                return state == MOUNTED_STATE ? 3 : 0;
                
            case HEALTH_TYPE:
                return state == MOUNTED_STATE ? 3 : 0;
                
            case REGENERATION_TYPE:
                return state == MOUNTED_STATE ? 1 : 0;
                
            default:
                return globalAmplifier;
        }
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);

        if (!(entity instanceof Player player)) return;
        if (MethodCreationFactory.isClientSide(player)) return;

        int currentState = getCurrentState(player);
        boolean isRiding = player.m_20159_();

        // Comparing against the stored state means setState is called only on the tick when riding
        // starts or stops, not every tick.
        if (isRiding && currentState == DISMOUNTED_STATE) {
            setState(player, MOUNTED_STATE, Integer.MAX_VALUE);
        } else if (!isRiding && currentState == MOUNTED_STATE) {
            setState(player, DISMOUNTED_STATE, Integer.MAX_VALUE);
        }
    }

    @Override
    public void onStateChanged(Player player, int oldState, int newState) {
        // With no server level, the state still changes but no particles are shown.
        ServerLevel level = MethodCreationFactory.getServerLevel(player);
        if (level == null) return;

        // Mounting bursts 5 particles and dismounting bursts 3; any other pair of states produces
        // nothing.
        if (oldState == DISMOUNTED_STATE && newState == MOUNTED_STATE) {
            EffectCreationFactory.createParticleExplosion(
                level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123746_,
                5
            );
        } else if (oldState == MOUNTED_STATE && newState == DISMOUNTED_STATE) {
            EffectCreationFactory.createParticleExplosion(
                level,
                player.m_20182_().m_82520_(0, 1, 0),
                ParticleTypes.f_123746_,
                3
            );
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
