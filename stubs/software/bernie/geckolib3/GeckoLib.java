// Stand-in for GeckoLib 3 (software.bernie.geckolib3): library entry point; initialising has nothing to do.
package software.bernie.geckolib3;

/**
 * The library's entry point. The real library hooks its resource loaders here; in this one-JVM
 * stand-in geometry and animation files are not read, so initialising has nothing to do.
 */
public class GeckoLib {
    public static void initialize() {
    }
}
