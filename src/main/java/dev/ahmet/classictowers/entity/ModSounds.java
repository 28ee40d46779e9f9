/*
 * Registers nine sound events under the classictowers namespace through one deferred register.
 * Every field goes through the register helper, which builds the namespaced id right away but
 * defers creating the SoundEvent until registration runs. The fields therefore resolve only after
 * the register has been attached to a mod event bus and has fired.
 */
package dev.ahmet.classictowers.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> REGISTER =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "classictowers");

    public static final RegistryObject<SoundEvent> GOLEM_AMBIENT = register("golem_ambient");
    public static final RegistryObject<SoundEvent> GOLEM_AWAKEN = register("golem_awaken");
    public static final RegistryObject<SoundEvent> GOLEM_CHARGE = register("golem_charge");
    public static final RegistryObject<SoundEvent> GOLEM_DEATH = register("golem_death");
    public static final RegistryObject<SoundEvent> GOLEM_HURT = register("golem_hurt");
    public static final RegistryObject<SoundEvent> GOLEM_SPECIAL = register("golem_special");
    public static final RegistryObject<SoundEvent> CORE_BEAM_CHARGE = register("core_beam_charge");
    public static final RegistryObject<SoundEvent> TOWER_BREAK_START = register("tower_break_start");
    public static final RegistryObject<SoundEvent> TOWER_CRUMBLE = register("tower_crumble");

    /**
     * The registry name and the id path are the same string, so "golem_ambient" becomes
     * classictowers:golem_ambient in both places.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        var id = ResourceLocation.fromNamespaceAndPath("classictowers", name);
        return REGISTER.register(name, () -> SoundEvent.m_262824_(id));
    }

    private ModSounds() {
    }
}
