/*
 * Raises a fixed ring of straight walls and keeps it running through a chain of one-tick scheduled
 * calls. cast clamps the wall count and works out each wall as a chord between two points on a
 * circle around the caster. It then starts boxTick with one shared broken-flag array. Each boxTick
 * draws the unbroken walls, breaks a wall that an entity touches and applies its damage and
 * slowness, then schedules the next call.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * "The Box" — raises a ring of walls around the caster. Each wall breaks on the first entity
 * to touch it, damaging and slowing that entity. The box lasts {@code durationTicks} or until
 * the caster dies.
 */
public class TheBoxSpellTemplate implements SpellMakerTemplate {

    /**
     * Upper bound for wallCount; cast also enforces a floor of 3.
     */
    private static final int MAX_WALLS = 10;

    @Override
    public String id() {
        return "the_box";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SIGNATURE;
    }

    @Override
    public String displayName() {
        return "The Box";
    }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:soul_fire_flame", "Wall Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.intParam("wallCount", 5, "Walls (3-10)"),
                ParamDef.floatParam("radius", 5.0F, "Box Radius"),
                ParamDef.floatParam("wallHeight", 2.5F, "Wall Height"),
                ParamDef.intParam("durationTicks", 100, "Box Duration (ticks)"),
                ParamDef.floatParam("damage", 10.0F, "Damage When a Wall Breaks"),
                ParamDef.intParam("slowTicks", 40, "Slow Duration (ticks)"),
                ParamDef.intParam("slowAmplifier", 5, "Slow Amplifier")
        ));
        // Shared parameter groups from SpellMakerUtil are appended after the box's own settings.
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:soul_fire_flame"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When a bound-spell override handles the cast, no box is built.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        // Clamped to 3..10: a wallCount of 2 becomes 3 and 12 becomes 10.
        int walls = Math.min(MAX_WALLS, Math.max(3, values.getInt("wallCount", 5)));
        float radius = values.getFloat("radius", 5.0F);
        Vec3 center = caster.m_20182_();
        // The ring starts at the caster's yaw in radians, so where the first wall begins depends
        // on facing.
        double offset = Math.toRadians(caster.m_146908_());
        List<Vec3[]> segments = new ArrayList<>();
        for (int i = 0; i < walls; i++) {
            // Each wall spans 2π/walls of the circle. With 5 walls, wall i runs from offset +
            // i·72° to offset + (i+1)·72°. Neighbouring walls share end points, so the ring is
            // closed.
            double a0 = offset + Math.PI * 2.0 * i / walls;
            double a1 = offset + Math.PI * 2.0 * (i + 1) / walls;
            // End points are fixed at the caster's position at cast time, so the ring does not
            // follow the caster afterwards.
            segments.add(new Vec3[]{
                    center.m_82520_(Math.cos(a0) * radius, 0.0, Math.sin(a0) * radius),
                    center.m_82520_(Math.cos(a1) * radius, 0.0, Math.sin(a1) * radius)
            });
        }

        // One flag per wall, shared by every call in the chain, so a broken wall stays gone.
        boolean[] broken = new boolean[walls];
        SpellMakerUtil.playSoundId(level, center, "minecraft:block.respawn_anchor.set_spawn", 1.0F, 0.6F);
        // Duration is floored at 1 so that age 0 is below it and the first tick runs.
        boxTick(level, caster, values, segments, broken, 0, Math.max(1, values.getInt("durationTicks", 100)));
    }

    private void boxTick(ServerLevel level, LivingEntity caster, ParamValues values, List<Vec3[]> segments,
                         boolean[] broken, int age, int duration) {
        // This is the chain's only stop: once the caster is not alive or age reaches duration,
        // nothing more is scheduled and the walls stop being drawn or checked.
        if (!caster.m_6084_() || age >= duration) return;
        // Height and particle are read from the values again on every tick.
        float height = values.getFloat("wallHeight", 2.5F);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:soul_fire_flame"));
        for (int i = 0; i < segments.size(); i++) {
            if (broken[i]) continue;
            Vec3 a = segments.get(i)[0];
            Vec3 b = segments.get(i)[1];
            // Particles are drawn every third tick in rows from 0.2 upward in 0.8 steps while
            // below height. A height of 2.5 gives rows at 0.2, 1.0 and 1.8.
            if (age % 3 == 0 && particle != null) {
                for (double h = 0.2; h < height; h += 0.8) {
                    SpellMakerUtil.spawnParticleLine(level, particle, a.m_82520_(0.0, h, 0.0), b.m_82520_(0.0, h, 0.0), 6);
                }
            }
            // Contact is checked along the wall's mid-height line.
            List<LivingEntity> touching = SpellMakerUtil.gatherAlongLine(level,
                    a.m_82520_(0.0, height * 0.5, 0.0), b.m_82520_(0.0, height * 0.5, 0.0), caster, 0.4);
            // Only the first entity in the list breaks the wall and takes the hit. Others touching
            // it that tick are spared, and the wall is skipped on later ticks.
            if (!touching.isEmpty()) {
                LivingEntity victim = touching.get(0);
                broken[i] = true;
                SpellMakerUtil.applyDamage(level, caster, caster, victim,
                        values.getFloat("damage", 10.0F),
                        values.getString("school", "irons_spellbooks:eldritch"), values);
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                        Math.max(1, values.getInt("slowTicks", 40)),
                        Math.max(0, values.getInt("slowAmplifier", 5)), false, true));
                if (particle != null) {
                    SpellMakerUtil.sendParticleBurst(level, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), values, particle);
                }
                SpellMakerUtil.playSoundId(level, victim.m_20182_(), "minecraft:block.glass.break", 1.2F, 0.6F);
            }
        }
        // Age rises by one per scheduled run, so duration counts scheduler ticks.
        DelayedTaskScheduler.schedule(() -> boxTick(level, caster, values, segments, broken, age + 1, duration), 1);
    }
}
