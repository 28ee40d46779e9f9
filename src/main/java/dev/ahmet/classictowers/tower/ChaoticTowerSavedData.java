/*
 * Keeps a persisted per-level record of chaotic towers, one State per base position, keyed by the
 * long value base.m_121878_ returns. get fetches the level's instance under a fixed name, creating
 * it empty or building it through load. m_7176_ writes every State back into a "Towers" list under
 * the same keys that load reads. The LinkedHashMap keeps towers in registration order, which is
 * the order ChaoticTowerManager scans them.
 */
package dev.ahmet.classictowers.tower;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ChaoticTowerSavedData extends SavedData {
    private static final String NAME = "classictowers_chaotic_towers";
    private final Map<Long, State> towers = new LinkedHashMap<>();

    public static ChaoticTowerSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(ChaoticTowerSavedData::load, ChaoticTowerSavedData::new, NAME);
    }

    /**
     * Registering a base that already has a record does not add a duplicate; it resets that record
     * so the stabilizer mask is 0 and the core counts as closed again.
     */
    public State register(BlockPos base) {
        State state = towers.get(base.m_121878_());
        if (state == null) {
            state = new State(base.m_7949_());
            towers.put(base.m_121878_(), state);
        } else {
            state.stabilizerMask = 0;
            state.coreOpened = false;
        }
        m_77762_();
        return state;
    }

    public Collection<State> states() {
        // Returns the live values view of the map, so callers change the stored State objects in
        // place.
        return towers.values();
    }

    public static ChaoticTowerSavedData load(CompoundTag root) {
        ChaoticTowerSavedData data = new ChaoticTowerSavedData();
        ListTag list = root.m_128437_("Towers", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag tag = list.m_128728_(index);
            State state = new State(BlockPos.m_122022_(tag.m_128454_("Base")));
            // Only the low three bits, one per stabilizer, are kept; a stored value of 15 loads as
            // 7.
            state.stabilizerMask = tag.m_128451_("Stabilizers") & 0b111;
            state.coreOpened = tag.m_128471_("CoreOpened");
            data.towers.put(state.base.m_121878_(), state);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (State state : towers.values()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Base", state.base.m_121878_());
            tag.m_128405_("Stabilizers", state.stabilizerMask);
            tag.m_128379_("CoreOpened", state.coreOpened);
            list.add(tag);
        }
        root.m_128365_("Towers", list);
        return root;
    }

    public static final class State {
        /**
         * The fields are public and mutable so ChaoticTowerManager can update a tower's progress
         * directly.
         */
        public final BlockPos base;
        public int stabilizerMask;
        public boolean coreOpened;

        private State(BlockPos base) {
            this.base = base;
        }

        /**
         * Counts the set bits among the low three; a mask of 5 (binary 101) gives 2.
         */
        public int destroyedStabilizers() {
            return Integer.bitCount(stabilizerMask & 0b111);
        }
    }
}
