// Stand-in for the host (Minecraft/Forge), not the real game: chest block.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;

public class ChestBlock extends Block {
    public static final Property<Direction> f_51478_ = new Property<>("facing", Direction.NORTH);
    public static final Property<ChestType> f_51479_ = new Property<>("type", ChestType.SINGLE);

    public ChestBlock() {
        super(0, true, f_51478_, f_51479_);
    }
}
