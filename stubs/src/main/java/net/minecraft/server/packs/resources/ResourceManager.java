// Plain stand-in for Minecraft's (client) ResourceManager: the files of the resource packs. Each folder in the game
// directory's resourcepacks/ is a pack, every one of them enabled, later names over earlier ones; its file
// assets/<namespace>/<path> is the resource <namespace>:<path>.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

public class ResourceManager {
    /** The resources in the folder or below it whose ids pass the filter (listResources). */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path pack : children(FMLPaths.GAMEDIR.get().resolve("resourcepacks"))) {
            for (Path namespace : children(pack.resolve("assets"))) {
                Path root = namespace.resolve(folder);
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile).sorted().forEach(file -> {
                        String path = namespace.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.m_135820_(namespace.getFileName() + ":" + path);
                        if (id != null && filter.test(id)) found.put(id, new Resource(file));
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return found;
    }

    private static List<Path> children(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
