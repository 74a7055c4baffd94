// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext, written for Valdeno: only the members the mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Where a block item puts its block: the clicked block if it can be replaced, else the block against the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        this.replaceClicked = getLevel().getBlockState(super.getClickedPos()).canBeReplaced();
        this.relativePos = replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return relativePos;
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().getBlockState(relativePos).canBeReplaced();
    }
}
