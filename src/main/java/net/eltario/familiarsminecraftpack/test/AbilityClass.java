/*
 * Declares private ability ID strings and colour constants as static fields. The class is
 * annotated for the mod's Forge event bus, but it has no methods.
 */
package net.eltario.familiarsminecraftpack.test;

import net.minecraftforge.fml.common.Mod;

/**
 * Represents the Ability aspect of the Stick Knight familiar.
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class AbilityClass {
    // Ability IDs
    private static final String STICK_TO_TORCH_ID = "stickToTorchConverter";
    private static final String DIAMOND_SPEED_ID = "diamondSpeed";
    private static final String FEATHER_JUMP_ID = "featherJumpBoost";
    private static final String SNOWBALL_BLAST_ID = "snowballBlast";
    private static final String GOLDEN_APPLE_HEAL_ID = "goldenAppleHeal";

    // Ability colors
    private static final int ABILITY_COLOR_ORANGE = 0xFFA500;
    /**
     * Colours are 24-bit RGB values with no alpha byte. For example, 0x5599FF is red 0x55, green
     * 0x99 and blue 0xFF.
     */
    private static final int ABILITY_COLOR_CYAN = 0x00FFFF;
    private static final int ABILITY_COLOR_WHITE = 0xFFFFFF;
    private static final int ABILITY_COLOR_BLUE = 0x5599FF;
    private static final int ABILITY_COLOR_GOLD = 0xFFD700;
}
