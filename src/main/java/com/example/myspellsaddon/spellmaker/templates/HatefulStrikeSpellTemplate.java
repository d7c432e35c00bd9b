/*
 * Queues a fixed number of strikes up front through DelayedTaskScheduler. Each strike
 * independently re-gathers entities around the caster's current position and hits the one with the
 * largest m_21223_ value. The strikes share nothing but the parameters in v, so the target can
 * change from one strike to the next.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Hateful Strike: a flurry of strikes that always lands on whoever in melee range has the most HP, with bonus damage scaling with the target's current health. */
public class HatefulStrikeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "hateful_strike"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Hateful Strike"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> p = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:damage_indicator", "Strike Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:evocation", "School"),
                ParamDef.floatParam("meleeRange", 5.0F, "Strike Range Around the Caster"),
                ParamDef.intParam("strikes", 4, "Strikes"),
                ParamDef.intParam("strikeIntervalTicks", 10, "Ticks Between Strikes"),
                ParamDef.floatParam("damage", 10.0F, "Damage Per Strike"),
                ParamDef.floatParam("bonusPercentOfTargetHealth", 5.0F, "Bonus Damage (% of the target's current health)")));
        p.addAll(SpellMakerUtil.dotParams(false));
        p.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:damage_indicator"));
        p.addAll(SpellMakerUtil.spellOnlyParams());
        return p;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When tryBoundSpellOverride returns true, no strikes are queued.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;
        int strikes = Math.max(1, v.getInt("strikes", 4));
        int interval = Math.max(1, v.getInt("strikeIntervalTicks", 10));
        // All strikes are queued now, at delays of 0, interval, 2 × interval and so on. With the
        // defaults they land at ticks 0, 10, 20 and 30.
        for (int i = 0; i < strikes; i++) {
            DelayedTaskScheduler.schedule(() -> strike(level, caster, v), i * interval);
        }
    }

    private void strike(ServerLevel level, LivingEntity caster, ParamValues v) {
        // Each strike checks the caster on its own. A failed check skips only that strike, and
        // later queued strikes still run and check again.
        if (!caster.m_6084_()) return;
        List<LivingEntity> inRange = SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), v.getFloat("meleeRange", 5.0F), caster);
        LivingEntity hateful = null;
        for (LivingEntity e : inRange) {
            // The strict comparison keeps the earlier entity on a tie, so gather order decides
            // between equal values.
            if (hateful == null || e.m_21223_() > hateful.m_21223_()) hateful = e;
        }
        // With no one in range, this strike does nothing: no damage, particles or sound.
        if (hateful == null) return;
        // The bonus uses the value before this hit. A target at 40 with the default 5% takes 10 +
        // 2 = 12.
        float dmg = v.getFloat("damage", 10.0F) + hateful.m_21223_() * v.getFloat("bonusPercentOfTargetHealth", 5.0F) / 100.0F;
        hateful.f_19802_ = 0;
        SpellMakerUtil.applyDamage(level, caster, caster, hateful, dmg, v.getString("school", "irons_spellbooks:evocation"), v);
        // The burst and sound are placed at 0.6 of the target's height above its position.
        Vec3 chest = hateful.m_20182_().m_82520_(0.0, hateful.m_20206_() * 0.6, 0.0);
        ParticleOptions particle = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:damage_indicator"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, chest.f_82479_, chest.f_82480_, chest.f_82481_, v, particle);
        }
        SpellMakerUtil.playSoundId(level, chest, "minecraft:entity.player.attack.strong", 1.2F, 0.6F);
    }
}
