package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Spell designs as .json files in {@code config/cc spells lib/}, a folder players can share:
 * {@code {"templateId": "hybrid", "customName": "...", "params": {"key": "value", ...}}}.
 */
public final class SpellJsonIO {
    public record ImportedSpell(String templateId, String customName, Map<String, String> params) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private SpellJsonIO() {
    }

    /** The shared folder, made when missing. */
    public static File sharedSpellsDirectory() {
        File dir = FMLPaths.CONFIGDIR.get().resolve("cc spells lib").toFile();
        dir.mkdirs();
        return dir;
    }

    /** Writes the design to "<name>.json" (over an older file of that name); null when it couldn't be written. */
    public static File export(String templateId, String customName, Map<String, String> params) {
        JsonObject root = new JsonObject();
        root.addProperty("templateId", templateId);
        root.addProperty("customName", customName);
        JsonObject values = new JsonObject();
        // Sorted keys, so the same design always gives the same file.
        new TreeMap<>(params).forEach(values::addProperty);
        root.add("params", values);

        File out = new File(sharedSpellsDirectory(), fileName(customName) + ".json");
        try (Writer writer = Files.newBufferedWriter(out.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    /** A name fit for any file system: letters, digits, spaces, '-' and '_' stay; a blank name is "spell". */
    private static String fileName(String customName) {
        String safe = customName == null ? "" : customName.replaceAll("[^A-Za-z0-9 _-]", "_").trim();
        return safe.isEmpty() ? "spell" : safe;
    }

    /** Opens the file list; a file for this template is handed to onLoaded. */
    public static void importSpell(Screen parent, SpellMakerTemplate template, Consumer<ImportedSpell> onLoaded) {
        Minecraft.m_91087_().m_91152_(new SpellFilePickerScreen(parent, template, onLoaded));
    }

    /** The .json files in the shared folder, by name. */
    public static File[] listSpellFiles() {
        File[] files = sharedSpellsDirectory().listFiles(
                f -> f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith(".json"));
        if (files == null) return new File[0];
        Arrays.sort(files, Comparator.comparing(f -> f.getName().toLowerCase(Locale.ROOT)));
        return files;
    }

    /** The design in the file, or null when it can't be read or names no template. */
    public static ImportedSpell readSpellFile(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonElement templateId = root.get("templateId");
            if (templateId == null || !templateId.isJsonPrimitive()) return null;
            JsonElement name = root.get("customName");
            Map<String, String> params = new LinkedHashMap<>();
            JsonElement values = root.get("params");
            if (values != null && values.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : values.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            }
            return new ImportedSpell(templateId.getAsString(),
                    name != null && name.isJsonPrimitive() ? name.getAsString() : "", params);
        } catch (IOException | JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
