/*
 * Runs a boss-style spell that places 2 to 12 ooze blobs in a rough ring around a targeted ground
 * point, then simulates them each tick in a loop that reschedules itself. Each tick moves every
 * blob toward the average position of the others, fuses overlapping blobs into one size-weighted
 * blob, and pops blobs that reached the explode size. It then draws particles and deals contact
 * damage scaled by size. The blob list is the only state and each tick mutates it in place. The
 * loop ends when the caster check fails, when all blobs are gone, or when the duration runs out,
 * in which case every remaining blob explodes.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Ooze Merge. Spawns several ooze blobs that creep toward each other, absorb any
 * oozes they touch (summing size and recentering), damage nearby living things scaled by their
 * size, and explode in a damaging burst when they reach a set size or after a max duration.
 */
public class OozeMergeSpellTemplate implements SpellMakerTemplate {

    /** A live ooze blob. */
    private static final class Ooze {
        /**
         * Position and size are changed in place by movement and merging.
         */
        Vec3 pos;
        int size;

        /**
         * Every blob starts at size 1; size grows only by absorbing others.
         */
        Ooze(Vec3 pos) { this.pos = pos; this.size = 1; }

        /** Visual / interaction radius grows with size. */
        double radius() { return 0.6 + 0.35 * size; }
    }

    /**
     * Upper bound on the starting count, also shown in the oozeCount label.
     */
    private static final int MAX_OOZES = 12;

    @Override
    public String id() { return "ooze_merge"; }

    @Override
    public TemplateCategory category() { return TemplateCategory.BOSS; }

    @Override
    public String displayName() { return "Ooze Merge"; }

    @Override
    public List<ParamDef> params() {
        // These defaults are repeated as fallbacks in the getter calls below, so changing a
        // default means updating both places.
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:item_slime", "Ooze Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:nature", "School"),
                ParamDef.floatParam("range", 16f, "Max Placement Range"),
                ParamDef.intParam("oozeCount", 5, "Oozes (capped at " + MAX_OOZES + ")"),
                ParamDef.floatParam("scatterRadius", 7f, "Scatter Radius"),
                ParamDef.floatParam("creepSpeed", 0.06f, "Creep Speed (blocks/tick)"),
                ParamDef.floatParam("contactDamage", 2f, "Contact Damage Per Size (every 10 ticks)"),
                ParamDef.intParam("explodeSize", 4, "Size That Makes an Ooze Explode"),
                ParamDef.floatParam("explosionDamagePerSize", 6f, "Explosion Damage Per Size"),
                ParamDef.intParam("durationTicks", 300, "Max Duration (ticks)")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:item_slime"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 16f)));
        // Clamped to 2..12 so there is always something to merge with, e.g. an oozeCount of 20
        // gives 12 and 1 gives 2.
        int count = Math.min(MAX_OOZES, Math.max(2, v.getInt("oozeCount", 5)));
        float scatter = v.getFloat("scatterRadius", 7f);

        // Scatter initial oozes around the center in a loose ring.
        List<Ooze> oozes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Base angles divide the circle evenly, 72 degrees apart for 5 oozes, plus a random
            // offset scaled by 0.5 radians so the ring is irregular.
            double ang = (2 * Math.PI * i / count) + level.f_46441_.m_188500_() * 0.5;
            double dist = scatter * (0.6 + level.f_46441_.m_188500_() * 0.4);
            oozes.add(new Ooze(SpellMakerUtil.groundSnap(level, caster,
                    center.m_82520_(Math.cos(ang) * dist, 0, Math.sin(ang) * dist))));
        }
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.slime.squish", 1.2f, 0.6f);

        // The first tick runs immediately at age 0; duration is at least 1.
        oozeTick(level, caster, v, oozes, 0, Math.max(1, v.getInt("durationTicks", 300)));
    }

    private void oozeTick(ServerLevel level, LivingEntity caster, ParamValues v, List<Ooze> oozes,
                          int age, int duration) {
        // If the caster fails the check, the loop stops without exploding anything; an empty list
        // means every ooze has already popped.
        if (!caster.m_6084_() || oozes.isEmpty()) return;
        if (age >= duration) {                       // timed out: everything that's left pops
            for (Ooze o : oozes) explode(level, caster, v, o);
            return;
        }
        float speed = v.getFloat("creepSpeed", 0.06f);

        // --- Movement: creep toward the centroid of all other oozes ---
        if (oozes.size() > 1) {
            // The sum is taken once before any ooze moves, so all oozes steer toward start-of-tick
            // positions. Subtracting an ooze's own position and dividing by n-1 gives the centroid
            // of the others, e.g. with oozes at x=0, 4 and 8 the first heads toward x=6.
            Vec3 sum = Vec3.f_82478_;
            for (Ooze o : oozes) sum = sum.m_82549_(o.pos);
            for (Ooze o : oozes) {
                Vec3 others = sum.m_82546_(o.pos).m_82490_(1.0 / (oozes.size() - 1));
                // Only the horizontal offset is used and height comes from ground snapping after
                // the step. An ooze already at the centroid (offset measure under 1.0E-4) stays
                // put, so a zero vector is never normalized.
                Vec3 dir = new Vec3(others.f_82479_ - o.pos.f_82479_, 0, others.f_82481_ - o.pos.f_82481_);
                if (dir.m_82556_() > 1.0E-4) {
                    o.pos = SpellMakerUtil.groundSnap(level, caster,
                            o.pos.m_82549_(dir.m_82541_().m_82490_(speed)));
                }
            }
        }

        // --- Merging: touching oozes fuse into the earlier one ---
        for (int i = 0; i < oozes.size(); i++) {
            // j runs downward, so removing index j never shifts an entry that this inner loop has
            // still to check.
            for (int j = oozes.size() - 1; j > i; j--) {
                Ooze a = oozes.get(i), b = oozes.get(j);
                // Oozes touch when closer than 0.6 of their summed radii, e.g. two size-1 oozes
                // (radius 0.95 each) merge within 1.14 blocks. The new position is the
                // size-weighted average, so size 1 at x=0 and size 3 at x=4 give x=3. Because a
                // grows, it can absorb more oozes in the same pass.
                if (a.pos.m_82554_(b.pos) < (a.radius() + b.radius()) * 0.6) {
                    // Weighted merge: fold j into i, keep i's identity.
                    a.pos = a.pos.m_82490_(a.size).m_82549_(b.pos.m_82490_(b.size)).m_82490_(1.0 / (a.size + b.size));
                    a.size += b.size;
                    oozes.remove(j);
                    // Pitch drops by 0.1 per size, e.g. 0.8 at size 4.
                    SpellMakerUtil.playSoundId(level, a.pos, "minecraft:entity.slime.squish",
                            1.0f, 1.2f - a.size * 0.1f);
                }
            }
        }

        // --- Growing oozes pop when they reach the explode size ---
        int explodeSize = Math.max(2, v.getInt("explodeSize", 4));
        // explodeSize is at least 2, so a fresh size-1 ooze never pops without merging; popped
        // oozes deal their burst and leave the list in this same pass.
        oozes.removeIf(o -> {
            if (o.size >= explodeSize) {
                explode(level, caster, v, o);
                return true;
            }
            return false;
        });

        // --- Visual + contact damage ---
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:item_slime"));
        // Contact damage lands on ages 0, 10, 20 ..., while particles run every other tick.
        boolean dealTick = age % 10 == 0;
        String school = v.getString("school", "irons_spellbooks:nature");
        float contact = v.getFloat("contactDamage", 2f);

        for (Ooze o : oozes) {
            if (particle != null && age % 2 == 0) {
                double r = o.radius();
                // Particle count and spread grow with size, e.g. a size-3 ooze (radius 1.65) emits
                // 8 particles.
                level.m_8767_(particle, o.pos.f_82479_, o.pos.f_82480_ + r * 0.5, o.pos.f_82481_,
                        2 + o.size * 2, r * 0.5, r * 0.4, r * 0.5, 0.0);
            }
            if (dealTick) {
                // Targets are gathered within the ooze's radius around a point half a block above
                // it; damage is contactDamage times size, e.g. 6 for size 3 at the default 2.
                for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, o.pos.m_82520_(0, 0.5, 0),
                        o.radius(), caster)) {
                    SpellMakerUtil.applyDamage(level, caster, caster, target,
                            contact * o.size, school, v);
                }
            }
        }

        // Reschedules one tick later with the same mutated list, which carries all ooze state
        // between ticks.
        DelayedTaskScheduler.schedule(() -> oozeTick(level, caster, v, oozes, age + 1, duration), 1);
    }

    /** Pops an ooze: scales a burst AoE by its size. */
    private void explode(ServerLevel level, LivingEntity caster, ParamValues v, Ooze o) {
        // Burst radius and damage both scale with size, e.g. size 4 gives radius 5.5 and 24 damage
        // at the default 6 per size.
        double radius = 1.5 + o.size * 1.0;
        float damage = v.getFloat("explosionDamagePerSize", 6f) * o.size;
        String school = v.getString("school", "irons_spellbooks:nature");

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, o.pos, radius, caster)) {
            target.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, v);
        }
        level.m_8767_(ParticleTypes.f_123813_, o.pos.f_82479_, o.pos.f_82480_ + 0.5, o.pos.f_82481_,
                1 + o.size, radius * 0.3, 0.2, radius * 0.3, 0.0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:item_slime"));
        // The extra burst needs the ooze particle to resolve, while the fixed-type puff above
        // always shows.
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, o.pos.f_82479_, o.pos.f_82480_ + 0.5, o.pos.f_82481_, v, particle);
        }
        // Volume rises by 0.2 per size.
        SpellMakerUtil.playSoundId(level, o.pos, "minecraft:entity.generic.explode",
                1.0f + o.size * 0.2f, 1.2f);
    }
}
