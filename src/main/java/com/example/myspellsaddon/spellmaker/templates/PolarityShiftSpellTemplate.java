/*
 * Casts a boss spell that gives alternating opposite charges to the entities gathered around the
 * caster, then runs a loop, one tick at a time, for the set duration. Each tick it drops entries
 * that fail the m_6084_ check, marks each charged entity with coloured dust and nudges opposite
 * charges toward each other. On check ticks it also draws arcs and damages each entity by
 * arcDamage times the number of opposite charges within arcRadius. The charge map is built once in
 * cast and shared by every scheduled tick, shrinking as entries are removed.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class PolarityShiftSpellTemplate implements SpellMakerTemplate {

    /**
     * The dust colour shows polarity: red for a true charge, blue for false.
     */
    private static final DustParticleOptions POSITIVE = new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.15f), 1.2f);
    private static final DustParticleOptions NEGATIVE = new DustParticleOptions(new Vector3f(0.2f, 0.4f, 1.0f), 1.2f);

    @Override public String id() { return "polarity_shift"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Polarity Shift"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Arc Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("radius", 14f, "Radius Around the Caster to Charge Enemies"),
                ParamDef.intParam("durationTicks", 160, "Charge Duration (ticks)"),
                ParamDef.intParam("checkIntervalTicks", 10, "Ticks Between Arc Checks"),
                ParamDef.floatParam("arcRadius", 4f, "Arc Range Between Opposite Charges"),
                ParamDef.floatParam("arcDamage", 4f, "Damage Per Opposite Charge in Range"),
                ParamDef.boolParam("attractOpposites", true, "Pull Opposite Charges Together"),
                ParamDef.floatParam("attractStrength", 0.05f, "Pull Strength")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        List<LivingEntity> targets = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), v.getFloat("radius", 14f), caster);
        // With fewer than two targets no opposite pair can exist, so the cast does nothing.
        if (targets.size() < 2) return;

        // Shuffle, then alternate charges so both polarities are present
        Collections.shuffle(targets, new Random(level.f_46441_.m_188505_()));
        // Even indices get true and odd indices get false, so 5 targets give 3 positive and 2
        // negative charges.
        Map<LivingEntity, Boolean> charges = new HashMap<>();
        for (int i = 0; i < targets.size(); i++) {
            charges.put(targets.get(i), i % 2 == 0);
        }
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:entity.lightning_bolt.impact", 1f, 1.6f);

        tick(level, caster, v, charges, 0, Math.max(1, v.getInt("durationTicks", 160)));
    }

    private void tick(ServerLevel level, LivingEntity caster, ParamValues v, Map<LivingEntity, Boolean> charges, int age, int duration) {
        // Entries are removed before the end check, so the loop stops once the map is empty. If
        // only one polarity remains, the loop keeps running until the duration ends but finds no
        // opposites.
        charges.keySet().removeIf(entity -> !entity.m_6084_());
        if (!caster.m_6084_() || age >= duration || charges.isEmpty()) return;

        // Markers are drawn every 4th tick, 0.4 above the entity's m_20206_ offset.
        if (age % 4 == 0) {
            for (Map.Entry<LivingEntity, Boolean> entry : charges.entrySet()) {
                LivingEntity target = entry.getKey();
                level.m_8767_(entry.getValue() ? POSITIVE : NEGATIVE,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.4, target.m_20189_(),
                        3, 0.15, 0.1, 0.15, 0);
            }
        }

        float arcRadius = v.getFloat("arcRadius", 4f);
        boolean attract = v.getBoolean("attractOpposites", true);
        float strength = v.getFloat("attractStrength", 0.05f);
        int checkIntervalTicks = Math.max(1, v.getInt("checkIntervalTicks", 10));
        boolean doCheck = age % checkIntervalTicks == 0;
        float damage = v.getFloat("arcDamage", 4f);
        String school = v.getString("school", "irons_spellbooks:lightning");
        ParticleOptions arc = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:electric_spark"));

        // Every ordered pair is visited, so each member of an opposite pair computes its own pull
        // and its own damage, which is quadratic work per tick.
        List<LivingEntity> list = new ArrayList<>(charges.keySet());
        for (int i = 0; i < list.size(); i++) {
            LivingEntity current = list.get(i);
            int opposites = 0;

            for (LivingEntity other : list) {
                if (current == other || charges.get(current).equals(charges.get(other))) continue;

                double distance = current.m_20270_(other);
                // The pull applies every tick, not only on check ticks, and only at distances
                // between 1 and three times arcRadius (1 to 12 blocks at the default of 4). Each
                // opposite charge in that band adds its own horizontal nudge scaled by strength.
                if (attract && distance > 1.0 && distance < arcRadius * 3f) {
                    Vec3 toward = other.m_20182_().m_82546_(current.m_20182_());
                    Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_).m_82541_().m_82490_(strength);
                    current.m_20256_(current.m_20184_().m_82520_(flat.f_82479_, 0, flat.f_82481_));
                    current.f_19864_ = true;
                }

                // opposites counts only the opposite charges within arcRadius on check ticks, and
                // it sets the damage multiplier below.
                if (doCheck && distance <= arcRadius) {
                    opposites++;
                    // Only the positive side draws the arc so each pair is drawn once
                    if (charges.get(current)) {
                        SpellMakerUtil.spawnParticleLine(level, arc,
                                current.m_20182_().m_82520_(0, current.m_20206_() * 0.5, 0),
                                other.m_20182_().m_82520_(0, other.m_20206_() * 0.5, 0), 8);
                    }
                }
            }

            if (opposites > 0) {
                current.f_19802_ = 0;
                // Damage scales with the count: an entity with two opposite charges in range takes
                // one hit of 8 at the default arcDamage of 4.
                SpellMakerUtil.applyDamage(level, caster, caster, current, damage * opposites, school, v);
            }
        }

        // The sound plays once per check tick at the caster's position, whether or not any arc
        // formed.
        if (doCheck) {
            SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.respawn_anchor.charge", 0.4f, 1.8f);
        }

        // The same map object is passed on, so removals made this tick carry into later ticks.
        DelayedTaskScheduler.schedule(() -> tick(level, caster, v, charges, age + 1, duration), 1);
    }
}
