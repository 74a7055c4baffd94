// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap, written for Valdeno: only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** One entity's attribute instances, made from its type's supplier when first asked. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute, supplier::createInstance);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    /** Saves the base value of every attribute this entity has. */
    public void save(ValueOutput output) {
        // Only base values are written here; Minecraft's map also saves each attribute's permanent
        // modifiers.
        for (Holder<Attribute> attribute : Attributes.all()) {
            AttributeInstance instance = getInstance(attribute);
            if (instance != null) output.putDouble(key(attribute), instance.getBaseValue());
        }
    }

    public void load(ValueInput input) {
        for (Holder<Attribute> attribute : Attributes.all()) {
            AttributeInstance instance = getInstance(attribute);
            if (instance != null) instance.setBaseValue(input.getDoubleOr(key(attribute), instance.getBaseValue()));
        }
    }

    private static String key(Holder<Attribute> attribute) {
        return "Attribute." + attribute.unwrapKey().map(k -> k.identifier().getPath()).orElse("unknown");
    }
}
