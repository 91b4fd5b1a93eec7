// Stand-in for Minecraft (net.minecraft): plain in-memory version, no drawing, no physics.
package net.minecraft.world.food;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * A player's hunger: food level (0-20), saturation and exhaustion. Each tick exhaustion over 4
 * uses saturation, then food; a well-fed player heals, a starving one takes damage.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public FoodData() {
    }

    /** eat(food, saturation modifier) */
    public void m_38707_(int food, float saturationModifier) {
        this.foodLevel = Math.min(food + foodLevel, 20);
        this.saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    /** getFoodLevel */
    public int m_38702_() {
        return foodLevel;
    }

    /** setFoodLevel */
    public void m_38705_(int level) {
        this.foodLevel = level;
    }

    /** getSaturationLevel */
    public float m_38722_() {
        return saturationLevel;
    }

    /** setSaturation */
    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }

    /** addExhaustion */
    public void m_38703_(float amount) {
        this.exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F);
    }

    /** tick */
    public void m_38710_(Player player) {
        // The game skips this hunger loss on peaceful difficulty, but this stub drains hunger on
        // any difficulty.
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
        boolean hurt = player.m_21223_() < player.m_21233_();
        // Unlike the game, this stub does not check the natural regeneration game rule before
        // healing.
        if (saturationLevel > 0.0F && hurt && foodLevel >= 20) {
            if (++tickTimer >= 10) {
                float f = Math.min(saturationLevel, 6.0F);
                player.m_5634_(f / 6.0F);
                m_38703_(f);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            if (++tickTimer >= 80) {
                player.m_5634_(1.0F);
                m_38703_(6.0F);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                // Starving always stops at 10 health here, while in the game hard difficulty can
                // starve a player to death and normal can starve one down to 1.
                if (player.m_21223_() > 10.0F) {
                    player.m_6469_(DamageSource.f_19313_, 1.0F);
                }
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
}
