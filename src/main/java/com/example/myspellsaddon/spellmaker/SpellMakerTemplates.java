/*
 * Builds a fixed table of every template once, when the class is first loaded, and serves lookups
 * by id plus an ordered list of all of them. The static block fills the map in the order written,
 * which is the order all() returns. CraftedSpell.onCast looks up the scroll's stored template id
 * here; an unknown id gives an empty Optional, and then no template effect runs for that cast. The
 * map is written only during class initialisation and read after that.
 */
package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.spellmaker.templates.BroodAfflictionsSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ChronobreakSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.CollapsingArenaSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.DeadMansVolleySpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.DeathMarkSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.DefileSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.DestinedDeathSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.DoomMarkersSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.FortressRingSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.GasterBlasterSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.GorgonsGazeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.GruulShatterSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HandOfDestructionSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HatefulStrikeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HeiganDanceSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HorsemenMarksSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.KirbyInhaleSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.LeviathanAxeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.LimitCutSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.MalevolentShrineSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.MavensMemoryGameSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.MeteorMazeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.MinotaurDeadZoneSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.OozeMergeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ParasiticShadowfiendSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PhalanxAdvanceSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PolarityShiftSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PyreticSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ReconBoltSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SafeZoneCataclysmSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SapphironFrostBreathSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SharedSentenceSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SoakTowersSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SoulTetherSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SulfurasSmashSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SummonSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.TheBoxSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.TrenchDashSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ValkyrAbductionSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.WaterfowlDanceSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.WhisperFourthShotSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.WindWallSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.XMoundSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ZeroKunaiSpellTemplate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Every template the Spell Maker knows, by id, in registration order. */
public final class SpellMakerTemplates {
    /**
     * LinkedHashMap keeps insertion order; a plain HashMap would scramble the order all() returns.
     * The key is each template's id(), so that id is what a scroll stores and what get() expects.
     */
    private static final Map<String, SpellMakerTemplate> TEMPLATES = new LinkedHashMap<>();

    static {
        // Registered first, so it heads the list all() returns; the remaining templates follow in
        // alphabetical order of their class names.
        register(new HybridSpellTemplate());
        register(new BroodAfflictionsSpellTemplate());
        register(new ChronobreakSpellTemplate());
        register(new CollapsingArenaSpellTemplate());
        register(new DeadMansVolleySpellTemplate());
        register(new DeathMarkSpellTemplate());
        register(new DefileSpellTemplate());
        register(new DestinedDeathSpellTemplate());
        register(new DoomMarkersSpellTemplate());
        register(new FortressRingSpellTemplate());
        register(new GasterBlasterSpellTemplate());
        register(new GorgonsGazeSpellTemplate());
        register(new GruulShatterSpellTemplate());
        register(new HandOfDestructionSpellTemplate());
        register(new HatefulStrikeSpellTemplate());
        register(new HeiganDanceSpellTemplate());
        register(new HorsemenMarksSpellTemplate());
        register(new KirbyInhaleSpellTemplate());
        register(new LeviathanAxeSpellTemplate());
        register(new LimitCutSpellTemplate());
        register(new MalevolentShrineSpellTemplate());
        register(new MavensMemoryGameSpellTemplate());
        register(new MeteorMazeSpellTemplate());
        register(new MinotaurDeadZoneSpellTemplate());
        register(new OozeMergeSpellTemplate());
        register(new ParasiticShadowfiendSpellTemplate());
        register(new PhalanxAdvanceSpellTemplate());
        register(new PolarityShiftSpellTemplate());
        register(new PyreticSpellTemplate());
        register(new ReconBoltSpellTemplate());
        register(new SafeZoneCataclysmSpellTemplate());
        register(new SapphironFrostBreathSpellTemplate());
        register(new SharedSentenceSpellTemplate());
        register(new SoakTowersSpellTemplate());
        register(new SoulTetherSpellTemplate());
        register(new SulfurasSmashSpellTemplate());
        register(new SummonSpellTemplate());
        register(new TheBoxSpellTemplate());
        register(new TrenchDashSpellTemplate());
        register(new ValkyrAbductionSpellTemplate());
        register(new WaterfowlDanceSpellTemplate());
        register(new WhisperFourthShotSpellTemplate());
        register(new WindWallSpellTemplate());
        register(new XMoundSpellTemplate());
        // A new template can be found by get() and appears in all() only once a register line for
        // it is added to this block.
        register(new ZeroKunaiSpellTemplate());
    }

    private SpellMakerTemplates() {
    }

    private static void register(SpellMakerTemplate template) {
        // put replaces on a duplicate key: if two templates returned the same id(), the one
        // registered later would win and the earlier could no longer be found.
        TEMPLATES.put(template.id(), template);
    }

    /**
     * The cast is unchecked and is really made where the caller uses the value, so asking for a
     * type the stored template is not throws ClassCastException there, not here. With T inferred
     * as SpellMakerTemplate, as in CraftedSpell, no cast can fail. A null or unknown id gives
     * Optional.empty().
     */
    @SuppressWarnings("unchecked")
    public static <T extends SpellMakerTemplate> Optional<T> get(String id) {
        return Optional.ofNullable((T) TEMPLATES.get(id));
    }

    public static List<SpellMakerTemplate> all() {
        // Returns a new list on each call, so callers can sort or filter it without changing the
        // registry; the templates inside are the same shared instances.
        return new ArrayList<>(TEMPLATES.values());
    }
}
