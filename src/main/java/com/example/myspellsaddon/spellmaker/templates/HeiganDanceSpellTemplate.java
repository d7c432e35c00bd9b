/*
 * Lays out a row of equal ground strips at a targeted point and, from one cast, schedules a
 * warning and then an eruption for every strip except one safe strip, wave after wave. cast fixes
 * the center and strip orientation once and computes each wave's safe strip up front. It then
 * hands two closures per wave to DelayedTaskScheduler. The closures rebuild the strip boxes
 * through stripBox when they run. warn draws particles on the lethal strips, and erupt damages and
 * launches the living entities standing in them.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Heigan's Dance — a room-scale floor pattern. Strips run across the ground with one
 * safe strip; the lethal area (everything else) telegraphs with warning smoke, then
 * erupts on a delay. The safe strip slides one step per eruption wave — the player has
 * to read the pattern and move ahead of it. Multiple warning/erupt pairs are scheduled
 * up front, so the whole sequence resolves from a single cast.
 */
public class HeiganDanceSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for the strip count; cast clamps the requested value into 2..MAX_STRIPS.
     */
    private static final int MAX_STRIPS = 8;

    @Override public String id() { return "heigan_dance"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Heigan's Dance"; }

    @Override
    public List<ParamDef> params() {
        // The keys and defaults here are the same ones cast, warn and erupt pass to ParamValues,
        // so renaming a key means changing both places.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:lava", "Eruption Particle"),
                ParamDef.particleParam("warningParticle", "minecraft:smoke", "Warning Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("range", 14f, "Max Placement Range"),
                ParamDef.intParam("strips", 4, "Strips (2-8)"),
                ParamDef.floatParam("stripWidth", 3f, "Strip Width"),
                ParamDef.floatParam("stripLength", 14f, "Strip Length"),
                ParamDef.intParam("waves", 8, "Eruption Waves"),
                ParamDef.intParam("waveIntervalTicks", 30, "Ticks Between Waves"),
                ParamDef.intParam("warningTicks", 15, "Warning Before Each Eruption (ticks)"),
                ParamDef.floatParam("damage", 8f, "Eruption Damage"),
                ParamDef.floatParam("launchStrength", 0.5f, "Eruption Launch Strength")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:lava"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When the bound-spell override handles the cast, nothing is scheduled.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // The center is computed once and captured by every scheduled closure, so all waves use
        // the same spot even if the caster moves.
        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 14f)));
        // strips run perpendicular to the caster->center bearing
        Vec3 toCenter = center.m_82546_(caster.m_20182_());
        // The strips are placed side by side along whichever horizontal axis has the larger
        // caster-to-center component, and each strip runs along the other axis. For example, a
        // difference of (10, 0, 2) gives alongX true.
        boolean alongX = Math.abs(toCenter.f_82479_) > Math.abs(toCenter.f_82481_);

        int strips = Math.min(MAX_STRIPS, Math.max(2, v.getInt("strips", 4)));
        int waves = Math.max(1, v.getInt("waves", 8));
        int interval = Math.max(1, v.getInt("waveIntervalTicks", 30));
        // Clamping to interval makes each eruption fire no later than the next wave's warning. For
        // example, interval 30 and warning 15 give a warning at tick 0 and an eruption at 15, then
        // 30 and 45.
        int warning = Math.max(0, Math.min(interval, v.getInt("warningTicks", 15)));

        // Every wave is queued at this point. With the defaults, the last warning runs at tick 210
        // and the last eruption at 225.
        for (int w = 0; w < waves; w++) {
            int cycle = (strips - 1) * 2;
            // For 4 strips the cycle is 6, so waves 0..7 give pos 0,1,2,3,4,5,0,1 and safe strips
            // 0,1,2,3,2,1,0,1. For 2 strips the safe strip alternates 0,1.
            int pos = w % Math.max(1, cycle);
            final int safeStrip = pos < strips ? pos : cycle - pos; // 0,1,...,n-1,...,1 oscillation
            final int waveStart = w * interval;
            DelayedTaskScheduler.schedule(
                    () -> warn(level, caster, v, center, alongX, strips, safeStrip), waveStart);
            DelayedTaskScheduler.schedule(
                    () -> erupt(level, caster, v, center, alongX, strips, safeStrip), waveStart + warning);
        }
    }

    /**
     * Each box spans from one block below the center height to three above, is width wide across
     * the row, and is length long along the strip.
     */
    private static AABB stripBox(Vec3 center, boolean alongX, int strips, int strip, float width, float length) {
        // Strips are centered on the cast point. For 4 strips of width 3, strip 0 sits at -4.5 and
        // strip 3 at +4.5, so the four boxes tile 12 blocks with no gaps.
        double offset = (strip - (strips - 1) / 2.0) * width; // strips spread perpendicular to their axis
        double half = width / 2.0;
        double lHalf = length / 2.0;
        return alongX
                ? new AABB(center.f_82479_ + offset - half, center.f_82480_ - 1, center.f_82481_ - lHalf,
                           center.f_82479_ + offset + half, center.f_82480_ + 3, center.f_82481_ + lHalf)
                : new AABB(center.f_82479_ - lHalf, center.f_82480_ - 1, center.f_82481_ + offset - half,
                           center.f_82479_ + lHalf, center.f_82480_ + 3, center.f_82481_ + offset + half);
    }

    private void warn(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center,
                      boolean alongX, int strips, int safeStrip) {
        // The caster is checked when the task runs, not when it was scheduled, so waves due after
        // this check fails do nothing.
        if (!caster.m_6084_()) return;
        net.minecraft.core.particles.ParticleOptions pt = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("warningParticle", "minecraft:smoke"));
        // If the warning particle cannot be resolved, no warning is shown, but the paired eruption
        // still fires.
        if (pt == null) return;
        // Width and length are read from v on every run, and erupt reads the same keys, so warning
        // and eruption boxes match.
        float width = v.getFloat("stripWidth", 3f);
        float length = v.getFloat("stripLength", 14f);
        for (int s = 0; s < strips; s++) {
            if (s == safeStrip) continue;
            AABB box = stripBox(center, alongX, strips, s, width, length);
            // Twelve particles per lethal strip at random x/z inside the box, just above the
            // center height.
            for (int i = 0; i < 12; i++) {
                double rx = box.f_82288_ + level.f_46441_.m_188500_() * (box.f_82291_ - box.f_82288_);
                double rz = box.f_82290_ + level.f_46441_.m_188500_() * (box.f_82293_ - box.f_82290_);
                level.m_8767_(pt, rx, center.f_82480_ + 0.1, rz, 1, 0, 0.05, 0, 0.01);
            }
        }
    }

    private void erupt(ServerLevel level, LivingEntity caster, ParamValues v, Vec3 center,
                       boolean alongX, int strips, int safeStrip) {
        // Same run-time caster check as warn, so an eruption can be skipped even when its warning
        // was shown.
        if (!caster.m_6084_()) return;
        float width = v.getFloat("stripWidth", 3f);
        float length = v.getFloat("stripLength", 14f);
        float damage = v.getFloat("damage", 8f);
        float launch = v.getFloat("launchStrength", 0.5f);
        String school = v.getString("school", "irons_spellbooks:nature");
        net.minecraft.core.particles.ParticleOptions pt = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:lava"));

        // Adjacent lethal boxes share an edge, so an entity straddling two of them is returned by
        // both queries; it is hit and launched once a wave.
        Set<LivingEntity> hit = new HashSet<>();
        for (int s = 0; s < strips; s++) {
            if (s == safeStrip) continue;
            AABB box = stripBox(center, alongX, strips, s, width, length);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, box,
                    e -> e != caster && e.m_6084_());
            // An entity standing in the safe strip is not returned, because only lethal boxes are
            // queried.
            for (LivingEntity t : targets) {
                if (!hit.add(t)) continue;
                SpellMakerUtil.applyDamage(level, caster, caster, t, damage, school, v);
                // Adds an upward push of launch to the target's motion after the damage is
                // applied.
                t.m_5997_(0, launch, 0);
                t.f_19864_ = true;
            }
            // The eruption particles are optional, and damage is dealt even when the particle
            // cannot be resolved.
            if (pt != null) {
                for (int i = 0; i < 5; i++) {
                    double rx = box.f_82288_ + level.f_46441_.m_188500_() * (box.f_82291_ - box.f_82288_);
                    double rz = box.f_82290_ + level.f_46441_.m_188500_() * (box.f_82293_ - box.f_82290_);
                    SpellMakerUtil.sendParticleBurst(level, rx, center.f_82480_ + 0.2, rz, v, pt);
                }
            }
        }
        // The sound plays once per wave at the center, whether or not anything was hit.
        SpellMakerUtil.playSoundId(level, center, "minecraft:block.lava.pop", 1.5f, 0.6f);
    }
}
