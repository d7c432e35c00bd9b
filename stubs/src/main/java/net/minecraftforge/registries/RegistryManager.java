// Plain stand-in for Forge's RegistryManager: the registries made by mods, found by their registry key.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();
    private final Map<ResourceKey<?>, ForgeRegistry<?>> registries = new HashMap<>();

    /** Stand-in helper: the mod that owns a registry makes it known under its key. */
    public <V> void add(ResourceKey<? extends Registry<V>> key, ForgeRegistry<V> registry) {
        registries.put(key, registry);
    }

    /** The registry under the key, or null when none was made. */
    @SuppressWarnings("unchecked")
    public <V> ForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) registries.get(key);
    }
}
