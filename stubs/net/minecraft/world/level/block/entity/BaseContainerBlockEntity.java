// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A block entity holding a fixed number of item slots (chests, barrels). Saves its non-empty slots by number. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private static final Codec<Map<Integer, ItemStack>> ITEMS_CODEC = Codec.unboundedMap(
            Codec.STRING.xmap(Integer::parseInt, String::valueOf), ItemStack.CODEC);

    private final List<ItemStack> items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (stack.getCount() > getMaxStackSize(stack)) stack.setCount(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        Map<Integer, ItemStack> filled = new HashMap<>();
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) filled.put(slot, items.get(slot));
        }
        output.store("Items", ITEMS_CODEC, filled);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        Collections.fill(items, ItemStack.EMPTY);
        input.read("Items", ITEMS_CODEC).ifPresent(saved -> saved.forEach((slot, stack) -> {
            if (slot >= 0 && slot < items.size()) items.set(slot, stack);
        }));
    }
}
