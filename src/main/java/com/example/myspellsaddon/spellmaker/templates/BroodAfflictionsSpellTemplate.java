/*
 * Casts a cone-shaped breath from the caster that damages every gathered entity whose direction
 * lies inside the cone and gives it one of five afflictions. Each target carries a five-bit mask
 * in its persistent data, one bit per affliction already applied, plus an expiry tick that every
 * hit pushes forward. cast finds the targets and calls afflict for each one. afflict reads the
 * mask, picks and applies an affliction, and sets its bit. When all five bits are set it deals the
 * burst damage, clears the mask and writes the mask back. NAMES and COLORS share indices with the
 * cases in applyAffliction.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A dragon's-breath cone afflicts what it scorches with one of the five
 * broods' afflictions; weaving all five onto the same target detonates a
 * Brood Power burst of damage and clears the slate, ready to be built again.
 *
 * <p>Affliction state is tracked per target in its persistent NBT as a five-bit
 * mask plus an expiry time (the mask lapses if not rebuilt in time).</p>
 */
public class BroodAfflictionsSpellTemplate implements SpellMakerTemplate {

    private static final String DATA_KEY = "myspellsaddon:broodAfflictions";
    /**
     * Mask with all five affliction bits set, bits 0 through 4, matching indices 0 through 4 of
     * NAMES.
     */
    private static final int ALL = 0b11111;
    private static final String[] NAMES = {"Blue", "Black", "Red", "Green", "Bronze"};
    /**
     * Indexed in parallel with NAMES, so index 2 is the red dust shown when affliction 2 is
     * chosen.
     */
    private static final DustParticleOptions[] COLORS = {
            new DustParticleOptions(new Vector3f(0.2f, 0.4f, 1.0f), 1.3f),
            new DustParticleOptions(new Vector3f(0.1f, 0.1f, 0.1f), 1.3f),
            new DustParticleOptions(new Vector3f(1.0f, 0.1f, 0.1f), 1.3f),
            new DustParticleOptions(new Vector3f(0.2f, 0.9f, 0.2f), 1.3f),
            new DustParticleOptions(new Vector3f(0.8f, 0.55f, 0.2f), 1.3f)
    };

    @Override public String id() { return "brood_afflictions"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }
    @Override public String displayName() { return "Brood Afflictions"; }

    @Override
    public List<ParamDef> params() {
        // A mutable copy, so the shared helper parameter lists can be appended after the
        // template's own parameters.
        List<ParamDef> list = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:dragon_breath", "Breath Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:eldritch", "School"),
                ParamDef.floatParam("coneRange", 8.0F, "Breath Cone Range"),
                ParamDef.floatParam("coneAngleDegrees", 70.0F, "Breath Cone Width (degrees)"),
                ParamDef.floatParam("breathDamage", 4.0F, "Breath Damage"),
                ParamDef.intParam("afflictionDurationTicks", 300, "Affliction Duration (ticks)"),
                ParamDef.boolParam("favorNewAfflictions", true, "Prefer Afflictions the Target Doesn't Have Yet"),
                ParamDef.floatParam("broodPowerDamage", 24.0F, "Brood Power Burst Damage (all five)")));
        list.addAll(SpellMakerUtil.dotParams(false));
        list.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:dragon_breath"));
        list.addAll(SpellMakerUtil.spellOnlyParams());
        return list;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        // When the helper reports that it handled the cast, none of this template's breath logic
        // runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) {
            return;
        }
        float range = v.getFloat("coneRange", 8.0F);
        // Cosine of half the cone width, compared against dot products below. The default 70
        // degrees gives cos(35°) ≈ 0.819.
        double cosHalf = Math.cos(Math.toRadians(v.getFloat("coneAngleDegrees", 70.0F) / 2.0));
        Vec3 origin = caster.m_146892_();
        Vec3 aim = caster.m_20154_().m_82541_();
        String school = v.getString("school", "irons_spellbooks:eldritch");

        // The gather is centred on the caster with the cone range as its radius. The angle test
        // below narrows that set down to the cone.
        for (LivingEntity t : SpellMakerUtil.gatherInRadius(level, caster.m_20182_(), range, caster)) {
            Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0).m_82546_(origin);
            // Skips targets whose mid-height point sits almost on the origin, where normalizing
            // the direction would be meaningless. It also skips targets whose unit direction makes
            // a dot product with the aim below cosHalf, meaning they fall outside the cone.
            if (to.m_82556_() < 0.0001 || aim.m_82526_(to.m_82541_()) < cosHalf) {
                continue;
            }
            SpellMakerUtil.applyDamage(level, caster, caster, t, v.getFloat("breathDamage", 4.0F), school, v);
            afflict(level, caster, v, t);
        }

        ParticleOptions p = SpellMakerUtil.resolveParticle(v.getResourceLocation("particle", "minecraft:dragon_breath"));
        if (p != null) {
            for (int i = 1; i <= 8; i++) {
                Vec3 at = origin.m_82549_(aim.m_82490_(range * i / 8.0));
                // Widens the particle puffs along the aim so they trace the cone. For a range of 8
                // at 70 degrees, step 1 gives 0.2 + 1·tan(35°)·0.5 ≈ 0.55 and step 8 gives 0.2 +
                // 8·0.70·0.5 ≈ 3.0.
                double spread = 0.2 + (range * i / 8.0) * Math.tan(Math.acos(cosHalf)) * 0.5;
                level.m_8767_(p, at.f_82479_, at.f_82480_, at.f_82481_, 6, spread, spread * 0.5, spread, 0.01);
            }
        }
        SpellMakerUtil.playSoundId(level, origin, "minecraft:entity.ender_dragon.shoot", 1.2F, 0.8F);
    }

    private void afflict(ServerLevel level, LivingEntity caster, ParamValues v, LivingEntity target) {
        CompoundTag tag = target.getPersistentData().m_128469_(DATA_KEY);
        long now = level.m_46467_();
        // An expired record counts as an empty mask. Because every hit rewrites expires to now +
        // duration, the mask only lapses after a full duration with no hits.
        int mask = tag.m_128454_("expires") > now ? tag.m_128451_("mask") : 0;
        // Clamped to at least 1 tick, so a zero or negative setting still applies the effects and
        // still moves the expiry forward.
        int duration = Math.max(1, v.getInt("afflictionDurationTicks", 300));

        // Pick which of the five afflictions to apply this hit.
        int chosen;
        // Compares against ALL so that the missing list can never be empty when passed to the
        // random pick below.
        if (v.getBoolean("favorNewAfflictions", true) && mask != ALL) {
            List<Integer> missing = new ArrayList<>();
            for (int i = 0; i < NAMES.length; i++) {
                if ((mask & (1 << i)) == 0) {
                    missing.add(i);
                }
            }
            // Uniform pick among the bits still clear. For example, mask 0b01011 (Blue, Black and
            // Green set) leaves indices 2 and 4, so Red or Bronze.
            chosen = missing.get(level.f_46441_.m_188503_(missing.size()));
        } else {
            // Any of the five, repeats included. Completing the set can therefore take more than
            // five hits.
            chosen = level.f_46441_.m_188503_(NAMES.length);
        }

        applyAffliction(target, chosen, duration);
        // Setting a bit that is already set changes nothing, so a repeated affliction refreshes
        // the effect without moving the mask toward ALL.
        mask |= 1 << chosen;
        level.m_8767_(COLORS[chosen], target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                target.m_20189_(), 12, target.m_20205_() * 0.4, target.m_20206_() * 0.3, target.m_20205_() * 0.4, 0.0);

        if (mask == ALL) {
            // Weaving all five detonates Brood Power and clears the afflictions.
            target.f_19802_ = 0; // let the burst land despite the i-frame window
            // The burst uses the same school parameter as the breath damage.
            SpellMakerUtil.applyDamage(level, caster, caster, target, v.getFloat("broodPowerDamage", 24.0F),
                    v.getString("school", "irons_spellbooks:eldritch"), v);
            for (DustParticleOptions dust : COLORS) {
                level.m_8767_(dust, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(),
                        10, 0.5, 0.6, 0.5, 0.0);
            }
            level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 1.0,
                    target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            SpellMakerUtil.playSoundId(level, target.m_20182_(), "minecraft:entity.ender_dragon.growl", 1.0F, 1.4F);
            // Cleared before the write below, so the next hit starts a fresh set of five.
            mask = 0;
        }

        tag.m_128405_("mask", mask);
        tag.m_128356_("expires", now + duration);
        // Stores the compound back under DATA_KEY, so the update is kept even when the target had
        // no record before.
        target.getPersistentData().m_128365_(DATA_KEY, tag);
    }

    /** Apply the chosen brood's mechanical affliction. */
    private static void applyAffliction(LivingEntity target, int which, int duration) {
        // Kept separate from duration so that only the Bronze case shortens the effect.
        int dur = duration;
        MobEffect effect;
        int amp;
        switch (which) {
            case 0 -> { effect = MobEffects.f_19597_; amp = 1; }                 // Blue
            case 1 -> { effect = MobEffects.f_19613_; amp = 1; }                 // Black
            case 2 -> { effect = MobEffects.f_19615_; amp = 0; }                 // Red
            case 3 -> { effect = MobEffects.f_19614_; amp = 0; }                 // Green
            default -> {                                                         // Bronze: short, much stronger
                effect = MobEffects.f_19597_; amp = 9;
                // Bronze is capped at 40 ticks. The default of 300 becomes 40, while a setting of
                // 20 stays 20. Its amplifier-4 companion effect uses the same capped length.
                dur = Math.min(duration, 40);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, 4, false, true));
            }
        }
        target.m_7292_(new MobEffectInstance(effect, dur, amp, false, true));
    }
}
