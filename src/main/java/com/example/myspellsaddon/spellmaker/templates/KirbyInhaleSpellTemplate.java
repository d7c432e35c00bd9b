/*
 * Runs a two-phase effect driven by one-tick rescheduling through DelayedTaskScheduler. cast
 * starts inhaleTick, which re-queues itself each tick and pulls living entities inside a forward
 * cone toward a point just below the caster's eyes. The first entity reached within
 * swallowDistance ends the inhale and goes to spit, which places it in front of the caster and
 * launches it. flightTick then re-queues itself until a nearby entity, a landing or the tick cap
 * triggers burst, which deals area damage and stops the entity. Every phase reads the same
 * ParamValues captured in its lambda.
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
 * Inhale & Star Spit: a cone pull that drags nearby mobs toward the caster
 * over several ticks, then swallows the first one that gets close enough and
 * spits it back out as a star — flying forward, bursting for damage on impact
 * (entity or block), leaving its particle trail behind it.
 */
public class KirbyInhaleSpellTemplate implements SpellMakerTemplate {

    /** Safety cap on the spit's flight so it can't loop forever if it somehow never hits anything. */
    private static final int MAX_FLIGHT_TICKS = 40;

    @Override
    public String id() {
        return "kirby_inhale";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SIGNATURE;
    }

    @Override
    public String displayName() {
        return "Inhale & Star Spit";
    }

    @Override
    public List<ParamDef> params() {
        // Wrapped in an ArrayList because List.of is immutable and the shared helper lists are
        // appended below.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:cloud", "Inhale Particle"),
                ParamDef.particleParam("starParticle", "minecraft:firework", "Star Spit Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("inhaleRange", 9f, "Inhale Range"),
                ParamDef.floatParam("inhaleAngleDegrees", 60f, "Inhale Cone Width (degrees)"),
                ParamDef.intParam("inhaleTicks", 30, "Inhale Duration (ticks)"),
                ParamDef.floatParam("pullStrength", 0.18f, "Pull Strength Per Tick"),
                ParamDef.floatParam("swallowDistance", 2f, "Swallow Distance"),
                ParamDef.floatParam("spitSpeed", 1.8f, "Star Spit Speed"),
                ParamDef.floatParam("impactRadius", 3f, "Star Spit Burst Radius"),
                ParamDef.floatParam("impactDamage", 12f, "Star Spit Burst Damage")
        ));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:cloud"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:item.elytra.flying", 0.6f, 1.8f);
        // The clamp means a configured 0 or negative duration still gives one inhale tick, because
        // inhaleTick returns at once when age reaches duration.
        inhaleTick(level, caster, values, 0, Math.max(1, values.getInt("inhaleTicks", 30)));
    }

    private void inhaleTick(ServerLevel level, LivingEntity caster, ParamValues values, int age, int duration) {
        if (!caster.m_6084_() || age >= duration) return; // ends quietly if the caster dies mid-inhale

        float range = values.getFloat("inhaleRange", 9f);
        // The cone test compares a dot product of unit vectors against the cosine of half the
        // width. For example, 60 degrees gives cos 30° ≈ 0.866, so a target more than 30° off the
        // look direction is skipped.
        double cosHalf = Math.cos(Math.toRadians(values.getFloat("inhaleAngleDegrees", 60f) / 2.0));
        Vec3 mouth = caster.m_146892_().m_82492_(0.0, 0.3, 0.0);
        Vec3 look = caster.m_20154_().m_82541_();
        float pull = values.getFloat("pullStrength", 0.18f);
        float swallow = values.getFloat("swallowDistance", 2f);

        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), range, caster)) {
            Vec3 to = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(mouth);
            // Skips a target whose center is within 0.01 blocks of the mouth (squared length under
            // 1e-4), where the direction cannot be normalized.
            if (to.m_82556_() < 1.0E-4) continue;
            if (look.m_82526_(to.m_82541_()) < cosHalf) continue;
            // Returning here means later targets are not pulled this tick, no particles spawn and
            // no further inhale tick is scheduled, so each cast spits at most one entity.
            if (to.m_82553_() <= swallow) {
                spit(level, caster, values, target);
                return;
            }
            // Pull target toward the mouth this tick; setting hurtMarked makes
            // the new velocity reach the client.
            Vec3 in = to.m_82541_().m_82490_(-pull);
            // The pull points from the target toward the mouth, with the vertical part halved plus
            // a 0.02 lift. For a target level with the mouth and pull 0.18, that adds 0.18
            // horizontally and 0.02 upward per tick.
            target.m_20256_(target.m_20184_().m_82520_(in.f_82479_, in.f_82480_ * 0.5 + 0.02, in.f_82481_));
            target.f_19864_ = true;
        }

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:cloud"));
        if (particle != null) {
            for (int i = 0; i < 4; i++) {
                // d is drawn from 1.5 up to range (9 by default). The sideways and vertical
                // offsets scale with d, so the stream is wider farther from the mouth.
                double d = 1.5 + level.f_46441_.m_188500_() * (range - 1.5);
                Vec3 p = mouth.m_82549_(look.m_82490_(d)).m_82520_((level.f_46441_.m_188500_() - 0.5) * d * 0.6,
                        (level.f_46441_.m_188500_() - 0.5) * d * 0.4, (level.f_46441_.m_188500_() - 0.5) * d * 0.6);
                Vec3 v = mouth.m_82546_(p).m_82541_().m_82490_(0.4);
                // With a count of 0, v acts as the particle's motion rather than a spread, so each
                // particle drifts toward the mouth at speed 0.4.
                level.m_8767_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
            }
        }

        // A one-tick delay makes the inhale step once per game tick, and age counts those ticks up
        // to duration.
        DelayedTaskScheduler.schedule(() -> inhaleTick(level, caster, values, age + 1, duration), 1);
    }

    private void spit(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity star) {
        Vec3 look = caster.m_20154_().m_82541_();
        // Starts 1.2 blocks ahead of the eyes along the look, lowered by half the entity's height
        // so its center sits on that point.
        Vec3 start = caster.m_146892_().m_82549_(look.m_82490_(1.2)).m_82492_(0, star.m_20206_() * 0.5, 0);
        star.m_6021_(start.f_82479_, start.f_82480_, start.f_82481_);
        Vec3 velocity = look.m_82490_(values.getFloat("spitSpeed", 1.8f));
        star.m_20256_(velocity);
        star.f_19864_ = true;
        SpellMakerUtil.playSoundId(level, start, "minecraft:entity.chicken.egg", 1.5f, 0.6f);
        // The first flight step runs immediately on the same tick, at age 0.
        flightTick(level, caster, values, star, velocity, 0);
    }

    private void flightTick(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity star, Vec3 velocity, int age) {
        if (!caster.m_6084_() || !star.m_6084_()) return;

        // Checks for any other entity within the star's width plus 0.8 of its center, ignoring the
        // star itself.
        boolean hitOther = !SpellMakerUtil.gatherInRadius(level,
                star.m_20182_().m_82520_(0, star.m_20206_() * 0.5, 0), star.m_20205_() + 0.8, caster).stream()
                .filter(e -> e != star).toList().isEmpty();
        // The first three ticks ignore ground and collision flags, since the launch starts right
        // beside the caster and could otherwise burst at once.
        boolean landed = age > 3 && (star.m_20096_() || star.f_19862_);

        if (hitOther || landed || age >= MAX_FLIGHT_TICKS) {
            burst(level, caster, values, star);
            return;
        }

        // Velocity is the original launch vector, so horizontal speed stays constant while the
        // vertical part sinks by 0.02 per tick of age, floored at -1.0. For a level shot, age 10
        // gives a vertical speed of -0.2.
        star.m_20334_(velocity.f_82479_, Math.max(velocity.f_82480_ - 0.02 * age, -1.0), velocity.f_82481_);
        star.f_19864_ = true;

        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("starParticle", "minecraft:firework"));
        if (particle != null) {
            level.m_8767_(particle, star.m_20185_(), star.m_20186_() + star.m_20206_() * 0.5, star.m_20189_(), 4, 0.2, 0.2, 0.2, 0.02);
        }

        DelayedTaskScheduler.schedule(() -> flightTick(level, caster, values, star, velocity, age + 1), 1);
    }

    private void burst(ServerLevel level, LivingEntity caster, ParamValues values, LivingEntity star) {
        Vec3 pos = star.m_20182_().m_82520_(0, star.m_20206_() * 0.5, 0);
        float radius = values.getFloat("impactRadius", 3f);
        String school = values.getString("school", "irons_spellbooks:evocation");
        for (LivingEntity target : SpellMakerUtil.gatherInRadius(level, pos, radius, caster)) {
            // Clearing the invulnerability countdown lets the burst damage apply even if the
            // target was hit moments before.
            target.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, target, values.getFloat("impactDamage", 12f), school, values);
        }
        // Leaves the star at rest, because burst schedules no further flight tick.
        star.m_20256_(Vec3.f_82478_);
        star.f_19864_ = true;

        level.m_8767_(ParticleTypes.f_123813_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("starParticle", "minecraft:firework"));
        if (particle != null) SpellMakerUtil.sendParticleBurst(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, values, particle);
        SpellMakerUtil.playSoundId(level, pos, "minecraft:entity.firework_rocket.blast", 1.2f, 1.0f);
    }
}
