/*
 * Runs a slam, a stone phase and a shatter in sequence. cast gathers victims once, damages each
 * one, pulls it toward the caster and starts stoneTick. stoneTick reschedules itself each tick on
 * DelayedTaskScheduler and prunes the shared victim list until the stone time elapses. shatter
 * then damages each survivor according to how close it stands to the other survivors. The list
 * gathered in cast is the only state carried between phases, so entities arriving later are never
 * added.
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

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** Gruul's Shatter: pulls everything in a large radius toward a ground-slam point, petrifies them, then when the stone form ends it shatters — damaging each target based on how close it stood to the others. */
public class GruulShatterSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "gruul_shatter"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Gruul's Shatter"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:crit", "Shatter Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("radius", 14.0F, "Ground Slam Radius"),
                ParamDef.floatParam("pullStrength", 1.1F, "Ground Slam Pull Strength"),
                ParamDef.floatParam("slamDamage", 3.0F, "Ground Slam Damage"),
                ParamDef.intParam("stoneTicks", 50, "Stone Form Before the Shatter (ticks)"),
                ParamDef.floatParam("shatterRadius", 6.0F, "Shatter Radius Between Targets"),
                ParamDef.floatParam("shatterDamage", 10.0F, "Shatter Damage Per Nearby Target (at point blank)"),
                ParamDef.floatParam("baseShatterDamage", 2.0F, "Shatter Damage Every Target Takes")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:crit"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        // Gathered once here. This same list object is the one stoneTick prunes and shatter
        // scores.
        List<LivingEntity> victims = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), v.getFloat("radius", 14.0F), caster);
        String school = v.getString("school", "irons_spellbooks:evocation");
        float pull = v.getFloat("pullStrength", 1.1F);
        int stone = Math.max(1, v.getInt("stoneTicks", 50));
        for (LivingEntity e : victims) {
            SpellMakerUtil.applyDamage(level, caster, caster, e, v.getFloat("slamDamage", 3.0F), school, v);
            // Yank everyone toward the slam point.
            Vec3 inward = caster.m_20182_().m_82546_(e.m_20182_());
            Vec3 horiz = new Vec3(inward.f_82479_, 0, inward.f_82481_);
            // A target standing directly above or below the caster has no horizontal direction, so
            // it is not pulled, though it still takes the effect below.
            if (horiz.m_82556_() > 1.0E-4) {
                Vec3 dir = horiz.m_82541_();
                // The pull speed is pullStrength, capped at a quarter of m_82553_ of the
                // horizontal offset, so near targets get a gentler yank. An offset of 2 gives 0.5;
                // at 10 the default 1.1 applies. The upward 0.3 replaces any existing vertical
                // motion.
                Vec3 pullVel = dir.m_82490_(Math.min(pull, horiz.m_82553_() * 0.25));
                e.m_20334_(pullVel.f_82479_, 0.3, pullVel.f_82481_);
                e.f_19864_ = true;
            }
            // Petrify — heavy slowness while in stone.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, stone + 10, 3, false, true));
        }
        // A crack of stone snaps up from the ground.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), caster.m_20185_(), caster.m_20186_() + 0.2, caster.m_20189_(), 60, 3.0, 0.1, 3.0, 0.1);
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.anvil.land", 1.2F, 0.5F);
        // With no victims, the stone phase and shatter never start; only the slam particles and
        // sound remain.
        if (!victims.isEmpty()) stoneTick(level, caster, v, victims, 0, stone);
    }

    // While in stone form, a few cracks shear off — then the shatter.
    private void stoneTick(ServerLevel level, LivingEntity caster, ParamValues v, List<LivingEntity> victims, int age, int stone) {
        // The shared list is pruned in place on every tick, so shatter scores only targets still
        // passing m_6084_.
        victims.removeIf(e -> !e.m_6084_());
        // If the caster fails m_6084_ or every victim drops out, the chain ends and no shatter
        // happens.
        if (!caster.m_6084_() || victims.isEmpty()) return;
        if (age >= stone) {
            shatter(level, caster, v, victims);
            return;
        }
        if (age % 5 == 0) {
            for (LivingEntity e : victims) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                        e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(), 4, e.m_20205_() * 0.4, e.m_20206_() * 0.3, e.m_20205_() * 0.4, 0.0);
            }
        }
        DelayedTaskScheduler.schedule(() -> stoneTick(level, caster, v, victims, age + 1, stone), 1);
    }

    private void shatter(ServerLevel level, LivingEntity caster, ParamValues v, List<LivingEntity> victims) {
        // Clamped to at least 0.5 so the falloff ratio below never divides by zero.
        float radius = Math.max(0.5F, v.getFloat("shatterRadius", 6.0F));
        float perNeighbour = v.getFloat("shatterDamage", 10.0F);
        float base = v.getFloat("baseShatterDamage", 2.0F);
        String school = v.getString("school", "irons_spellbooks:evocation");
        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:crit"));
        for (LivingEntity e : victims) {
            // Each other survivor closer than radius adds perNeighbour, scaled linearly from full
            // at distance 0 to nothing at radius. With the defaults, neighbours at 3 and 8 blocks
            // give 2 + 10 × 0.5 = 7, and a lone survivor takes only the base 2. Distances are
            // measured now, after the slam has drawn targets toward one point.
            float total = base;
            for (LivingEntity o : victims) {
                if (e == o) continue;
                double d = e.m_20270_(o);
                if (d < radius) total += (float) (perNeighbour * (1.0 - d / radius));
            }
            e.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, e, total, school, v);
            if (particle != null) {
                SpellMakerUtil.sendParticleBurst(level, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), v, particle);
            }
            // Ends the stone-phase effect at the shatter instead of letting its extra 10 ticks run
            // out.
            e.m_21195_(MobEffects.f_19597_);
        }
        SpellMakerUtil.playSoundId(level, caster.m_20182_(), "minecraft:block.stone.break", 2.0F, 0.5F);
    }
}
