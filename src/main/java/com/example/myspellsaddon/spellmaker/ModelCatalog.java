package com.example.myspellsaddon.spellmaker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The models a MODEL param can pick, by id; filled by the client's model discovery. */
public final class ModelCatalog {
    public record ModelEntry(String id, String displayName) {}

    private static final Map<String, ModelEntry> MODELS = new LinkedHashMap<>();

    private ModelCatalog() {
    }

    /** Replaces the catalog with the given models. */
    public static synchronized void setAll(List<ModelEntry> models) {
        MODELS.clear();
        for (ModelEntry model : models) MODELS.put(model.id(), model);
    }

    public static synchronized List<ModelEntry> all() {
        return new ArrayList<>(MODELS.values());
    }

    public static synchronized Optional<ModelEntry> get(String id) {
        return Optional.ofNullable(MODELS.get(id));
    }
}
