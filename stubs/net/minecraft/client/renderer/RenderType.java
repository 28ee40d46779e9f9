// Stand-in for the host (Minecraft/Forge), not the real game: a named render type with its texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    // eyes: full-bright glow texture
    public static RenderType m_110488_(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    // entityCutoutNoCull: the usual entity body
    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    // beaconBeam: opaque core or translucent glow
    public static RenderType m_110460_(ResourceLocation texture, boolean translucent) {
        return new RenderType(translucent ? "beacon_beam_translucent" : "beacon_beam", texture);
    }

    @Override
    public String toString() {
        return name + " " + texture;
    }
}
