/* Plain stand-in for Minecraft (client): the platform helper. Opening a file records it instead of
 * handing it to the desktop's file browser; a host reads it back with lastOpenedFile(). */
package net.minecraft;

import java.io.File;
import java.util.Locale;

public class Util {
    private static volatile File lastOpened;

    /** The running platform (getPlatform). */
    public static OS m_137581_() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    /** The file or folder last passed to {@link OS#m_137644_(File)}, or null. */
    public static File lastOpenedFile() {
        return lastOpened;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        /** Opens a file or folder in the desktop's browser (openFile); here it is recorded. */
        public void m_137644_(File file) {
            lastOpened = file;
        }
    }
}
