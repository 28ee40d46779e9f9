// Stand-in for the host (Minecraft/Forge), not the real game: a block with property values (canonical instances).
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_60795_() {
        return block.isAir();
    }

    // Solid enough to stand on.
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return block.isSolid();
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return block.lightEmission();
    }

    // Same block and values always give the same instance.
    public <T, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<Property<?>, Object> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }
}
