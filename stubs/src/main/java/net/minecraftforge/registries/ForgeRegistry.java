// Plain stand-in for Forge's ForgeRegistry: an id-to-value map in registration order. The first read loads the
// vanilla entries, which register themselves.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * An insertion-ordered id map plus a reverse value-to-id map, where every read first runs the
 * one-time vanilla load; Forge does not load vanilla entries this way.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new HashMap<>();

    @Override
    public void register(ResourceLocation key, V value) {
        if (values.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
        values.put(key, value);
        keys.put(value, key);
    }

    private Map<ResourceLocation, V> read() {
        ForgeRegistries.loadVanilla();
        return values;
    }

    @Override
    public V getValue(ResourceLocation key) {
        return read().get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        read();
        return keys.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return read().containsKey(key);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(read().keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(read().values());
    }
}
