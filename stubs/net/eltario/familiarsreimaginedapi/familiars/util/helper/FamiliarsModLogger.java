// Stand-in for the familiars API (the mod that loads this one): the API's logger; writes warnings and errors to stderr.
package net.eltario.familiarsreimaginedapi.familiars.util.helper;

public class FamiliarsModLogger {
    public static void logError(String message, Throwable error) {
        System.err.println("[FamiliarsAPI/ERROR] " + message + (error != null ? ": " + error : ""));
        if (error != null && Boolean.getBoolean("familiars.api.stacktraces")) {
            error.printStackTrace();
        }
    }

    public static void logWarning(String message) {
        System.err.println("[FamiliarsAPI/WARN] " + message);
    }

    /** Info lines are not shown (only warnings and errors are). */
    public static void logInfo(String message) {
    }
}
