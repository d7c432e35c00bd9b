/*
 * Spawns one or more copies of a chosen entity ahead of the caster and turns each mob among them
 * into an owned, time-limited ally. cast resolves the entity type, scatters each copy around one
 * anchor point, can force a variant, and hands every mob to applyAiConfig before adding it to the
 * level. spawnAlly does the same setup for a single entity at a given spot, using a fixed set of
 * AI settings built as strings. applyAiConfig tags the mob with the caster's UUID, replaces its
 * targeting goals, and adds despawn, fire resistance, attack and aggro goals chosen by the values.
 * Both spawn paths wrap the add call in SummonSpawnProtection begin/end.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.SummonAggroNearbyGoal;
import com.example.myspellsaddon.entity.ai.SummonAvengeOwnerAttackGoal;
import com.example.myspellsaddon.entity.ai.SummonDefendOwnerGoal;
import com.example.myspellsaddon.entity.ai.SummonDespawnGoal;
import com.example.myspellsaddon.entity.ai.SummonMeleeAttackGoal;
import com.example.myspellsaddon.entity.ai.SummonRangedCastGoal;
import com.example.myspellsaddon.entity.ai.SummonSpawnProtection;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class SummonSpellTemplate implements SpellMakerTemplate {
    /**
     * Persistent-data key that applyAiConfig writes on every mob it configures, holding the
     * caster's UUID.
     */
    public static final String SUMMON_OWNER_KEY = "myspellsaddon:summonOwner";

    @Override
    public String id() {
        return "summon";
    }

    @Override
    public TemplateCategory category() {
        return TemplateCategory.SUMMON;
    }

    @Override
    public String displayName() {
        return "Summon";
    }

    @Override
    public List<ParamDef> params() {
        // Lists every value the template exposes, with defaults that match the fallbacks passed to
        // each getter, e.g. summonCount 1 and durationMinutes 1. In this file, only school and the
        // three damage-over-time entries are read from the cast-related group, for the melee goal.
        // The rest reach SummonRangedCastGoal inside the whole values object.
        return List.of(
                new ParamDef("entityVisual", ParamType.ENTITY, "minecraft:pig", "Entity"),
                ParamDef.intParam("summonCount", 1, "Count"),
                ParamDef.floatParam("spawnDistance", 3.0F, "Spawn Distance"),
                ParamDef.intParam("variant", -1, "Variant (-1 = random)"),
                ParamDef.intParam("durationMinutes", 1, "Duration (minutes)"),
                ParamDef.intParam("durationSeconds", 0, "Duration (seconds)"),
                ParamDef.boolParam("aggroMobs", true, "Aggro Nearby Mobs"),
                ParamDef.boolParam("aggroOnOwnerAttack", true, "Aggro When Owner Attacks"),
                ParamDef.boolParam("aggroOnOwnerAttacked", true, "Aggro When Owner Attacked"),
                ParamDef.boolParam("fakeMelee", true, "Enable Melee Attack"),
                ParamDef.floatParam("meleeDamage", 4.0F, "Melee Damage"),
                ParamDef.floatParam("meleeRange", 2.0F, "Melee Range"),
                ParamDef.intParam("meleeCooldownTicks", 20, "Melee Cooldown (ticks)"),
                ParamDef.boolParam("rangedCast", false, "Enable Ranged Cast"),
                ParamDef.floatParam("castRange", 12.0F, "Cast Range"),
                ParamDef.intParam("castCooldownTicks", 40, "Cast Cooldown (ticks)"),
                ParamDef.spellIdParam("spellId", "", "Bound Spell (optional)"),
                ParamDef.intParam("spellLevel", 1, "Bound Spell Level"),
                ParamDef.itemParam("mainVisual", "minecraft:snowball", "Cast Visual Item"),
                ParamDef.particleParam("particle", "minecraft:crit", "Cast Particle"),
                ParamDef.floatParam("damage", 6.0F, "Cast Damage"),
                ParamDef.floatParam("radius", 2.0F, "Cast Radius"),
                ParamDef.schoolParam("school", "irons_spellbooks:fire", "Cast School"),
                ParamDef.boolParam("damageOverTime", false, "Cast Damage Over Time"),
                ParamDef.intParam("dotDurationTicks", 60, "DoT Duration (ticks)"),
                ParamDef.intParam("dotTickInterval", 10, "DoT Tick Interval (ticks)")
        );
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        ResourceLocation entityId = values.getResourceLocation("entityVisual", "minecraft:pig");
        EntityType<?> entityType = entityId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        // An unknown or missing entity id ends the cast before anything spawns.
        if (entityType == null) return;

        // Counts below 1 are raised to 1, and there is no upper cap here.
        int count = Math.max(1, values.getInt("summonCount", 1));
        float distance = values.getFloat("spawnDistance", 3.0F);
        Vec3 look = caster.m_20154_();
        // Shared anchor for every copy: the caster's position moved `distance` along the look
        // vector.
        Vec3 basePos = caster.m_20182_().m_82549_(look.m_82490_(distance));

        for (int i = 0; i < count; i++) {
            Entity entity = entityType.m_20615_(level);
            // A type that cannot create an instance is skipped without stopping the loop.
            if (entity == null) continue;
            // Random scatter whose width grows with the count: for 4 summons the factor is 1.0 + 4
            // * 0.3 = 2.2, so copies land further apart than for 1 (factor 1.3).
            double offsetX = (level.f_46441_.m_188500_() - 0.5) * (1.0 + count * 0.3);
            double offsetZ = (level.f_46441_.m_188500_() - 0.5) * (1.0 + count * 0.3);
            // Every copy keeps basePos's height and faces the caster's yaw, with pitch 0.
            entity.m_7678_(basePos.f_82479_ + offsetX, basePos.f_82480_, basePos.f_82481_ + offsetZ, caster.m_146908_(), 0.0F);
            if (entity instanceof Mob mob) {
                // Spawn initialisation runs before any variant is forced, so a forced value
                // overwrites whatever initialisation picked.
                mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
                int variant = values.getInt("variant", -1);
                // The variant is forced by round-tripping the mob's saved data: write it to a tag,
                // set the Variant int, and load it back. Any negative value keeps the initialised
                // variant.
                if (variant >= 0) {
                    CompoundTag tag = mob.m_20240_(new CompoundTag());
                    tag.m_128405_("Variant", variant);
                    mob.m_20258_(tag);
                }
                // Only Mob instances get an owner, a lifetime and AI setup; other entities are
                // just placed and added.
                applyAiConfig(mob, caster, values);
            }
            // Protection brackets only the add call, and the finally block ends it even if adding
            // throws, so begin and end stay paired.
            SummonSpawnProtection.beginProtectedSpawn();
            try {
                level.m_7967_(entity);
            } finally {
                SummonSpawnProtection.endProtectedSpawn();
            }
        }
    }

    /**
     * Spawns a single ally of the given entity at {@code pos}, owned by {@code caster}, that
     * lasts {@code durationSeconds}. Returns the spawned entity, or null if {@code entityId}
     * doesn't resolve to an entity type that can be created.
     */
    static Entity spawnAlly(ServerLevel level, LivingEntity caster, ResourceLocation entityId,
                            Vec3 pos, int durationSeconds, float meleeDamage, String school) {
        EntityType<?> type = entityId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        // Returns null for an unresolved id, and the next check does the same for a type that
        // cannot create an instance.
        if (type == null) return null;
        Entity entity = type.m_20615_(level);
        if (entity == null) return null;
        // Unlike cast, the ally lands exactly on pos with a random yaw and no scatter.
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            // Settings pass through a ParamValues built from string values; keys left out, such as
            // damageOverTime, fall back to the getters' defaults in applyAiConfig.
            Map<String, String> ai = new HashMap<>();
            // Set to 0 explicitly because the getter's default of 1 would add a minute to the
            // lifetime.
            ai.put("durationMinutes", "0");
            // Floored at one second so the ally always gets a despawn goal: durationSeconds 0
            // becomes 20 ticks.
            ai.put("durationSeconds", String.valueOf(Math.max(1, durationSeconds)));
            ai.put("fakeMelee", "true");
            ai.put("meleeDamage", String.valueOf(meleeDamage));
            ai.put("meleeRange", "2.5");
            ai.put("meleeCooldownTicks", "20");
            ai.put("rangedCast", "false");
            ai.put("aggroMobs", "true");
            ai.put("aggroOnOwnerAttack", "true");
            ai.put("aggroOnOwnerAttacked", "true");
            // school reaches the melee goal; ranged casting is off, so no cast values are
            // supplied.
            ai.put("school", school);
            applyAiConfig(mob, caster, new ParamValues(ai));
        }
        SummonSpawnProtection.beginProtectedSpawn();
        try {
            level.m_7967_(entity);
        } finally {
            SummonSpawnProtection.endProtectedSpawn();
        }
        // The entity is returned even when it is not a Mob, in which case it carries no owner tag
        // and no lifetime.
        return entity;
    }

    /**
     * Meant for a mob not yet added to the level; it reads the caster's UUID and builds each goal
     * from the values once.
     */
    static void applyAiConfig(Mob mob, LivingEntity caster, ParamValues values) {
        mob.getPersistentData().m_128362_(SUMMON_OWNER_KEY, caster.m_20148_());
        // Removes every goal from the selector that later receives the three aggro goals, so only
        // those choose targets. The selector that takes the despawn and attack goals is not
        // cleared.
        mob.f_21346_.m_262460_(goal -> true);

        // Minutes and seconds are each floored at 0 and summed in ticks: 1 minute 30 seconds gives
        // (60 + 30) * 20 = 1800. Zero for both gives 0, which means no despawn goal.
        int durationTicks = (Math.max(0, values.getInt("durationMinutes", 1)) * 60
                + Math.max(0, values.getInt("durationSeconds", 0))) * 20;
        if (durationTicks > 0) {
            // Priority 0 so the despawn goal runs ahead of the other goals.
            mob.f_21345_.m_25352_(0, new SummonDespawnGoal(mob, durationTicks));
        }
        // Fire resistance keeps summons from burning in daylight; it lasts about as long as the
        // summon itself, or effectively forever when there is no duration.
        int fireResistDuration = durationTicks > 0 ? durationTicks + 20 : 1_000_000;
        // The three boolean flags are all false; for a 1800-tick summon the effect lasts 1820
        // ticks.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, fireResistDuration, 0, false, false, false));

        // Melee needs a PathfinderMob; other mobs skip it silently even when fakeMelee is true.
        if (values.getBoolean("fakeMelee", true) && mob instanceof PathfinderMob pathfinder) {
            float meleeDamage = values.getFloat("meleeDamage", 4.0F);
            float meleeRange = values.getFloat("meleeRange", 2.0F);
            // Cooldowns are floored at 1 tick, while damage, range and the damage-over-time values
            // pass unclamped.
            int meleeCooldownTicks = Math.max(1, values.getInt("meleeCooldownTicks", 20));
            String school = values.getString("school", "irons_spellbooks:fire");
            boolean damageOverTime = values.getBoolean("damageOverTime", false);
            int dotDurationTicks = values.getInt("dotDurationTicks", 60);
            int dotTickInterval = values.getInt("dotTickInterval", 10);
            mob.f_21345_.m_25352_(2, new SummonMeleeAttackGoal(pathfinder, caster, meleeDamage, school,
                    damageOverTime, dotDurationTicks, dotTickInterval, meleeRange, meleeCooldownTicks, 1.0D));
        }

        if (values.getBoolean("rangedCast", false)) {
            float castRange = values.getFloat("castRange", 12.0F);
            int castCooldownTicks = Math.max(1, values.getInt("castCooldownTicks", 40));
            // Ranged cast sits at priority 1, ahead of melee at 2, and receives the whole values
            // object rather than single settings.
            mob.f_21345_.m_25352_(1, new SummonRangedCastGoal(mob, values, castRange, castCooldownTicks));
        }

        // Each aggro goal is toggled on its own, defaults to on, and goes to the cleared selector
        // at the same priority 1.
        if (values.getBoolean("aggroMobs", true)) {
            mob.f_21346_.m_25352_(1, new SummonAggroNearbyGoal(mob, 16.0D, caster.m_20148_()));
        }
        if (values.getBoolean("aggroOnOwnerAttack", true)) {
            mob.f_21346_.m_25352_(1, new SummonAvengeOwnerAttackGoal(mob, caster));
        }
        if (values.getBoolean("aggroOnOwnerAttacked", true)) {
            mob.f_21346_.m_25352_(1, new SummonDefendOwnerGoal(mob, caster));
        }
    }
}
