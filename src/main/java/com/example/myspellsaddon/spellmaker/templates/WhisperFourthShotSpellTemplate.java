/*
 * Fires an instant line shot from the caster and counts shots per caster. The last shot of each
 * cycle deals multiplied damage, pierces every entity on the line and gets extra particles and
 * sounds; other shots stop at the first entity hit. Progress lives in a static map keyed by
 * m_20148_, shared by all instances and across casts. The map holds the shot number and the level
 * tick of the last shot.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WhisperFourthShotSpellTemplate implements SpellMakerTemplate {

    /**
     * shots is the position, from 1 to the cycle length, of the caster's latest shot. lastShotTick
     * is the m_46467_ value at which that shot was fired.
     */
    private record ShotCount(int shots, long lastShotTick) {}

    private static final Map<UUID, ShotCount> COUNTS = new ConcurrentHashMap<>();

    @Override
    public String id() {
        return "whisper_fourth_shot";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SIGNATURE;
    }

    @Override
    public String displayName() {
        return "Whisper: Fourth Shot";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:crit", "Shot Trail Particle"),
                ParamDef.particleParam("fourthShotParticle", "minecraft:flash", "Fourth Shot Burst Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("range", 32f, "Shot Range"),
                ParamDef.floatParam("shotWidth", 0.4f, "Shot Width"),
                ParamDef.floatParam("damage", 6f, "Shot Damage"),
                ParamDef.intParam("shotsPerCycle", 4, "Shots Per Cycle (the last one crits)"),
                ParamDef.floatParam("fourthShotMultiplier", 3f, "Fourth Shot Damage Multiplier"),
                ParamDef.intParam("resetTicks", 200, "Count Resets After (ticks without shooting)")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        // The cycle length is floored at 2, so the boosted shot can never be every shot.
        int perCycle = Math.max(2, values.getInt("shotsPerCycle", 4));
        long now = level.m_46467_();
        ShotCount previous = COUNTS.get(caster.m_20148_());
        // The count restarts at 1 when there is no record or when more than resetTicks (floored at
        // 1) have passed since the last shot. Otherwise it advances and wraps, 1→2→3→4→1 for
        // perCycle 4. If perCycle shrinks between casts, a stored 5 with perCycle 4 becomes 5 % 4
        // + 1 = 2.
        int shot = (previous == null || now - previous.lastShotTick() > Math.max(1, values.getInt("resetTicks", 200)))
                ? 1 : previous.shots() % perCycle + 1;
        COUNTS.put(caster.m_20148_(), new ShotCount(shot, now));
        // Only the shot whose number equals perCycle is boosted.
        boolean fourth = shot == perCycle;

        // The ray runs from m_146892_ along the normalized m_20154_ for range blocks. It is
        // shortened to the hit point when it meets a collider block; fluids are ignored.
        Vec3 from = caster.m_146892_();
        Vec3 to = from.m_82549_(caster.m_20154_().m_82541_().m_82490_(values.getFloat("range", 32f)));
        HitResult blockHit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            to = blockHit.m_82450_();
        }

        List<LivingEntity> inLine = SpellMakerUtil.gatherAlongLine(level, from, to, caster,
                values.getFloat("shotWidth", 0.4f));
        // Entities are sorted nearest first by m_20238_ from the ray start, so a normal shot hits
        // the closest one.
        inLine.sort((a, b) -> Double.compare(a.m_20238_(from), b.m_20238_(from)));

        // With the defaults, a boosted shot deals 6 × 3 = 18 and a normal shot deals 6.
        float damage = values.getFloat("damage", 6f)
                * (fourth ? values.getFloat("fourthShotMultiplier", 3f) : 1.0f);
        String school = values.getString("school", "irons_spellbooks:evocation");

        // end starts at the ray end. On a normal shot it moves to the middle of the first target
        // and the loop stops. On a boosted shot, or when nothing is in line, it stays at the ray
        // end.
        Vec3 end = to;
        for (LivingEntity target : inLine) {
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
            if (!fourth) {
                end = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                break;
            }
        }

        ParticleOptions trail = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:crit"));
        // The particle count is distance × 2, or × 4 on a boosted shot, with a minimum of 6. For
        // example, 10 blocks gives 20 normally and 40 boosted, while 2 blocks gives 6.
        SpellMakerUtil.spawnParticleLine(level, trail, from, end,
                Math.max(6, (int) (from.m_82554_(end) * (fourth ? 4 : 2))));

        if (fourth) {
            ParticleOptions burst = SpellMakerUtil.resolveParticle(
                    values.getResourceLocation("fourthShotParticle", "minecraft:flash"));
            if (burst != null) {
                level.m_8767_(burst, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0, 0, 0, 0.0);
            }
            level.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_, end.f_82481_,
                    1, 0, 0, 0, 0.0);
            if (trail != null) {
                SpellMakerUtil.sendParticleBurst(level, end.f_82479_, end.f_82480_, end.f_82481_,
                        values, trail);
            }
            SpellMakerUtil.playSoundId(level, from, "minecraft:entity.generic.explode", 0.8f, 1.6f);
            SpellMakerUtil.playSoundId(level, from, "minecraft:block.note_block.bell", 1.2f, 0.5f);
        } else {
            // Pitch rises with the shot number; shots 1, 2 and 3 of a 4-shot cycle give 0.95, 1.10
            // and 1.25.
            SpellMakerUtil.playSoundId(level, from, "minecraft:item.crossbow.shoot", 1.0f, 0.8f + shot * 0.15f);
        }
    }
}
