// Stand-in for GeckoLib 3 (software.bernie.geckolib3): library entry point; initialising only records that it happened.
package software.bernie.geckolib3;

/**
 * The library's entry point. The real library hooks its resource loaders here; in this one-JVM
 * stand-in geometry and animation files are not read, so initialising only marks the library ready.
 */
public class GeckoLib {
    public static final String ModID = "geckolib3";

    private static boolean initialized;
    private static int initializeCalls;

    public static void initialize() {
        initializeCalls++;
        initialized = true;
    }

    /** Host hook: whether {@link #initialize()} has run. */
    public static boolean isInitialized() {
        return initialized;
    }

    /** Host hook: how many times {@link #initialize()} was called. */
    public static int getInitializeCalls() {
        return initializeCalls;
    }
}
