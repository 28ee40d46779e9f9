package dev.ahmet.classictowers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ahmet.classictowers.entity.ModEntities;
import dev.ahmet.classictowers.entity.ModSounds;
import dev.ahmet.classictowers.tower.ModStructures;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class ModLoadingTest {
    @Test
    void loaderRegistersTheModsContentUnderItsIds() {
        ModLoader.loadMods(Dist.CLIENT);
        for (String name : List.of("tower_guardian", "siege_warden", "runic_guardian")) {
            var type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("classictowers", name));
            assertEquals(new ResourceLocation("classictowers", name), ForgeRegistries.ENTITY_TYPES.getKey(type));
            assertNotNull(DefaultAttributes.getSupplier(type), name + " has attributes");
        }
        assertEquals(ModEntities.TOWER_GUARDIAN.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("classictowers:tower_guardian")));
        for (String name : List.of("golem_ambient", "golem_awaken", "golem_charge", "golem_death", "golem_hurt",
                "golem_special", "core_beam_charge", "tower_break_start", "tower_crumble")) {
            assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(new ResourceLocation("classictowers", name)), name);
        }
        assertEquals(ModSounds.TOWER_CRUMBLE.get(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("classictowers:tower_crumble")));
        for (String name : List.of("classic_tower", "dreadspire")) {
            assertTrue(ForgeRegistries.byKey(Registries.f_256938_).containsKey(new ResourceLocation("classictowers", name)), name);
            assertTrue(ForgeRegistries.byKey(Registries.f_256786_).containsKey(new ResourceLocation("classictowers", name)), name);
        }
        assertEquals(ModStructures.DREADSPIRE_PIECE.get(), ForgeRegistries.byKey(Registries.f_256786_).getValue(new ResourceLocation("classictowers:dreadspire")));
    }
}
