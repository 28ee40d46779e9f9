/*
 * Declares a deferred entity-type register for the classictowers namespace and three monster types
 * built on it: tower_guardian, siege_warden and runic_guardian. Each builder supplier runs only
 * when the register fires, so the register must be attached to a mod event bus before the
 * RegistryObject fields can resolve. Each type passes its constructor reference and two size
 * floats, for example 1.1 and 4.0 for the tower guardian, then follows the same chain ending in
 * its full namespaced id.
 */
package dev.ahmet.classictowers.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTER =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "classictowers");

    /**
     * The id string passed at the end repeats the namespace and the name given to register, so the
     * two must be changed together.
     */
    public static final RegistryObject<EntityType<TowerGuardian>> TOWER_GUARDIAN =
            REGISTER.register("tower_guardian", () -> EntityType.Builder
                    .m_20704_(TowerGuardian::new, MobCategory.MONSTER)
                    .m_20699_(1.1f, 4.0f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("classictowers:tower_guardian"));

    public static final RegistryObject<EntityType<SiegeWarden>> SIEGE_WARDEN =
            REGISTER.register("siege_warden", () -> EntityType.Builder
                    .m_20704_(SiegeWarden::new, MobCategory.MONSTER)
                    .m_20699_(1.8f, 3.4f)
                    .m_20719_()
                    .m_20702_(12)
                    .m_20712_("classictowers:siege_warden"));

    public static final RegistryObject<EntityType<RunicGuardian>> RUNIC_GUARDIAN =
            REGISTER.register("runic_guardian", () -> EntityType.Builder
                    .m_20704_(RunicGuardian::new, MobCategory.MONSTER)
                    .m_20699_(1.4f, 2.7f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("classictowers:runic_guardian"));

    private ModEntities() {
    }
}
