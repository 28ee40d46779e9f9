/*
 * Lists the block sets a tower can be built from, each with a command id and four block states for
 * walls, floors, stairs and lights. TowerCommands adds one subcommand per constant, and the
 * builders read the block states through the accessors.
 */
package dev.ahmet.classictowers.tower;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public enum TowerPalette {
    /**
     * COBBLESTONE is the palette used when a spawn command names none.
     */
    COBBLESTONE("cobblestone", Blocks.f_50652_.m_49966_(), Blocks.f_50470_.m_49966_(),
            Blocks.f_50194_.m_49966_(), Blocks.f_50081_.m_49966_()),
    MOSSY("mossy", Blocks.f_50079_.m_49966_(), Blocks.f_50223_.m_49966_(),
            Blocks.f_50194_.m_49966_(), Blocks.f_50081_.m_49966_()),
    SANDSTONE("sandstone", Blocks.f_50062_.m_49966_(), Blocks.f_50471_.m_49966_(),
            Blocks.f_50263_.m_49966_(), Blocks.f_50081_.m_49966_()),
    ICE("ice", Blocks.f_50354_.m_49966_(), Blocks.f_50129_.m_49966_(),
            Blocks.f_50086_.m_49966_(), Blocks.f_50016_.m_49966_()),
    SMOOTH_STONE("smooth_stone", Blocks.f_50069_.m_49966_(), Blocks.f_50470_.m_49966_(),
            Blocks.f_50194_.m_49966_(), Blocks.f_50081_.m_49966_()),
    NETHERRACK("netherrack", Blocks.f_50134_.m_49966_(), Blocks.f_50135_.m_49966_(),
            Blocks.f_50199_.m_49966_(), Blocks.f_50141_.m_49966_()),
    JUNGLE("jungle", Blocks.f_50079_.m_49966_(), Blocks.f_50493_.m_49966_(),
            Blocks.f_50271_.m_49966_(), Blocks.f_50033_.m_49966_());

    /**
     * Used as the literal command argument, so each id must be unique and a valid command word.
     */
    private final String id;
    private final BlockState wall;
    private final BlockState floor;
    private final BlockState stairs;
    private final BlockState light;

    TowerPalette(String id, BlockState wall, BlockState floor, BlockState stairs, BlockState light) {
        this.id = id;
        this.wall = wall;
        this.floor = floor;
        this.stairs = stairs;
        this.light = light;
    }

    public String id() {
        return id;
    }

    public BlockState wall() {
        return wall;
    }

    public BlockState floor() {
        return floor;
    }

    public BlockState stairs() {
        return stairs;
    }

    public BlockState light() {
        return light;
    }

    /**
     * Numbers palettes from 1 in declaration order, so COBBLESTONE is 1 and JUNGLE is 7;
     * reordering or inserting constants changes every later index.
     */
    public int classicIndex() {
        return ordinal() + 1;
    }
}
