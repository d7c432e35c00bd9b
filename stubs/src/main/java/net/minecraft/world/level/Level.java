// Plain stand-in for Minecraft's Level: block states (air unless set, or below a flat ground), unloaded chunks,
// entities, sounds played, game time and a seedable random source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements BlockGetter {
    /** random */
    public final RandomSource f_46441_;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<List<Integer>> unloadedChunks = new HashSet<>();
    private int groundTop = Integer.MIN_VALUE;
    private BlockState groundState = Blocks.f_50016_.m_49966_();
    protected final List<Entity> entities = new ArrayList<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;

    protected Level(long seed) {
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    /** Stand-in helper: every position at or below topY that was never set holds state. */
    public void setFlatGround(int topY, BlockState state) {
        this.groundTop = topY;
        this.groundState = state;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return pos.m_123342_() <= groundTop ? groundState : Blocks.f_50016_.m_49966_();
    }

    /** getBlockEntity: the stand-in has none */
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return null;
    }

    /** setBlockAndUpdate: loads the chunk it writes to */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        unloadedChunks.remove(chunkOf(pos));
        blocks.put(pos, state);
        return true;
    }

    /** isLoaded: inside the world and its chunk not unloaded */
    public boolean m_46749_(BlockPos pos) {
        return m_46739_(pos) && !unloadedChunks.contains(chunkOf(pos));
    }

    /** isInWorldBounds: inside the build height */
    public boolean m_46739_(BlockPos pos) {
        return pos.m_123342_() >= -64 && pos.m_123342_() < 320;
    }

    /** Stand-in helper: unloads the chunk holding pos, as when players move away, until a write loads it again. */
    public void unloadChunk(BlockPos pos) {
        unloadedChunks.add(chunkOf(pos));
    }

    private static List<Integer> chunkOf(BlockPos pos) {
        return List.of(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** damageSources */
    public DamageSources m_269111_() {
        return damageSources;
    }

    /** getCurrentDifficultyAt */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance();
    }

    /** addFreshEntity: false when it is removed or already here */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        return entities.add(entity);
    }

    /** getEntitiesOfClass: entities of the class, not removed, whose box meets the area and that pass the filter */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(area) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        return m_6443_(type, area, e -> true);
    }

    /** getPlayerByUUID: the player here with that id, or null */
    public Player m_46003_(UUID id) {
        for (Entity e : entities) {
            if (e instanceof Player player && player.m_20148_().equals(id)) return player;
        }
        return null;
    }

    /** playSound: recorded for whoever reads playedSounds */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound.m_11660_(), source, x, y, z, volume, pitch));
    }

    /** Stand-in helper: every sound played so far, oldest first. */
    public List<PlayedSound> playedSounds() {
        return playedSounds;
    }

    /** clip: the first block with a collision shape on the way from start to end, else a miss at the end */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from;
        Vec3 d = context.to.m_82546_(from);
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] dir = {d.f_82479_, d.f_82480_, d.f_82481_};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(start[a]);
            step[a] = dir[a] > 0 ? 1 : dir[a] < 0 ? -1 : 0;
            delta[a] = dir[a] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dir[a]);
            next[a] = dir[a] > 0 ? (cell[a] + 1 - start[a]) / dir[a]
                    : dir[a] < 0 ? (cell[a] - start[a]) / dir[a] : Double.POSITIVE_INFINITY;
        }
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                return new BlockHitResult(from.m_82549_(d.m_82490_(t)), pos, false);
            }
            int a = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            t = next[a];
            cell[a] += step[a];
            next[a] += delta[a];
        }
        return new BlockHitResult(context.to, BlockPos.m_274561_(context.to.f_82479_, context.to.f_82480_, context.to.f_82481_), true);
    }

    public record PlayedSound(ResourceLocation sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }
}
