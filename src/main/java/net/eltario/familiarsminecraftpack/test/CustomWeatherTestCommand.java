package net.eltario.familiarsminecraftpack.test;

import net.minecraftforge.fml.common.Mod;

/**
 * Defaults for testing the custom weather system.
 * IMPORTANT: This is for CUSTOM WEATHER PARTICLES only - NOT the actual weather system!
 */
@Mod.EventBusSubscriber(modid = "familiarsminecraftpack")
public class CustomWeatherTestCommand {
    
    /**
     * 6000 ticks / 20 ticks per second = 300 s.
     */
    private static final int DEFAULT_DURATION = 6000; // 5 minutes at 20 TPS
    /**
     * In blocks; offsets then fall in [-50, 50) on X and Z.
     */
    private static final int DEFAULT_RADIUS = 50; // 50 block radius around players
}
