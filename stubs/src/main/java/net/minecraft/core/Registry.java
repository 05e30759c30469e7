// Stand-in for Minecraft's Registry: values by identifier and identifiers by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byKey = new HashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public T register(String id, T value) {
        byKey.put(Identifier.parse(id), value);
        keys.put(value, Identifier.parse(id));
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    public T getValue(Identifier id) {
        return byKey.get(id);
    }
}
