// Stand-in for the familiars API (the mod that loads this one): the API's logger; writes to stderr and keeps the lines for a test to read.
package net.eltario.familiarsreimaginedapi.familiars.util.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FamiliarsModLogger {
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    public static void logError(String message, Throwable error) {
        String line = "[FamiliarsAPI/ERROR] " + message + (error != null ? ": " + error : "");
        LINES.add(line);
        System.err.println(line);
        if (error != null && Boolean.getBoolean("familiars.api.stacktraces")) {
            error.printStackTrace();
        }
    }

    public static void logError(String message) {
        logError(message, null);
    }

    public static void logWarning(String message) {
        String line = "[FamiliarsAPI/WARN] " + message;
        LINES.add(line);
        System.err.println(line);
    }

    public static void logInfo(String message) {
        LINES.add("[FamiliarsAPI/INFO] " + message);
    }

    /** Everything logged so far. */
    public static List<String> getLines() {
        synchronized (LINES) {
            return List.copyOf(LINES);
        }
    }
}
