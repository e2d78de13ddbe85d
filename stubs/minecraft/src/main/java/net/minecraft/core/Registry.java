// Stand-in for Minecraft's id-keyed registries.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public <V extends T> V register(String path, V value) {
        Identifier id = Identifier.withDefaultNamespace(path);
        // A repeated id overwrites the old entry here, while the game's registries throw instead.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public T getValue(Identifier id) { return byId.get(id); }

    public Identifier getKey(T value) { return ids.get(value); }
}
