// Stand-in for the host (Minecraft/Forge), not the real game: the vanilla blocks the mod names, plus the ground.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only some vanilla blocks, each given a fixed light level and a stand-on flag in place of
 * Minecraft's full block properties, and registers them under the minecraft namespace when the
 * class loads.
 */
public class Blocks {
    public static final Block f_50016_ = reg("air", new Block(0, false));
    public static final Block f_50069_ = reg("stone", new Block(0, true));
    public static final Block f_50440_ = reg("grass_block", new Block(0, true));
    public static final Block f_49990_ = reg("water", new Block(0, false));
    public static final Block f_50033_ = reg("jack_o_lantern", new Block(15, true));
    public static final Block f_50062_ = reg("sandstone", new Block(0, true));
    public static final Block f_50074_ = reg("gold_block", new Block(0, true));
    public static final Block f_50079_ = reg("mossy_cobblestone", new Block(0, true));
    public static final Block f_50080_ = reg("obsidian", new Block(0, true));
    public static final Block f_50081_ = reg("torch", new Block(14, false));
    public static final Block f_50085_ = reg("spawner", new Block(0, true));
    /**
     * Stairs in this stub have only the facing property, so setting half, shape or waterlogged,
     * which Minecraft stairs have, throws.
     */
    public static final Block f_50086_ = reg("oak_stairs", new StairBlock());
    public static final Block f_50087_ = reg("chest", new ChestBlock());
    public static final Block f_50129_ = reg("clay", new Block(0, true));
    public static final Block f_50134_ = reg("netherrack", new Block(0, true));
    public static final Block f_50135_ = reg("soul_sand", new Block(0, true));
    public static final Block f_50141_ = reg("glowstone", new Block(15, true));
    public static final Block f_50147_ = reg("white_stained_glass", new Block(0, true));
    public static final Block f_50148_ = reg("orange_stained_glass", new Block(0, true));
    public static final Block f_50155_ = reg("ladder", new LadderBlock());
    public static final Block f_50183_ = reg("iron_bars", new Block(0, true));
    public static final Block f_50184_ = reg("chain", new Block(0, false));
    public static final Block f_50194_ = reg("stone_brick_stairs", new StairBlock());
    public static final Block f_50199_ = reg("nether_brick_stairs", new StairBlock());
    public static final Block f_50202_ = reg("brewing_stand", new Block(1, false));
    public static final Block f_50204_ = reg("light_blue_stained_glass", new Block(0, true));
    public static final Block f_50210_ = reg("red_stained_glass", new Block(0, true));
    public static final Block f_50214_ = reg("purple_stained_glass", new Block(0, true));
    public static final Block f_50223_ = reg("mossy_stone_bricks", new Block(0, true));
    /**
     * Always gives light 0 and has no lit property, while in Minecraft a lit redstone lamp gives
     * 15.
     */
    public static final Block f_50261_ = reg("redstone_lamp", new Block(0, true));
    public static final Block f_50263_ = reg("sandstone_stairs", new StairBlock());
    public static final Block f_50268_ = reg("emerald_block", new Block(0, true));
    public static final Block f_50271_ = reg("jungle_stairs", new StairBlock());
    public static final Block f_50273_ = reg("beacon", new Block(15, true));
    public static final Block f_50354_ = reg("packed_ice", new Block(0, true));
    public static final Block f_50441_ = reg("purpur_pillar", new Block(0, true));
    public static final Block f_50443_ = reg("end_stone_bricks", new Block(0, true));
    public static final Block f_50450_ = reg("magma_block", new Block(3, true));
    public static final Block f_50470_ = reg("smooth_stone", new Block(0, true));
    public static final Block f_50471_ = reg("smooth_sandstone", new Block(0, true));
    public static final Block f_50492_ = reg("purpur_block", new Block(0, true));
    public static final Block f_50493_ = reg("dirt", new Block(0, true));
    public static final Block f_50569_ = reg("conduit", new Block(15, false));
    public static final Block f_50634_ = reg("stone_stairs", new StairBlock());
    public static final Block f_50652_ = reg("cobblestone", new Block(0, true));
    public static final Block f_50682_ = reg("soul_lantern", new Block(10, false));
    public static final Block f_50706_ = reg("crimson_planks", new Block(0, true));
    public static final Block f_50723_ = reg("crying_obsidian", new Block(10, true));
    /**
     * Has no charge property and always gives light 0, while in Minecraft the anchor's light grows
     * with its charge.
     */
    public static final Block f_50724_ = reg("respawn_anchor", new RespawnAnchorBlock());
    public static final Block f_50729_ = reg("lodestone", new Block(0, true));
    public static final Block f_50730_ = reg("blackstone", new Block(0, true));
    public static final Block f_50734_ = reg("polished_blackstone", new Block(0, true));
    public static final Block f_50735_ = reg("polished_blackstone_bricks", new Block(0, true));
    public static final Block f_50739_ = reg("polished_blackstone_brick_stairs", new StairBlock());
    public static final Block f_50752_ = reg("bedrock", new Block(0, true));
    public static final Block f_152490_ = reg("amethyst_block", new Block(0, true));
    public static final Block f_152498_ = reg("tinted_glass", new Block(0, true));
    public static final Block f_152555_ = reg("polished_deepslate", new Block(0, true));
    public static final Block f_152559_ = reg("deepslate_tiles", new Block(0, true));
    public static final Block f_152587_ = reg("lightning_rod", new Block(0, false));
    public static final Block f_152589_ = reg("deepslate_bricks", new Block(0, true));
    public static final Block f_152590_ = reg("deepslate_brick_stairs", new StairBlock());
    public static final Block f_152593_ = reg("chiseled_deepslate", new Block(0, true));
    public static final Block f_152594_ = reg("cracked_deepslate_bricks", new Block(0, true));
    public static final Block f_220844_ = reg("mud_bricks", new Block(0, true));
    public static final Block f_220855_ = reg("sculk", new Block(0, true));
    public static final Block f_220858_ = reg("sculk_shrieker", new Block(0, true));
    public static final Block f_220859_ = reg("ochre_froglight", new Block(15, true));
    public static final Block f_220863_ = reg("reinforced_deepslate", new Block(0, true));

    private static Block reg(String id, Block block) {
        ForgeRegistries.BLOCKS.register(ResourceLocation.m_135820_("minecraft:" + id), block);
        return block;
    }
}
