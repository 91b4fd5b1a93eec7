// Stand-in for the familiars API (the mod that loads this one): admin mode: every familiar counts as usable (renderers then skip the unlock check).
package net.eltario.familiarsreimaginedapi.familiars.util.helper;

public class FamiliarAdminMode {
    private static volatile boolean adminMode = false;

    public static boolean isAdminMode() {
        return adminMode;
    }

    public static void setAdminMode(boolean enabled) {
        adminMode = enabled;
    }
}
