// Stand-in for Minecraft's net.minecraft.world.InteractionResult, written for Valdeno: only the members the mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS,
    // A block's answer to a use with an item when only an empty hand would do something: the game
    // then asks the block's useWithoutItem.
    TRY_WITH_EMPTY_HAND;

    /** True when the interaction did something, so the game stops offering it to other handlers. */
    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
