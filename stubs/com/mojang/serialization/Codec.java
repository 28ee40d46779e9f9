// Stand-in for the host (Minecraft/Forge), not the real game: JSON decoder (no DataFixerUpper).
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    A hostDecode(JsonElement json);
}
