/*
 * Loads the mods for the client side and checks that the classictowers namespace registers three
 * entity types and nine sound events. classic_tower and dreadspire must each appear both in the
 * structure type registry and in the structure piece type registry, the two registries that
 * Game.generate reads.
 */
package dev.ahmet.classictowers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void loaderRegistersTheModsContentUnderItsIds() {
        ModLoader.loadMods(Dist.CLIENT);
        for (String name : List.of("tower_guardian", "siege_warden", "runic_guardian")) {
            // The name is passed as the message, so a failure names the missing id.
            assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(new ResourceLocation("classictowers", name)), name);
        }
        for (String name : List.of("golem_ambient", "golem_awaken", "golem_charge", "golem_death", "golem_hurt",
                "golem_special", "core_beam_charge", "tower_break_start", "tower_crumble")) {
            assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation("classictowers", name)), name);
        }
        for (String name : List.of("classic_tower", "dreadspire")) {
            assertTrue(ForgeRegistries.byKey(Registries.f_256938_).containsKey(new ResourceLocation("classictowers", name)), name);
            assertTrue(ForgeRegistries.byKey(Registries.f_256786_).containsKey(new ResourceLocation("classictowers", name)), name);
        }
    }
}
