// Stand-in for Minecraft's net.minecraft.world.item.ToolMaterial, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed,
                           float attackDamageBonus, int enchantmentValue, TagKey<Item> repairItems) {
    /**
     * Only diamond and netherite are defined, unlike Minecraft, which also has wood, stone, iron
     * and gold.
     */
    public static final ToolMaterial DIAMOND = new ToolMaterial(blockTag("incorrect_for_diamond_tool"),
            1561, 8.0F, 3.0F, 10, itemTag("diamond_tool_materials"));
    public static final ToolMaterial NETHERITE = new ToolMaterial(blockTag("incorrect_for_netherite_tool"),
            2031, 9.0F, 4.0F, 15, itemTag("netherite_tool_materials"));

    private static TagKey<Block> blockTag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path));
    }

    private static TagKey<Item> itemTag(String path) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path));
    }
}
