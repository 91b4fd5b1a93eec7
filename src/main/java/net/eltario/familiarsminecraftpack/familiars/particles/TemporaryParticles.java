/*
 * Provides a register hook with an empty body; calling it does nothing.
 */
package net.eltario.familiarsminecraftpack.familiars.particles;

public class TemporaryParticles {
    public static void register() {
    }
}
