// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.level.saveddata;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

/** How to make a fresh piece of saved data, and the codec it is saved with. */
public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
                                                 DataFixTypes dataFixType) {
}
