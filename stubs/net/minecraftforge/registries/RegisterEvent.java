// Stand-in for the host (Minecraft/Forge), not the real game: registration event fired on each mod bus.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
