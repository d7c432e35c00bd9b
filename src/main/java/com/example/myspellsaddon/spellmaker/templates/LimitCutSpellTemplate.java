/*
 * Picks up to eight random enemies near the caster, marks each one's place in the order with a
 * stack of particles, then strikes them one at a time on a fixed schedule. cast shuffles the
 * gathered list, keeps the first count entries, starts the repeating showNumbers display and
 * schedules one resolve call per target at delay + step * i. Those calls share two lists:
 * numbered, where each resolved slot is set to null so its marker stops drawing, and
 * lastPositions, to which each call appends its end point so that the next cut starts there.
 * Because step is at least 1, the resolve calls run at strictly increasing delays, which keeps the
 * chain of lines in the same order as the numbers.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Limit Cut (BOSS): numbered targets are struck in sequence, each new cut lining up from the previous target to the next. */
public class LimitCutSpellTemplate implements SpellMakerTemplate {

    /**
     * Hard cap on numbered targets; the maxTargets parameter can lower it but never raise it.
     */
    private static final int MAX_TARGETS = 8;

    @Override public String id() { return "limit_cut"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Limit Cut"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:crit", "Cut Line Particle"),
                ParamDef.particleParam("numberParticle", "minecraft:glow", "Number Marker Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("searchRadius", 14f, "Radius to Find Targets Around the Caster"),
                ParamDef.intParam("maxTargets", MAX_TARGETS, "Numbered Targets (capped at 8)"),
                ParamDef.intParam("firstHitDelayTicks", 40, "Delay Before #1 Resolves (ticks)"),
                ParamDef.intParam("stepTicks", 8, "Ticks Between Each Number"),
                ParamDef.floatParam("strikeDamage", 10f, "Damage to the Numbered Target"),
                ParamDef.floatParam("lineDamage", 5f, "Damage to Anything Else the Line Crosses"),
                ParamDef.floatParam("lineWidth", 0.8f, "Cut Line Width")));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues p) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, p)) return;
        List<LivingEntity> targets = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(),
                p.getFloat("searchRadius", 14f), caster);
        // With no enemies in range nothing happens, not even the bell sound.
        if (targets.isEmpty()) return;

        // A new Random seeded from the level's generator gives a different order on each cast.
        Collections.shuffle(targets, new Random(level.f_46441_.m_188505_()));
        // count = min(8, max(1, maxTargets), enemies found): maxTargets 20 with 5 enemies found
        // gives 5, and maxTargets 0 with 5 found gives 1.
        int count = Math.min(Math.min(MAX_TARGETS, Math.max(1, p.getInt("maxTargets", MAX_TARGETS))), targets.size());
        // The copy is needed because resolve writes null into the list with set, and a subList
        // view would pass those writes through to targets.
        List<LivingEntity> numbered = new ArrayList<>(targets.subList(0, count));

        int delay = Math.max(1, p.getInt("firstHitDelayTicks", 40));
        int step = Math.max(1, p.getInt("stepTicks", 8));
        // Markers run until delay + step * count, one step after the last strike; with the
        // defaults and 3 targets, strikes land at ticks 40, 48 and 56 and the markers stop at 64.
        showNumbers(level, caster, p, numbered, 0, delay + step * count);

        // Positions the slash line starts from: the caster first, then each struck target.
        List<Vec3> lastPositions = new ArrayList<>();
        // The chain starts 1.0 above the caster's m_20182_() at cast time, not where the caster
        // stands when #1 resolves.
        lastPositions.add(caster.m_20182_().m_82520_(0, 1.0, 0));
        for (int i = 0; i < count; i++) {
            final int idx = i;
            DelayedTaskScheduler.schedule(() -> resolve(level, caster, p, numbered, idx, lastPositions), delay + step * i);
        }
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.bell.use", 1.0f, 1.5f);
    }

    /** Each marked target shows a stack of number particles over its head, one per position in the order. */
    private void showNumbers(ServerLevel level, LivingEntity caster, ParamValues p,
                             List<LivingEntity> numbered, int tick, int until) {
        if (!caster.m_6084_() || tick >= until) return;
        ParticleOptions particle = SpellMakerUtil.resolveParticle(p.getResourceLocation("numberParticle", "minecraft:glow"));
        if (particle != null) {
            for (int i = 0; i < numbered.size(); i++) {
                LivingEntity e = numbered.get(i);
                // Resolved targets are null here, so a target's stack disappears once its cut
                // lands.
                if (e == null || !e.m_6084_()) continue;
                // Position i gets i + 1 particles stacked 0.35 apart, so #1 shows one particle and
                // #3 shows three.
                for (int n = 0; n <= i; n++) {
                    level.m_8767_(particle, e.m_20185_(), e.m_20186_() + e.m_20206_() + 0.5 + n * 0.35,
                            e.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }
        // The display is redrawn every 4 ticks, and tick advances by 4 to match, so until is
        // compared in real ticks.
        DelayedTaskScheduler.schedule(() -> showNumbers(level, caster, p, numbered, tick + 4, until), 4);
    }

    /** Resolves the Nth numbered target: slashes its line from the previous position, damages enemies along it. */
    private void resolve(ServerLevel level, LivingEntity caster, ParamValues p,
                         List<LivingEntity> numbered, int index, List<Vec3> lastPositions) {
        if (!caster.m_6084_()) return;
        LivingEntity target = numbered.get(index);
        // Clearing the slot hides this target's marker, while the local reference lets the rest of
        // this call still use the target.
        numbered.set(index, null);
        Vec3 from = lastPositions.get(lastPositions.size() - 1);
        // If the target is no longer alive, to equals from, which gives a zero-length cut and
        // keeps the chain anchored at the last position for the next number.
        Vec3 to = target.m_6084_() ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0) : from;
        lastPositions.add(to);

        String school = p.getString("school", "irons_spellbooks:evocation");
        float lineDamage = p.getFloat("lineDamage", 5f);
        for (LivingEntity onPath : SpellMakerUtil.gatherAlongLine(level, from, to, caster, p.getFloat("lineWidth", 0.8f))) {
            // The numbered target is left out here, so it takes strikeDamage only and not
            // lineDamage as well.
            if (onPath != target) SpellMakerUtil.applyDamage(level, caster, caster, onPath, lineDamage, school, p);
        }
        if (target.m_6084_()) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, p.getFloat("strikeDamage", 10f), school, p);
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(p.getResourceLocation("particle", "minecraft:crit"));
        // The line uses 3 points per block with a floor of 6, so a 10-block cut gets 30 points and
        // a 1-block cut gets 6.
        SpellMakerUtil.spawnParticleLine(level, particle, from, to, Math.max(6, (int) (from.m_82554_(to) * 3)));
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, to.f_82479_, to.f_82480_, to.f_82481_, p, particle);
        // Pitch rises by 0.1 per index, from 0.8 for #1 to 1.5 for #8.
        SpellMakerUtil.playSoundId(level, to, "minecraft:entity.player.attack.sweep", 1.0f, 0.8f + index * 0.1f);
    }
}
