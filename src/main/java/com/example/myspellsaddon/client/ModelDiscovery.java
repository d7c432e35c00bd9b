package com.example.myspellsaddon.client;

import com.example.myspellsaddon.spellmaker.ModelCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Finds the models the resource packs offer to the Spell Maker: each
 * {@code assets/<namespace>/models/spellmaker/<name>.json} becomes the model
 * {@code <namespace>:spellmaker/<name>} in {@link ModelCatalog}.
 */
public final class ModelDiscovery {
    private static final String FOLDER = "models/spellmaker";
    private static boolean scanned;

    private ModelDiscovery() {
    }

    /** Scans the resource packs the first time it is called. */
    public static synchronized void ensureScanned() {
        if (scanned) return;
        scanned = true;
        List<ModelCatalog.ModelEntry> models = new ArrayList<>();
        for (ResourceLocation file : Minecraft.m_91087_().m_91098_()
                .m_214159_(FOLDER, id -> id.m_135815_().endsWith(".json")).keySet()) {
            // "models/spellmaker/ice_spear.json" is the model "spellmaker/ice_spear".
            String path = file.m_135815_();
            String model = path.substring("models/".length(), path.length() - ".json".length());
            models.add(new ModelCatalog.ModelEntry(file.m_135827_() + ":" + model, displayName(model)));
        }
        ModelCatalog.setAll(models);
    }

    /** "spellmaker/ice_spear" reads "Ice Spear". */
    private static String displayName(String model) {
        String name = model.substring(model.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : name.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.length() == 0 ? name : out.toString();
    }
}
