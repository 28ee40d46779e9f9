// Stand-in for the host (Minecraft/Forge), not the real game: respawn anchor block.
package net.minecraft.world.level.block;

public class RespawnAnchorBlock extends Block {
    public RespawnAnchorBlock() {
        super(0, true);
    }
}
