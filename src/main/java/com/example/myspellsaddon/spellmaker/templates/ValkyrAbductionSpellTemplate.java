/*
 * Grabs the living entities nearest an aimed point, damages each one, then flies it horizontally
 * away from the caster and upward one tick at a time. cast picks and sorts the targets, then
 * starts one self-rescheduling carryTick chain per target through DelayedTaskScheduler. Each chain
 * carries its own direction, start values and age, so the chains share only the caster and the
 * ParamValues. A chain stops when the caster or target fails the m_6084_ check, when the duration
 * runs out, or when the target has lost releaseDamage of the m_21223_ value since the grab.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class ValkyrAbductionSpellTemplate implements SpellMakerTemplate {

    @Override
    public String id() {
        return "valkyr_abduction";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.BOSS;
    }

    @Override
    public String displayName() {
        return "Val'kyr Abduction";
    }

    @Override
    public List<ParamDef> params() {
        // The template's own parameters come first, followed by the shared damage-over-time,
        // particle-slot and spell-only blocks from SpellMakerUtil.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul", "Val'kyr Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:holy", "School"),
                ParamDef.floatParam("range", 18f, "Max Targeting Range"),
                ParamDef.floatParam("searchRadius", 6f, "Radius Around the Aimed Point to Find Targets"),
                ParamDef.intParam("grabCount", 1, "Enemies Grabbed"),
                ParamDef.floatParam("grabDamage", 3f, "Damage When Grabbed"),
                ParamDef.intParam("carryTicks", 80, "Carry Duration (ticks)"),
                ParamDef.floatParam("carrySpeed", 0.15f, "Horizontal Carry Speed (blocks/tick)"),
                ParamDef.floatParam("liftSpeed", 0.12f, "Lift Speed (blocks/tick)"),
                ParamDef.floatParam("maxLiftHeight", 12f, "Max Carry Height (blocks)"),
                ParamDef.floatParam("releaseDamage", 10f, "Health Lost While Carried That Breaks Free")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound spell override handles the cast, none of the grab logic runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) {
            return;
        }

        Vec3 aim = SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 18f));
        List<LivingEntity> near = SpellMakerUtil.gatherInRadius(level, aim,
                values.getFloat("searchRadius", 6f), caster);
        // The candidates are sorted ascending by m_20238_ against the aim point, so the first
        // count entries are the ones grabbed.
        near.sort(Comparator.comparingDouble(t -> t.m_20238_(aim)));

        // grabCount is floored at 1 and then capped by the number of candidates. For example,
        // grabCount 3 with 2 candidates grabs 2, and grabCount 0 with 5 candidates grabs 1. With
        // no candidates the count is 0 and the loop does nothing.
        int count = Math.min(Math.max(1, values.getInt("grabCount", 1)), near.size());
        String school = values.getString("school", "irons_spellbooks:holy");
        for (int i = 0; i < count; i++) {
            LivingEntity target = near.get(i);
            SpellMakerUtil.applyDamage(level, caster, caster, target,
                    values.getFloat("grabDamage", 3f), school, values);
            // The push direction is the caster-to-target offset with its vertical part dropped,
            // then normalized. If the offset's m_165925_ is below 1.0E-4, a fixed +X direction is
            // used instead of normalizing it.
            Vec3 away = target.m_20182_().m_82546_(caster.m_20182_());
            Vec3 dir = away.m_165925_() < 1.0E-4
                    ? new Vec3(1, 0, 0)
                    : new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
            // The start values are read after grabDamage has been applied, so the grab hit never
            // counts toward the release threshold. Both the release threshold and the lift cap are
            // measured from this moment. carryTicks is floored at 1.
            carryTick(level, caster, values, target, dir, target.m_21223_(), target.m_20186_(),
                    0, Math.max(1, values.getInt("carryTicks", 80)));
            SpellMakerUtil.playSoundId(level, target.m_20182_(), "minecraft:entity.phantom.flap", 1.2f, 0.7f);
        }
    }

    /** One tick of flying a carried enemy forward + up; breaks on hurt, death, or timeout. */
    private void carryTick(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity target,
                           Vec3 dir, float startHealth, double startY, int age, int duration) {
        // The chain ends without a sound in these cases. With duration 80, ages 0 through 79 run,
        // giving 80 velocity writes.
        if (!caster.m_6084_() || !target.m_6084_() || age >= duration) {
            return;
        }
        // For example, a start value of 20 and a current value of 9.5 with releaseDamage 10 give a
        // loss of 10.5, which is at least 10. The target is released with a sound and no further
        // tick is scheduled.
        if (startHealth - target.m_21223_() >= values.getFloat("releaseDamage", 10f)) {
            SpellMakerUtil.playSoundId(level, target.m_20182_(), "minecraft:entity.phantom.hurt", 1.0f, 1.2f);
            return;
        }

        // Lift stops once m_20186_ is maxLiftHeight above startY. The check runs before each move,
        // so the target can overshoot by up to one liftSpeed step. With the defaults the cap takes
        // 12 / 0.12 = 100 ticks to reach, which is longer than the 80 carry ticks.
        double lift = target.m_20186_() - startY < values.getFloat("maxLiftHeight", 12f)
                ? values.getFloat("liftSpeed", 0.12f) : 0.0;
        float speed = values.getFloat("carrySpeed", 0.15f);
        // Velocity is replaced rather than added to, so the horizontal speed stays at carrySpeed
        // along dir on every tick.
        target.m_20334_(dir.f_82479_ * speed, lift, dir.f_82481_ * speed);
        target.f_19864_ = true;
        target.f_19789_ = 0.0f;

        ParticleOptions particle = SpellMakerUtil.resolveParticle(
                values.getResourceLocation("particle", "minecraft:soul"));
        // Particles spawn on even ages only. side is dir turned 90 degrees in the horizontal
        // plane, which places one particle 0.8 blocks to each side at m_20206_ + 0.4 above the
        // target.
        if (particle != null && age % 2 == 0) {
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            Vec3 top = target.m_20182_().m_82520_(0, target.m_20206_() + 0.4, 0);
            level.m_8767_(particle, top.f_82479_ + side.f_82479_ * 0.8, top.f_82480_,
                    top.f_82481_ + side.f_82481_ * 0.8, 1, 0.1, 0.1, 0.1, 0.0);
            level.m_8767_(particle, top.f_82479_ - side.f_82479_ * 0.8, top.f_82480_,
                    top.f_82481_ - side.f_82481_ * 0.8, 1, 0.1, 0.1, 0.1, 0.0);
        }

        // The same captured start values and duration are passed on, with the age advanced by one,
        // one tick later.
        DelayedTaskScheduler.schedule(
                () -> carryTick(level, caster, values, target, dir, startHealth, startY, age + 1, duration), 1);
    }
}
