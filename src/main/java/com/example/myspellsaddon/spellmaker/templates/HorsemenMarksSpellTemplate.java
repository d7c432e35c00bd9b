/*
 * Damages every entity in a radius around the targeted point, storing a stack count and expiry in
 * each target's persistent data. Each cast reads the stored pair, restarts at one stack if the
 * expiry has passed, otherwise adds one up to a cap, and then grows damage geometrically with the
 * resulting stack count. Stack particles above each target and a ring at the center show the
 * result.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Marks of the Horsemen — cast repeatedly to stack marks on every target in the cast
 * area. Each mark deals escalating damage: the first deals base damage, each further
 * mark multiplies it by a growth factor. Marks fade if not reinforced within a duration.
 */
public class HorsemenMarksSpellTemplate implements SpellMakerTemplate {

    /**
     * Key of the compound tag in each target's persistent data that holds the stacks and expires
     * entries.
     */
    private static final String DATA_KEY = "myspellsaddon:horsemenMarks";

    @Override public String id() { return "horsemen_marks"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Mark of the Horsemen"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul", "Mark Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:blood", "School"),
                ParamDef.floatParam("range", 18f, "Max Targeting Range"),
                ParamDef.floatParam("markRadius", 4f, "Mark Circle Radius"),
                ParamDef.floatParam("baseDamage", 2f, "Damage of the First Mark"),
                ParamDef.floatParam("stackGrowth", 2.0f, "Damage Multiplier Per Extra Mark"),
                ParamDef.intParam("maxStacks", 8, "Max Marks"),
                ParamDef.intParam("markDurationTicks", 400, "Marks Fade After (ticks without a new mark)")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        Vec3 center = SpellMakerUtil.getTargetedPoint(level, caster, v.getFloat("range", 18f));
        float radius = v.getFloat("markRadius", 4f);
        // Read once before the loop, so every target hit by one cast gets the same expiry.
        long now = level.m_46467_();
        int maxStacks = Math.max(1, v.getInt("maxStacks", 8));
        int duration = Math.max(1, v.getInt("markDurationTicks", 400));
        float baseDamage = v.getFloat("baseDamage", 2f);
        // Growth is held at 1 or more, so a higher stack count never lowers the damage.
        float growth = Math.max(1f, v.getFloat("stackGrowth", 2.0f));
        String school = v.getString("school", "irons_spellbooks:blood");
        net.minecraft.core.particles.ParticleOptions pt = SpellMakerUtil.resolveParticle(
                v.getResourceLocation("particle", "minecraft:soul"));

        for (LivingEntity t : SpellMakerUtil.gatherInRadius(level, center, radius, caster)) {
            CompoundTag tag = t.getPersistentData().m_128469_(DATA_KEY);
            // stacks: still fresh -> build on top; expired (or first mark) -> restart at 1
            int stacks = (tag.m_128454_("expires") > now) ? tag.m_128451_("stacks") : 0;
            // At the cap, further casts keep the count at maxStacks and deal the capped damage,
            // while still refreshing the expiry.
            stacks = Math.min(maxStacks, stacks + 1);
            tag.m_128405_("stacks", stacks);
            // Every new mark pushes the expiry to now + duration, so stacks persist only while
            // casts keep arriving within that window.
            tag.m_128356_("expires", now + duration);
            // The updated compound is stored back under DATA_KEY so the next cast reads the new
            // values.
            t.getPersistentData().m_128365_(DATA_KEY, tag);

            // With base 2 and growth 2, stacks 1, 2 and 3 deal 2, 4 and 8, and stack 8 deals 2 ×
            // 2^7 = 256.
            float damage = (float) (baseDamage * Math.pow(growth, stacks - 1));
            SpellMakerUtil.applyDamage(level, caster, caster, t, damage, school, v);
            if (pt != null) {
                // One small ring per stack above the target's head, each 0.25 higher than the
                // last, so the stack count is readable.
                for (int s = 0; s < stacks; s++) {
                    SpellMakerUtil.spawnParticleRing(level, pt,
                            t.m_20182_().m_82520_(0, t.m_20206_() + 0.3 + s * 0.25, 0), 0.4, 6);
                }
            }
        }
        // The point count scales with the radius but never drops below 12. A radius of 4 gives 24
        // points and a radius of 1 gives 12.
        SpellMakerUtil.spawnParticleRing(level, pt, center, radius, Math.max(12, (int) (radius * 6f)));
        SpellMakerUtil.playSoundId(level, center, "minecraft:entity.wither.ambient", 0.8f, 1.3f);
    }
}
