// Plain stand-in for Forge's FMLPaths: the game's folders. The game directory, which the launcher's --gameDir
// gives Forge, is the setting "standin.gameDir" here (the working directory when it is unset).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path gameDir = Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath().normalize();
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
