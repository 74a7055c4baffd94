// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType, written for Valdeno: only the members the mod calls.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
