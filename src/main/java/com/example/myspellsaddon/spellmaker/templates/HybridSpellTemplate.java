package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.PrefixedParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A container spell: casts any combination of other SpellMaker templates.
 * Each component's params are namespaced by an instance key, so multiple
 * instances of the same component can be used at once — e.g. two
 * projectiles in one hybrid.
 */
public class HybridSpellTemplate implements SpellMakerTemplate {

    /**
     * Comma-separated instance keys in the order they were added. Blank entries are dropped when
     * read, and duplicates are kept.
     */
    public static final String ACTIVE_COMPONENTS_KEY = "activeComponents";
    /**
     * This counter only ever goes up. removeComponent never lowers it, so a removed instance's
     * suffix is not handed out again.
     */
    private static final String NEXT_INSTANCE_SEQ_KEY = "nextInstanceSeq";

    public static final String SCHOOL_KEY = "school";
    public static final String DEFAULT_SCHOOL = SchoolIds.ALL[0];
    /** The hybrid's own school; falls back to the default when unset or blank. */
    public static String getSchool(ParamValues values) {
        // An explicitly blank stored value also falls back to the default, not just a missing one.
        String raw = values.getRaw(SCHOOL_KEY, DEFAULT_SCHOOL);
        return raw.isBlank() ? DEFAULT_SCHOOL : raw;
    }

    public static final String DELAY_TICKS_KEY = "delayTicks";
    public static final String CAST_SOUND_KEY = "castSound";
    public static final String EXTRA_CAST_SOUND_COUNT_KEY = "extraCastSoundCount";
    public static final int MAX_EXTRA_CAST_SOUNDS = 9;

    @Override
    public String id() {
        return "hybrid";
    }

    @Override
    public String displayName() {
        return "Hybrid";
    }

    @Override
    public List<ParamDef> params() {
        // Component params are supplied per instance by componentParams().
        return List.of();
    }

    /**
     * An empty or blank raw value returns an immutable empty list, so callers that mutate the
     * result copy it first.
     */
    public static List<String> activeComponentIds(ParamValues values) {
        String raw = values.getString(ACTIVE_COMPONENTS_KEY, "");
        if (raw.isBlank()) return List.of();
        List<String> ids = new ArrayList<>();
        for (String id : raw.split(",")) {
            if (!id.isBlank()) ids.add(id);
        }
        return ids;
    }

    /** Base template id behind an instance key ("minecraft:bolt#3" → "minecraft:bolt"). */
    public static String templateIdOf(String instanceKey) {
        // lastIndexOf means only the final '#' splits the key, so a '#' earlier in the template id
        // stays part of it. A key with no '#' is returned unchanged.
        int hash = instanceKey.lastIndexOf('#');
        return hash < 0 ? instanceKey : instanceKey.substring(0, hash);
    }

    /** Adds one instance of the given template; returns the new instance key. */
    public static String addComponent(ParamValues values, String templateId) {
        // Example: with the counter at 2, the new key is "<templateId>#2" and 3 is stored for the
        // next add.
        int seq = values.getInt(NEXT_INSTANCE_SEQ_KEY, 0);
        String instanceKey = templateId + "#" + seq;
        values.setRaw(NEXT_INSTANCE_SEQ_KEY, String.valueOf(seq + 1));
        List<String> ids = new ArrayList<>(activeComponentIds(values));
        ids.add(instanceKey);
        values.setRaw(ACTIVE_COMPONENTS_KEY, String.join(",", ids));
        // Initialize this instance's params to their defaults.
        SpellMakerTemplates.get(templateId).ifPresent(component -> {
            for (ParamDef def : component.params()) {
                values.setRaw(instanceKey + "__" + def.key(), def.defaultValue());
            }
        });
        return instanceKey;
    }

    public static void removeComponent(ParamValues values, String instanceKey) {
        List<String> ids = new ArrayList<>(activeComponentIds(values));
        // Only the first matching entry is removed. The instance's "__" params and slot counts
        // stay in values, and since the sequence never repeats, no later instance picks them up.
        ids.remove(instanceKey);
        values.setRaw(ACTIVE_COMPONENTS_KEY, String.join(",", ids));
    }

    /**
     * Each cast sound slot on an instance gets its own volume, pitch and
     * delay. Slot 1 is the primary cast sound; extra slots are counted here.
     */
    private static String extraCastSoundCountKey(String instanceKey) {
        return instanceKey + "__" + EXTRA_CAST_SOUND_COUNT_KEY;
    }

    public static void addCastSoundSlot(ParamValues values, String instanceKey) {
        String countKey = extraCastSoundCountKey(instanceKey);
        // Clamped to MAX_EXTRA_CAST_SOUNDS, so an instance has at most 10 cast sound slots
        // counting the primary one.
        values.setRaw(countKey, String.valueOf(Math.min(values.getInt(countKey, 0) + 1, MAX_EXTRA_CAST_SOUNDS)));
    }

    public static void removeCastSoundSlot(ParamValues values, String instanceKey) {
        String countKey = extraCastSoundCountKey(instanceKey);
        // Floored at 0. Slot 1, the primary cast sound, cannot be removed this way.
        values.setRaw(countKey, String.valueOf(Math.max(values.getInt(countKey, 0) - 1, 0)));
    }

    /** Slot 1 keeps the bare "castSound" id; later slots get "castSound2", "castSound3", ... */
    private static String castSoundKey(int slot) {
        // Any slot value of 1 or below, including 0 and negatives, maps to the bare key.
        return slot <= 1 ? CAST_SOUND_KEY : CAST_SOUND_KEY + slot;
    }

    private static List<ParamDef> castSoundSlotParams(String instanceKey, int slot, String displayName) {
        String key = instanceKey + "__" + castSoundKey(slot);
        // Example: slot 3 on a component shown as "Bolt" gives the label "Bolt: Cast Sound 3".
        String label = displayName + ": Cast Sound" + (slot <= 1 ? "" : " " + slot);
        return List.of(
                ParamDef.soundParam(key, "", label + (slot <= 1 ? " (optional)" : "")),
                ParamDef.floatParam(key + "Volume", 1.0f, label + " Volume"),
                ParamDef.floatParam(key + "Pitch", 1.0f, label + " Pitch"),
                ParamDef.intParam(key + "DelayTicks", 0, label + " Delay (ticks)")
        );
    }

    /**
     * Extra particle slots per instance: the component's own pick is
     * "particle" (slot 1), each added slot gets the suffix already baked
     * into SpellMakerUtil.particleSlotParams.
     */
    private static String extraParticleCountKey(String instanceKey) {
        return instanceKey + "__extraParticleCount";
    }

    /** True if this instance's component declares its own slot-1 "particle" param (not some other particle-typed field). */
    public static boolean hasPrimaryParticle(String instanceKey) {
        // Both the exact key "particle" and the PARTICLE type must match. A particle param under
        // any other key does not count.
        return SpellMakerTemplates.get(templateIdOf(instanceKey))
                .map(component -> component.params().stream().anyMatch(
                        def -> def.type() == ParamType.PARTICLE && def.key().equals("particle")))
                .orElse(false);
    }

    public static void addParticleSlot(ParamValues values, String instanceKey) {
        String countKey = extraParticleCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        // Capped at 9 extras, so particle slots run from 2 to at most 10.
        values.setRaw(countKey, String.valueOf(Math.min(current + 1, 9)));
    }

    public static void removeParticleSlot(ParamValues values, String instanceKey) {
        String countKey = extraParticleCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        values.setRaw(countKey, String.valueOf(Math.max(current - 1, 0)));
    }

    /**
     * Only instances whose own component actually has step1* params get
     * offered a step-pattern slot row.
     */
    private static String extraStepCountKey(String instanceKey) {
        return instanceKey + "__extraStepCount";
    }

    public static boolean hasStepPattern(String instanceKey) {
        return SpellMakerTemplates.get(templateIdOf(instanceKey))
                .map(component -> component.params().stream().anyMatch(def -> def.key().equals("step1Angle")))
                .orElse(false);
    }

    public static void addStepSlot(ParamValues values, String instanceKey) {
        String countKey = extraStepCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        // Capped at 18 extras, so step slots run from 2 to at most 19.
        values.setRaw(countKey, String.valueOf(Math.min(current + 1, 18)));
    }

    public static void removeStepSlot(ParamValues values, String instanceKey) {
        String countKey = extraStepCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        values.setRaw(countKey, String.valueOf(Math.max(current - 1, 0)));
    }

    /**
     * Only instances whose own component actually declares outcome1Effect
     * get offered an outcome slot row.
     */
    private static String extraOutcomeCountKey(String instanceKey) {
        return instanceKey + "__extraOutcomeCount";
    }

    public static boolean hasRouletteOutcomes(String instanceKey) {
        return SpellMakerTemplates.get(templateIdOf(instanceKey))
                .map(component -> component.params().stream().anyMatch(def -> def.key().equals("outcome1Effect")))
                .orElse(false);
    }

    public static void addOutcomeSlot(ParamValues values, String instanceKey) {
        String countKey = extraOutcomeCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        values.setRaw(countKey, String.valueOf(Math.min(current + 1, 18)));
    }

    public static void removeOutcomeSlot(ParamValues values, String instanceKey) {
        String countKey = extraOutcomeCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        values.setRaw(countKey, String.valueOf(Math.max(current - 1, 0)));
    }

    /**
     * Only instances whose own component actually declares applyOnHitEffect
     * get offered on-hit effect slot rows.
     */
    private static String extraOnHitEffectCountKey(String instanceKey) {
        return instanceKey + "__extraOnHitEffectCount";
    }

    public static boolean hasOnHitEffect(String instanceKey) {
        return SpellMakerTemplates.get(templateIdOf(instanceKey))
                .map(component -> component.params().stream().anyMatch(def -> def.key().equals("applyOnHitEffect")))
                .orElse(false);
    }

    public static void addOnHitEffectSlot(ParamValues values, String instanceKey) {
        String countKey = extraOnHitEffectCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        values.setRaw(countKey, String.valueOf(Math.min(current + 1, 9)));
    }

    public static void removeOnHitEffectSlot(ParamValues values, String instanceKey) {
        String countKey = extraOnHitEffectCountKey(instanceKey);
        int current = values.getInt(countKey, 0);
        values.setRaw(countKey, String.valueOf(Math.max(current - 1, 0)));
    }

    /** Re-keyed params for one component instance, tagged with a readable group prefix. */
    public static List<ParamDef> componentParams(String instanceKey, ParamValues values) {
        String templateId = templateIdOf(instanceKey);
        Optional<SpellMakerTemplate> componentOpt = SpellMakerTemplates.get(templateId);
        if (componentOpt.isEmpty()) return List.of();
        SpellMakerTemplate component = componentOpt.get();

        List<ParamDef> rekeyed = new ArrayList<>();
        // Every component gets a delay (0 = fires instantly),
        // plus its own cast sound slots.
        rekeyed.add(ParamDef.intParam(instanceKey + "__" + DELAY_TICKS_KEY, 0,
                component.displayName() + ": Delay (ticks, 20 = 1s)"));
        // Clamped again on read because the stored count is a plain string in values. A negative
        // stored count makes the loop below skip even slot 1.
        int extraSounds = Math.min(MAX_EXTRA_CAST_SOUNDS, values.getInt(extraCastSoundCountKey(instanceKey), 0));
        // Example: an extra count of 2 emits slots 1, 2 and 3, each with sound, volume, pitch and
        // delay.
        for (int slot = 1; slot <= 1 + extraSounds; slot++) {
            rekeyed.addAll(castSoundSlotParams(instanceKey, slot, component.displayName()));
        }

        // Uses the same instanceKey + "__" + key form that addComponent used to write defaults, so
        // the stored values line up with these defs.
        for (ParamDef def : component.params()) {
            rekeyed.add(new ParamDef(instanceKey + "__" + def.key(), def.type(), def.defaultValue(),
                    component.displayName() + ": " + def.label()));
            // An item-type param gets its own Scale knob.
            if (def.type() == ParamType.ITEM) {
                // An ITEM param "item" on instance "x#0" also yields "x#0__itemScale" and
                // "x#0__itemModel".
                rekeyed.add(ParamDef.floatParam(instanceKey + "__" + def.key() + "Scale", 1.0f,
                        component.displayName() + ": " + def.label() + " Scale"));
                // Each scaled item can also override its 3D model entirely.
                rekeyed.add(ParamDef.modelParam(instanceKey + "__" + def.key() + "Model", "",
                        component.displayName() + ": " + def.label() + " Model"));
            }
        }

        // Extra-particle slot params, only for components whose own key
        // actually is "particle" (see hasPrimaryParticle) — slot 1 is that
        // primary param itself, so only indices 2+ get added here via the
        // shared SpellMakerUtil helper.
        if (hasPrimaryParticle(instanceKey)) {
            // Unlike cast sounds, this count is not clamped on read. A count of 0 adds nothing,
            // and a count of 3 adds slots 2, 3 and 4.
            int extraSlots = values.getInt(extraParticleCountKey(instanceKey), 0);
            for (int slot = 2; slot <= 1 + extraSlots; slot++) {
                for (ParamDef slotDef : SpellMakerUtil.particleSlotParams(slot, "minecraft:crit")) {
                    rekeyed.add(new ParamDef(instanceKey + "__" + slotDef.key(), slotDef.type(), slotDef.defaultValue(),
                            component.displayName() + ": " + slotDef.label()));
                }
            }
        }

        // Extra-step-pattern slot params, only for components whose own
        // params actually include step1* (see hasStepPattern) — slot 1 is
        // that base set itself, so only indices 2+ get added here via the
        // shared SpellMakerUtil helper.
        if (hasStepPattern(instanceKey)) {
            int extraSteps = values.getInt(extraStepCountKey(instanceKey), 0);
            for (int slot = 2; slot <= 1 + extraSteps; slot++) {
                for (ParamDef slotDef : SpellMakerUtil.stepSlotParams(slot, 0f, 3f)) {
                    rekeyed.add(new ParamDef(instanceKey + "__" + slotDef.key(), slotDef.type(), slotDef.defaultValue(),
                            component.displayName() + ": " + slotDef.label()));
                }
            }
        }

        // Extra-outcome slot params, same component-specific guard as
        // steps above.
        if (hasRouletteOutcomes(instanceKey)) {
            int extraOutcomes = values.getInt(extraOutcomeCountKey(instanceKey), 0);
            for (int slot = 2; slot <= 1 + extraOutcomes; slot++) {
                for (ParamDef slotDef : SpellMakerUtil.outcomeSlotParams(slot, "minecraft:poison")) {
                    rekeyed.add(new ParamDef(instanceKey + "__" + slotDef.key(), slotDef.type(), slotDef.defaultValue(),
                            component.displayName() + ": " + slotDef.label()));
                }
            }
        }

        // Extra on-hit effect slot params, same component-specific guard
        // (only instances whose own params actually include applyOnHitEffect).
        if (hasOnHitEffect(instanceKey)) {
            int extraOnHitEffects = values.getInt(extraOnHitEffectCountKey(instanceKey), 0);
            for (int slot = 2; slot <= 1 + extraOnHitEffects; slot++) {
                for (ParamDef slotDef : SpellMakerUtil.onHitEffectSlotParams(slot)) {
                    rekeyed.add(new ParamDef(instanceKey + "__" + slotDef.key(), slotDef.type(), slotDef.defaultValue(),
                            component.displayName() + ": " + slotDef.label()));
                }
            }
        }
        return rekeyed;
    }

    /** Every registered template except hybrid itself (avoid obvious recursion). */
    public static List<SpellMakerTemplate> availableComponents() {
        // Works on a copy so removeIf leaves the registry's own list untouched. Only the exact id
        // "hybrid" is filtered out.
        List<SpellMakerTemplate> all = new ArrayList<>(SpellMakerTemplates.all());
        all.removeIf(t -> t.id().equals("hybrid"));
        return all;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // Each instance fires independently, in list order. An instance whose template id no
        // longer resolves is silently skipped.
        for (String instanceKey : activeComponentIds(values)) {
            String templateId = templateIdOf(instanceKey);
            SpellMakerTemplates.get(templateId).ifPresent(component -> {
                PrefixedParamValues prefixed = new PrefixedParamValues(values, instanceKey);
                // The delay is read from the hybrid's own values under the full prefixed key, not
                // through the prefixed view.
                int delayTicks = values.getInt(instanceKey + "__" + DELAY_TICKS_KEY, 0);
                // Cast sound plays when the component actually fires, not at
                // hybrid cast time, if it's delayed.
                Runnable fire = () -> {
                    playCastSounds(level, caster, values, instanceKey);
                    component.cast(level, caster, prefixed);
                };
                // A zero or negative delay fires in the same tick as the hybrid cast.
                if (delayTicks <= 0) {
                    fire.run();
                } else {
                    // playCastSounds runs inside the task, so sound params are read when the
                    // component fires, not at cast time.
                    DelayedTaskScheduler.schedule(fire, delayTicks);
                }
            });
        }
    }

    /**
     * Plays every filled castSound* slot belonging to this instance, each
     * with its own volume/pitch/delay, at the caster's position.
     */
    private static void playCastSounds(ServerLevel level, LivingEntity caster, ParamValues values, String instanceKey) {
        // Uses the same clamp as componentParams, so the slots played match the slots offered for
        // editing.
        int extraSounds = Math.min(MAX_EXTRA_CAST_SOUNDS, values.getInt(extraCastSoundCountKey(instanceKey), 0));
        for (int slot = 1; slot <= 1 + extraSounds; slot++) {
            String key = instanceKey + "__" + castSoundKey(slot);
            String soundId = values.getString(key, "");
            if (soundId.isBlank()) continue;
            float volume = Math.max(0f, values.getFloat(key + "Volume", 1.0f));
            // Pitch is kept within 0.1 to 2, so 5 becomes 2 and 0 becomes 0.1. Volume is only
            // floored at 0.
            float pitch = Math.max(0.1f, Math.min(2f, values.getFloat(key + "Pitch", 1.0f)));
            // This delay counts from when the component fires. A component delay of 20 plus a
            // sound delay of 10 plays 30 ticks after the cast.
            int delay = Math.max(0, values.getInt(key + "DelayTicks", 0));
            if (delay <= 0) {
                playCastSound(level, caster, soundId, volume, pitch);
            } else {
                DelayedTaskScheduler.schedule(
                        () -> playCastSound(level, caster, soundId, volume, pitch), delay);
            }
        }
    }

    private static void playCastSound(ServerLevel level, LivingEntity caster, String soundId, float volume, float pitch) {
        // Checked again here because delayed sounds run later, and the caster may no longer pass
        // the same liveness check by then.
        if (soundId == null || soundId.isBlank() || !caster.m_6084_()) return;
        ResourceLocation id = ResourceLocation.m_135820_(soundId);
        // An id that does not resolve, or a sound that is not registered, just plays nothing.
        SoundEvent sound = id == null ? null
                : ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (sound != null) {
            level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                    sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
