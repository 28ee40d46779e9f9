// Stand-in for the host (Minecraft/Forge), not the real game: a level of blocks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unwritten blocks are made up on read, air outside -64 to groundY and ground inside. Sounds,
 * entity events and explosions are only counted in recorded, not played or sent.
 */
public abstract class Level implements LevelAccessor, LevelHeightAccessor {
    public enum ExplosionInteraction { BLOCK, MOB }

    private static final FluidState EMPTY = new FluidState(true);
    private static final FluidState WATER = new FluidState(false);

    public final boolean f_46443_ = false; // server side only
    public final RandomSource f_46441_;
    // Recorded effects: "sound <id>", "particle <id>", "explosion <power>", "entity_event <n>" -> count.
    public final Map<String, Integer> recorded = new LinkedHashMap<>();
    protected final int groundY;
    protected long gameTime;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();

    protected Level(int groundY, long seed) {
        this.groundY = groundY;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    public abstract List<? extends Player> m_6907_();

    // Live entities, players included.
    public List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(m_6907_());
        for (Entity e : entities) {
            if (!e.m_213877_()) {
                all.add(e);
            }
        }
        return all;
    }

    protected void record(String key) {
        recorded.merge(key, 1, Integer::sum);
    }

    public long m_46467_() {
        return gameTime;
    }

    public int m_141937_() {
        return -64;
    }

    @Override
    public int m_151558_() {
        return 320;
    }

    /**
     * Every position counts as loaded here, unlike the game, where unloaded chunks report false.
     */
    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    // ---- blocks ----
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState set = blocks.get(pos.m_121878_());
        if (set != null) {
            return set;
        }
        int y = pos.m_123342_();
        if (y < m_141937_() || y >= groundY) {
            return Blocks.f_50016_.m_49966_();
        }
        return (y == groundY - 1 ? Blocks.f_50440_ : Blocks.f_50069_).m_49966_();
    }

    // Told of every block write, so a test can count what a worldgen pass writes.
    public Consumer<BlockPos> hostWriteWatcher;

    // A restarted server's level takes over the blocks and game time saved by the one before it.
    public void hostTakeBlocks(Level old) {
        gameTime = old.gameTime;
        blocks.putAll(old.blocks);
        blockEntities.putAll(old.blockEntities);
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (hostWriteWatcher != null) {
            hostWriteWatcher.accept(pos);
        }
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        long key = pos.m_121878_();
        blocks.put(key, state);
        // Flags are ignored, and only chests and spawners get a block entity, unlike the game.
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            if (state.m_60734_() instanceof ChestBlock) {
                blockEntities.put(key, new ChestBlockEntity());
            } else if (state.m_60713_(Blocks.f_50085_)) {
                blockEntities.put(key, new SpawnerBlockEntity());
            }
        }
        return true;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_121878_());
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60713_(Blocks.f_49990_) ? WATER : EMPTY;
    }

    // ---- entities ----
    @Override
    public boolean m_7967_(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    // Nearest non-spectator living player within distance.
    public Player m_45930_(Entity from, double distance) {
        Player best = null;
        // A negative distance here still limits the search, by its square; in the game it means no
        // limit.
        double bestSq = distance * distance;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || !p.m_6084_()) {
                continue;
            }
            double d = p.m_20182_().m_82557_(from.m_20182_());
            if (d <= bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    // No non-air, non-fluid block overlaps the box.
    public boolean m_45756_(Entity entity, AABB box) {
        // Any block but air or water counts as a full cube here, and entities are not checked,
        // unlike the game's collision shapes.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    if (blocksMovement(new BlockPos(x, y, z))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean blocksMovement(BlockPos pos) {
        BlockState s = m_8055_(pos);
        return !s.m_60795_() && !s.m_60713_(Blocks.f_49990_);
    }

    // Ray clip: first non-air, non-fluid block along the segment.
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from;
        Vec3 delta = ctx.to.m_82546_(from);
        double length = delta.m_82553_();
        // Samples the segment every 0.05 blocks instead of walking each block crossed, so a ray
        // can skip a block it only clips at a corner.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos prev = BlockPos.m_274446_(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(at);
            if (blocksMovement(pos)) {
                Direction face = Direction.m_122372_(prev.m_123341_() - pos.m_123341_(),
                        prev.m_123342_() - pos.m_123342_(), prev.m_123343_() - pos.m_123343_());
                return new BlockHitResult(at, face, pos, false);
            }
            prev = pos;
        }
        return BlockHitResult.m_82426_(ctx.to, Direction.m_122372_((float) -delta.f_82479_,
                (float) -delta.f_82480_, (float) -delta.f_82481_), BlockPos.m_274446_(ctx.to));
    }

    // ---- explosions ----
    public void m_254849_(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        m_255391_(source, x, y, z, power, false, interaction);
    }

    // Clears every block but bedrock within `power` blocks.
    public void m_255391_(Entity source, double x, double y, double z, float power, boolean fire,
            ExplosionInteraction interaction) {
        record("explosion " + power);
        // Unlike the game, there is no blast resistance, ray casting, entity damage or drops: a
        // plain sphere is cleared.
        int r = (int) Math.ceil(power);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > power * power) {
                        continue;
                    }
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState s = m_8055_(pos);
                    if (!s.m_60795_() && !s.m_60713_(Blocks.f_50752_)) {
                        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    // ---- recorded effects ----
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record("sound " + sound.m_11660_());
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        record("sound " + sound.m_11660_());
    }

    public void m_7605_(Entity entity, byte event) {
        record("entity_event " + event);
    }

    public DamageSources m_269111_() {
        return new DamageSources();
    }
}
