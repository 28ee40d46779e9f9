// Stand-in for the host (Minecraft/Forge), not the real game: ladder block.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class LadderBlock extends Block {
    public static final Property<Direction> f_54337_ = new Property<>("facing", Direction.NORTH);

    public LadderBlock() {
        super(0, false, f_54337_);
    }
}
