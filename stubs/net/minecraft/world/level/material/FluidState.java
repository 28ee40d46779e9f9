// Stand-in for the host (Minecraft/Forge), not the real game: the fluid at a position.
package net.minecraft.world.level.material;

public final class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean m_76178_() {
        return empty;
    }
}
