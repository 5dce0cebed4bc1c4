/* Stand-in for Minecraft's Registries (class_7923): the item registry, filled with a plain list of
   vanilla item ids. */
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    /**
     * Only these ids are registered, so any other vanilla item id resolves to air through the
     * default and Main's give refuses it, whereas Minecraft's item registry holds every item.
     */
    private static final String ITEMS = "air stone cobblestone dirt grass_block sand gravel oak_log oak_planks"
            + " spruce_log birch_log glass obsidian netherrack end_stone torch chest crafting_table furnace hopper"
            + " tnt bookshelf beacon spawner shulker_box white_shulker_box black_shulker_box ender_chest"
            + " coal charcoal iron_ingot gold_ingot copper_ingot netherite_ingot netherite_scrap diamond emerald"
            + " lapis_lazuli redstone quartz amethyst_shard iron_block gold_block diamond_block emerald_block"
            + " netherite_block iron_nugget gold_nugget ancient_debris"
            + " diamond_sword diamond_pickaxe diamond_axe diamond_shovel diamond_hoe diamond_helmet diamond_chestplate"
            + " diamond_leggings diamond_boots netherite_sword netherite_pickaxe netherite_axe netherite_shovel"
            + " netherite_hoe netherite_helmet netherite_chestplate netherite_leggings netherite_boots iron_sword"
            + " iron_pickaxe golden_apple enchanted_golden_apple bow crossbow trident mace shield elytra"
            + " totem_of_undying fishing_rod flint_and_steel ender_pearl ender_eye blaze_rod blaze_powder ghast_tear"
            + " gunpowder string spider_eye bone bone_meal rotten_flesh slime_ball phantom_membrane nether_star"
            + " dragon_egg experience_bottle firework_rocket book enchanted_book name_tag saddle"
            + " wheat carrot potato bread cooked_beef golden_carrot sugar_cane cactus pumpkin melon_slice"
            + " arrow spectral_arrow potion splash_potion heart_of_the_sea nautilus_shell wither_skeleton_skull"
            + " player_head";

    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60655("minecraft", "air"));

    static {
        for (String path : ITEMS.split(" ")) field_41178.register(class_2960.method_60655("minecraft", path), new class_1792());
    }
}
