/*
 * Picks a random sequence of tiles on a square grid around a ground-snapped target point, then
 * marks each tile in turn with particles and a chime that rises in pitch. After a pause it damages
 * anyone standing on the same tiles, in the same order. cast reads and clamps the values declared
 * by params, builds the tile list, and schedules two delayed tasks per tile through
 * DelayedTaskScheduler. highlight and explode later run on the tile centres captured at cast time.
 * Both return early once the caster fails its m_6084_ check, so any remaining steps do nothing.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Memory grid mechanic. The ground becomes a gridSize×gridSize tile grid.
 * A random sequence of tiles is revealed one at a time — each tile gives a
 * chime whose pitch climbs with the step, telling you where the floor
 * will explode next. Once the grid has been shown the whole sequence replays in
 * the SAME order, this time as a chain of exploding tiles. Watch the
 * first run to learn the pattern, then dodge it in the second run.
 */
public class MavensMemoryGameSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "mavens_memory_game"; }
    @Override public String displayName() { return "Maven's Memory Game"; }
    @Override public TemplateCategory category() { return TemplateCategory.BOSS; }

    @Override
    public List<ParamDef> params() {
        // The list is wrapped in an ArrayList because List.of is immutable and the shared groups
        // are appended below; the defaults here match the fallbacks cast passes to each getter.
        List<ParamDef> params = new ArrayList<>(List.of(
                ParamDef.particleParam("particle", "minecraft:dragon_breath", "Explosion Particle"),
                ParamDef.particleParam("highlightParticle", "minecraft:end_rod", "Memory Highlight Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:ender", "School"),
                ParamDef.floatParam("range", 14.0f, "Max Placement Range"),
                ParamDef.intParam("gridSize", 4, "Grid Size in Tiles (2-8)"),
                ParamDef.floatParam("tileSize", 3.0f, "Tile Size (blocks)"),
                ParamDef.intParam("sequenceLength", 6, "Tiles in the Sequence"),
                ParamDef.intParam("showIntervalTicks", 12, "Ticks Between Tiles While Showing"),
                ParamDef.intParam("pauseTicks", 20, "Pause Between Showing and Replaying"),
                ParamDef.intParam("replayIntervalTicks", 6, "Ticks Between Explosions While Replaying"),
                ParamDef.floatParam("damage", 12.0f, "Tile Explosion Damage")));
        params.addAll(SpellMakerUtil.dotParams(false));
        params.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:dragon_breath"));
        params.addAll(SpellMakerUtil.spellOnlyParams());
        return params;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // When the bound-spell override reports that it handled the cast, none of the grid logic
        // runs.
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, values)) return;

        Vec3 center = SpellMakerUtil.groundSnap(level, caster,
                SpellMakerUtil.getTargetedPoint(level, caster, values.getFloat("range", 14.0f)));
        // Clamps the inputs so gridSize 10 becomes 8 and 0 becomes 2, tiles are at least one block
        // wide, and the sequence has at least one step.
        int gridSize = Math.min(8, Math.max(2, values.getInt("gridSize", 4)));
        float tile = Math.max(1.0f, values.getFloat("tileSize", 3.0f));
        int length = Math.max(1, values.getInt("sequenceLength", 6));

        List<Vec3> sequence = new ArrayList<>();
        int last = -1;
        for (int i = 0; i < length; i++) {
            int pick;
            // Draws again while the pick equals the previous one, so no tile is used twice in a
            // row; with gridSize at least 2 there are at least 4 tiles, so a different draw always
            // exists, but a tile may recur later in the sequence.
            do {
                pick = level.f_46441_.m_188503_(gridSize * gridSize);
            } while (pick == last && gridSize * gridSize > 1);
            last = pick;
            // Index to column and row, centred on the target point. With gridSize 4 and tile 3, pick
            // 6 is column 2, row 1, so fx = (2 - 1.5) * 3 = 1.5 and fz = (1 - 1.5) * 3 = -1.5.
            double fx = (pick % gridSize - (gridSize - 1) / 2.0) * tile;
            double fz = (pick / gridSize - (gridSize - 1) / 2.0) * tile;
            // Each tile centre is snapped to the ground on its own, so tiles on uneven terrain get
            // their own heights.
            sequence.add(SpellMakerUtil.groundSnap(level, caster, center.m_82520_(fx, 0, fz)));
        }

        // Timing values are clamped to at least 1 tick between steps, and the pause is clamped to
        // at least 0.
        int show = Math.max(1, values.getInt("showIntervalTicks", 12));
        int pause = Math.max(0, values.getInt("pauseTicks", 20));
        int replay = Math.max(1, values.getInt("replayIntervalTicks", 6));

        // Highlights run at i * show, and explosions start once every highlight slot has passed
        // plus the pause; with the defaults (6 tiles, 12, 20, 6), chimes play at ticks 0 to 60 and
        // explosions at ticks 92, 98, up to 122.
        for (int i = 0; i < sequence.size(); i++) {
            Vec3 tileCenter = sequence.get(i);
            // The loop index is copied into an effectively final local so that the lambda can
            // capture it.
            int step = i;
            DelayedTaskScheduler.schedule(() ->
                    highlight(level, caster, values, tileCenter, tile, step, sequence.size()), i * show);
            DelayedTaskScheduler.schedule(() ->
                    explode(level, caster, values, tileCenter, tile), sequence.size() * show + pause + i * replay);
        }
    }

    /**
     * Pitch grows linearly with the step, so with 6 tiles step 0 plays at 0.7 and step 5 at 1.7;
     * Math.max keeps the division defined when the total is 0.
     */
    private void highlight(ServerLevel level, LivingEntity caster, ParamValues values,
                           Vec3 tileCenter, float tile, int step, int total) {
        if (!caster.m_6084_()) return;
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("highlightParticle", "minecraft:end_rod"));
        if (particle != null) {
            level.m_8767_(particle, tileCenter.f_82479_, tileCenter.f_82480_ + 0.2, tileCenter.f_82481_,
                    30, tile * 0.3, 0.05, tile * 0.3, 0.0);
        }
        SpellMakerUtil.playSoundId(level, tileCenter, "minecraft:block.note_block.chime", 1.2f, 0.7f + step * (1.2f / Math.max(1, total)));
    }

    private void explode(ServerLevel level, LivingEntity caster, ParamValues values,
                         Vec3 tileCenter, float tile) {
        if (!caster.m_6084_()) return;
        // The hit box covers the tile horizontally and runs from 0.5 below to 3.0 above its
        // centre, so a tile of 3 gives a 3 by 3.5 by 3 box.
        double half = tile / 2.0;
        AABB box = new AABB(tileCenter.f_82479_ - half, tileCenter.f_82480_ - 0.5, tileCenter.f_82481_ - half,
                tileCenter.f_82479_ + half, tileCenter.f_82480_ + 3.0, tileCenter.f_82481_ + half);
        float damage = values.getFloat("damage", 12.0f);
        String school = values.getString("school", "irons_spellbooks:ender");

        // Targets exclude the caster and any entity failing its m_6084_ check.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                e -> e != caster && e.m_6084_())) {
            target.f_19802_ = 0;
            SpellMakerUtil.applyDamage(level, caster, caster, target, damage, school, values);
        }

        level.m_8767_(ParticleTypes.f_123813_, tileCenter.f_82479_, tileCenter.f_82480_ + 0.5, tileCenter.f_82481_,
                2, tile * 0.25, 0.1, tile * 0.25, 0.0);
        // The configurable burst is skipped when the particle id does not resolve, but the fixed
        // particle above always plays.
        ParticleOptions particle = SpellMakerUtil.resolveParticle(values.getResourceLocation("particle", "minecraft:dragon_breath"));
        if (particle != null) {
            SpellMakerUtil.sendParticleBurst(level, tileCenter.f_82479_, tileCenter.f_82480_ + 0.3,
                    tileCenter.f_82481_, values, particle);
        }
        SpellMakerUtil.playSoundId(level, tileCenter, "minecraft:entity.generic.explode", 1.0f, 1.2f);
    }
}
