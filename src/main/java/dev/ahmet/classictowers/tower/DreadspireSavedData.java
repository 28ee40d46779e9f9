/*
 * Keeps a persistent record of Dreadspire towers for each level, keyed by the packed long of each
 * base position. get fetches the record under a fixed name from the level's data storage, using
 * load for an existing record and the no-argument constructor otherwise. register adds a tower
 * once, and callers then read and change the mutable State objects returned by register or states.
 * load and m_7176_ must use the same tag keys, because the Towers list is the only persisted form.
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

public final class DreadspireSavedData extends SavedData {
    private static final String NAME = "classictowers_dreadspires";
    /**
     * LinkedHashMap keeps insertion order, so towers are listed and saved in the order they were
     * first registered or loaded.
     */
    private final Map<Long, State> towers = new LinkedHashMap<>();

    public static DreadspireSavedData get(final ServerLevel level) {
        return level.m_8895_().m_164861_(
                DreadspireSavedData::load,
                DreadspireSavedData::new,
                NAME
        );
    }

    /**
     * When a tower already sits at this base, returns the existing State and ignores the given
     * mutation and layout. m_77762_ is called only when a new entry is added.
     */
    public State register(final BlockPos base, final DreadspireMutation mutation, final DreadspireLayout layout) {
        long key = base.m_121878_();
        State state = this.towers.get(key);
        if (state == null) {
            state = new State(base.m_7949_(), mutation, layout);
            this.towers.put(key, state);
            this.m_77762_();
        }
        return state;
    }

    /**
     * Returns the map's live values view, so later registrations appear in it, and changes made to
     * the returned State fields are what m_7176_ writes.
     */
    public Collection<State> states() {
        return towers.values();
    }

    public static DreadspireSavedData load(final CompoundTag root) {
        DreadspireSavedData data = new DreadspireSavedData();
        // 10 is the compound tag type id
        ListTag list = root.m_128437_("Towers", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag tag = list.m_128728_(index);
            BlockPos base = BlockPos.m_122022_(tag.m_128454_("Base"));
            // Ordinals are clamped into range as in DreadspirePiece, so an out-of-range stored
            // value maps to the first or last constant instead of throwing.
            int mutationIndex = Math.max(0, Math.min(DreadspireMutation.values().length - 1, tag.m_128451_("Mutation")));
            int layoutIndex = Math.max(0, Math.min(DreadspireLayout.values().length - 1, tag.m_128451_("Layout")));
            State state = new State(base, DreadspireMutation.values()[mutationIndex], DreadspireLayout.values()[layoutIndex]);
            state.stabilizerMask = tag.m_128451_("Stabilizers");
            state.highestFloor = tag.m_128451_("HighestFloor");
            state.sculkAlarm = tag.m_128451_("SculkAlarm");
            state.adaptedFloorMask = tag.m_128451_("AdaptedFloors");
            state.guardianFloorMask = tag.m_128451_("GuardianFloors");
            state.bossSpawned = tag.m_128471_("BossSpawned");
            state.bossDefeated = tag.m_128471_("BossDefeated");
            state.lockdown = tag.m_128471_("Lockdown");
            state.outcome = tag.m_128451_("Outcome");
            // When the tag lacks PurgeY, the value falls back to 108, which matches the field
            // default.
            state.purgeY = tag.m_128441_("PurgeY") ? tag.m_128451_("PurgeY") : 108;
            // The key is rebuilt from the base, so two list entries with the same base leave only
            // the later State.
            data.towers.put(base.m_121878_(), state);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag root) {
        ListTag list = new ListTag();
        for (State state : towers.values()) {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Base", state.base.m_121878_());
            tag.m_128405_("Mutation", state.mutation.ordinal());
            tag.m_128405_("Layout", state.layout.ordinal());
            tag.m_128405_("Stabilizers", state.stabilizerMask);
            tag.m_128405_("HighestFloor", state.highestFloor);
            tag.m_128405_("SculkAlarm", state.sculkAlarm);
            tag.m_128405_("AdaptedFloors", state.adaptedFloorMask);
            tag.m_128405_("GuardianFloors", state.guardianFloorMask);
            tag.m_128379_("BossSpawned", state.bossSpawned);
            tag.m_128379_("BossDefeated", state.bossDefeated);
            tag.m_128379_("Lockdown", state.lockdown);
            tag.m_128405_("Outcome", state.outcome);
            // PurgeY is always written, so the 108 fallback in load only applies to tags saved
            // without it.
            tag.m_128405_("PurgeY", state.purgeY);
            list.add(tag);
        }
        root.m_128365_("Towers", list);
        return root;
    }

    /**
     * Mutable progress record for one tower. The constructor is private, so instances only come
     * from register and load.
     */
    public static final class State {
        public final BlockPos base;
        public final DreadspireMutation mutation;
        public final DreadspireLayout layout;
        public int stabilizerMask;
        public int highestFloor;
        public int sculkAlarm;
        public int adaptedFloorMask;
        public int guardianFloorMask;
        public boolean bossSpawned;
        public boolean bossDefeated;
        public boolean lockdown;
        public int outcome;
        public int purgeY = 108;

        private State(final BlockPos base, final DreadspireMutation mutation, final DreadspireLayout layout) {
            this.base = base;
            this.mutation = mutation;
            this.layout = layout;
        }

        /**
         * Counts set bits in the low three bits of the mask only. A mask of 0b1011 gives 2, and
         * bit 3 is ignored.
         */
        public int destroyedStabilizers() {
            return Integer.bitCount(this.stabilizerMask & 0b111);
        }
    }
}
