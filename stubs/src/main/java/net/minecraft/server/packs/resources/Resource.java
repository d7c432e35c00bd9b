// Plain stand-in for Minecraft's Resource: one file of a resource pack.
package net.minecraft.server.packs.resources;

import java.nio.file.Path;

public class Resource {
    private final Path file;

    Resource(Path file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
