/*
 * Provides a register hook whose body is empty, so calling it does nothing.
 */
package net.eltario.minecraftfamiliarspack.familiars.particles;

public class TemporaryParticles {

    public static void register() {
    }
}
