// Stand-in for the host (Minecraft/Forge), not the real game: a block type with its states.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class Block {
    private final int light;
    private final boolean solid;
    private final Map<Map<Property<?>, Object>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    // light: emitted light level; solid: something an entity can stand on.
    public Block(int light, boolean solid, Property<?>... properties) {
        this.light = light;
        this.solid = solid;
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> p : properties) {
            values.put(p, p.getDefault());
        }
        this.defaultState = stateFor(values);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public BlockState stateFor(Map<Property<?>, Object> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, new LinkedHashMap<>(v)));
    }

    /**
     * Only the air block counts as air in this stub; in Minecraft, cave air and void air are air
     * too.
     */
    public boolean isAir() {
        return this == Blocks.f_50016_;
    }

    public boolean isSolid() {
        return solid;
    }

    public int lightEmission() {
        return light;
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
