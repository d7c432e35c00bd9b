package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared pieces of the templates: lookups, damage, targeting, particles, and the params every template offers. */
public final class SpellMakerUtil {
    private SpellMakerUtil() {
    }

    // ---- registry lookups ----

    /** Plays a sound by id at a position; an id that is blank or not registered plays nothing. */
    public static void playSoundId(ServerLevel level, Vec3 pos, String soundId, float volume, float pitch) {
        ResourceLocation id = soundId == null ? null : ResourceLocation.m_135820_(soundId);
        SoundEvent sound = id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (sound != null) {
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.PLAYERS, volume, pitch);
        }
    }

    /** The particle for an id, or null when the id is missing or names a particle that needs options. */
    public static ParticleOptions resolveParticle(ResourceLocation id) {
        return id != null && ForgeRegistries.PARTICLE_TYPES.getValue(id) instanceof SimpleParticleType simple ? simple : null;
    }

    /** The item for an id, or null when the id is missing or not registered. */
    public static Item resolveItem(ResourceLocation id) {
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    // ---- damage ----

    /**
     * Deals damage of the school's damage type (plain magic when the school is unknown) from
     * {@code attacker}, through {@code direct}, to the target. When the values turn damageOverTime
     * on, the same hit repeats every dotTickInterval ticks for dotDurationTicks while the target lives.
     */
    public static void applyDamage(ServerLevel level, Entity direct, LivingEntity attacker, LivingEntity target,
                                   float amount, String school, ParamValues v) {
        SchoolType schoolType = SchoolRegistry.getSchool(school == null ? null : ResourceLocation.m_135820_(school));
        DamageSource source = schoolType == null ? level.m_269111_().m_269104_(direct, attacker)
                : level.m_269111_().m_268998_(schoolType.getDamageType(), direct, attacker);
        target.m_6469_(source, amount);
        if (!v.getBoolean("damageOverTime", false)) return;
        int duration = v.getInt("dotDurationTicks", 60);
        int interval = Math.max(1, v.getInt("dotTickInterval", 10));
        for (int t = interval; t <= duration; t += interval) {
            DelayedTaskScheduler.schedule(() -> {
                if (!target.m_6084_()) return;
                target.f_19802_ = 0;
                target.m_6469_(source, amount);
            }, t);
        }
    }

    /**
     * When the values name a registered Iron's Spells spell in spellId, casts that spell at
     * spellLevel instead of the template's own effect. The crafted spell has no design of its own,
     * so binding it binds nothing.
     * @return true when the bound spell was cast
     */
    public static boolean tryBoundSpellOverride(ServerLevel level, LivingEntity caster, ParamValues v) {
        String spellId = v.getString("spellId", "");
        if (spellId == null || spellId.isBlank()) return false;
        AbstractSpell spell = SpellRegistry.getSpell(spellId.trim());
        if (spell == null || spell == SpellRegistry.none() || spell instanceof CraftedSpell) return false;
        spell.onCast(level, Math.max(1, v.getInt("spellLevel", 1)), caster, CastSource.SCROLL,
                MagicData.getPlayerMagicData(caster));
        return true;
    }

    // ---- targeting ----

    /** Living entities, other than {@code exclude}, whose position lies within {@code radius} of the center. */
    public static List<LivingEntity> gatherInRadius(ServerLevel level, Vec3 center, double radius, LivingEntity exclude) {
        return level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                e -> e != exclude && e.m_6084_() && e.m_20182_().m_82554_(center) <= radius);
    }

    /** Living entities, other than {@code exclude}, whose body comes within {@code thickness} of the segment. */
    public static List<LivingEntity> gatherAlongLine(ServerLevel level, Vec3 from, Vec3 to, LivingEntity exclude, double thickness) {
        Vec3 seg = to.m_82546_(from);
        double lenSqr = seg.m_82556_();
        return level.m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(thickness + 2.0), e -> {
            if (e == exclude || !e.m_6084_()) return false;
            Vec3 body = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0);
            double t = lenSqr == 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0, body.m_82546_(from).m_82526_(seg) / lenSqr));
            Vec3 closest = from.m_82549_(seg.m_82490_(t));
            return body.m_82554_(closest) <= thickness + Math.max(e.m_20205_(), e.m_20206_()) * 0.5;
        });
    }

    /** The closest living entity within the radius, or null. */
    public static LivingEntity findNearestLiving(ServerLevel level, Vec3 center, double radius, LivingEntity exclude) {
        return gatherInRadius(level, center, radius, exclude).stream()
                .min(Comparator.comparingDouble(e -> e.m_20182_().m_82554_(center))).orElse(null);
    }

    /**
     * What the caster looks at within range: the first living entity on the line of sight, else
     * the block it hits, else the point at full range.
     */
    public static Vec3 getTargetedPoint(ServerLevel level, LivingEntity caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(range));
        HitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (hit.m_6662_() != HitResult.Type.MISS) end = hit.m_82450_();
        return gatherAlongLine(level, eye, end, caster, 0.3).stream()
                .min(Comparator.comparingDouble(e -> e.m_20182_().m_82554_(eye)))
                .map(Entity::m_20182_).orElse(end);
    }

    /**
     * The point moved onto the ground below or just above it: the top of the first block with a
     * collision shape, scanning from 3 blocks above down to 16 below; the caster's height when
     * there is none.
     */
    public static Vec3 groundSnap(ServerLevel level, LivingEntity caster, Vec3 point) {
        BlockPos start = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
        for (int dy = 3; dy >= -16; dy--) {
            BlockPos pos = start.m_6630_(dy);
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return new Vec3(point.f_82479_, pos.m_123342_() + 1.0, point.f_82481_);
            }
        }
        return new Vec3(point.f_82479_, caster.m_20186_(), point.f_82481_);
    }

    // ---- particles and blocks ----

    /**
     * A burst of the primary particle (particleCount, particleSpread, particleSpeed), then one of
     * every extra particle slot the values hold (extraParticleCount, particle2 ...).
     */
    public static void sendParticleBurst(ServerLevel level, double x, double y, double z, ParamValues v, ParticleOptions particle) {
        burst(level, x, y, z, v, "particle", particle);
        int extra = v.getInt("extraParticleCount", 0);
        for (int slot = 2; slot <= 1 + extra; slot++) {
            ParticleOptions slotParticle = resolveParticle(v.getResourceLocation("particle" + slot, "minecraft:crit"));
            if (slotParticle != null) burst(level, x, y, z, v, "particle" + slot, slotParticle);
        }
    }

    private static void burst(ServerLevel level, double x, double y, double z, ParamValues v, String prefix, ParticleOptions particle) {
        double spread = v.getFloat(prefix + "Spread", 0.3F);
        level.m_8767_(particle, x, y, z, Math.max(0, v.getInt(prefix + "Count", 8)), spread, spread, spread,
                v.getFloat(prefix + "Speed", 0.02F));
    }

    /** One particle at each of {@code points} evenly spaced points of a flat circle. */
    public static void spawnParticleRing(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int points) {
        if (particle == null) return;
        for (int i = 0; i < points; i++) {
            double angle = 2.0 * Math.PI * i / points;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** One particle at each of {@code points} + 1 evenly spaced points from {@code from} to {@code to}. */
    public static void spawnParticleLine(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to, int points) {
        if (particle == null) return;
        int steps = Math.max(1, points);
        Vec3 step = to.m_82546_(from).m_82490_(1.0 / steps);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(step.m_82490_(i));
            level.m_8767_(particle, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** A falling block that vanishes when it lands instead of placing itself or dropping an item. */
    public static FallingBlockEntity spawnDespawningFallingBlock(ServerLevel level, BlockPos pos, BlockState state,
                                                                 float hurtPerBlock, int hurtMax) {
        FallingBlockEntity block = FallingBlockEntity.m_201971_(level, pos, state);
        block.f_31943_ = false;
        // The game keeps its cancel-drop flag to itself; it is set through the entity's saved data.
        CompoundTag data = block.m_20240_(new CompoundTag());
        data.m_128379_("CancelDrop", true);
        block.m_20258_(data);
        if (hurtPerBlock > 0.0F) block.m_149656_(hurtPerBlock, hurtMax);
        return block;
    }

    // ---- params every template offers ----

    public static List<ParamDef> dotParams(boolean defaultOn) {
        return List.of(
                ParamDef.boolParam("damageOverTime", defaultOn, "Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)"));
    }

    /**
     * Slot 1 holds the settings of the template's own "particle"; slot 2 and up also hold the
     * particle itself, under "particle2", "particle3", ...
     */
    public static List<ParamDef> particleSlotParams(int slot, String defaultParticle) {
        String key = slot <= 1 ? "particle" : "particle" + slot;
        String label = slot <= 1 ? "Particle" : "Particle " + slot;
        List<ParamDef> params = new ArrayList<>();
        if (slot > 1) params.add(ParamDef.particleParam(key, defaultParticle, label));
        params.add(ParamDef.intParam(key + "Count", 8, label + " Count"));
        params.add(ParamDef.floatParam(key + "Spread", 0.3F, label + " Spread"));
        params.add(ParamDef.floatParam(key + "Speed", 0.02F, label + " Speed"));
        return params;
    }

    public static List<ParamDef> spellOnlyParams() {
        return List.of(
                ParamDef.spellIdParam("spellId", "", "Bound Spell (optional)"),
                ParamDef.intParam("spellLevel", 1, "Bound Spell Level"));
    }

    public static List<ParamDef> stepSlotParams(int slot, float defaultAngle, float defaultDistance) {
        return List.of(
                ParamDef.floatParam("step" + slot + "Angle", defaultAngle, "Step " + slot + " Angle"),
                ParamDef.floatParam("step" + slot + "Distance", defaultDistance, "Step " + slot + " Distance"));
    }

    public static List<ParamDef> outcomeSlotParams(int slot, String defaultEffect) {
        return List.of(new ParamDef("outcome" + slot + "Effect", ParamType.MOB_EFFECT, defaultEffect, "Outcome " + slot + " Effect"));
    }

    public static List<ParamDef> onHitEffectSlotParams(int slot) {
        return List.of(new ParamDef("onHitEffect" + slot, ParamType.MOB_EFFECT, "minecraft:slowness", "On-Hit Effect " + slot));
    }
}
