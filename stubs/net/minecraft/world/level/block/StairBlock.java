// Stand-in for the host (Minecraft/Forge), not the real game: stairs block.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class StairBlock extends Block {
    public static final Property<Direction> f_56841_ = new Property<>("facing", Direction.NORTH);

    public StairBlock() {
        super(0, true, f_56841_);
    }
}
