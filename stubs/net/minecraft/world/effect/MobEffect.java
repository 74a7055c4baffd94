// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect, written for Valdeno: only the members the mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final Map<Holder<Attribute>, Template> attributeModifiers = new LinkedHashMap<>();

    // The colour only tints particles and icons on a client.
    protected MobEffect(MobEffectCategory category, int color) {
    }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new Template(id, amount, operation));
        return this;
    }

    /** Whether the effect acts on this tick of its remaining duration. */
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return false;
    }

    /** Acts on the entity; false ends the effect early. */
    public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
        return true;
    }

    /** Puts this effect's attribute modifiers on the entity, scaled by level (amplifier + 1). */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(template.id());
                instance.addTransientModifier(new AttributeModifier(template.id(), template.amount() * (amplifier + 1), template.operation()));
            }
        });
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        attributeModifiers.forEach((attribute, template) -> {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance != null) instance.removeModifier(template.id());
        });
    }

    private record Template(Identifier id, double amount, AttributeModifier.Operation operation) {
    }
}
