// Stand-in for Minecraft's entity argument: an entity's UUID, or @n[type=<id>] for the nearest entity of a type.
package net.minecraft.commands.arguments;

import java.util.Comparator;
import java.util.UUID;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public interface Selector {
        Entity find(CommandSourceStack source);
    }

    public static EntityArgument entity() { return new EntityArgument(); }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Entity entity = context.getArgument(name, Selector.class).find(context.getSource());
        if (entity == null) throw new CommandSyntaxException("No entity was found");
        return entity;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        try {
            if (text.startsWith("@n[type=") && text.endsWith("]")) {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(text.substring(8, text.length() - 1)));
                if (type != null) return source -> source.getLevel().getAllEntities().stream().filter(entity -> entity.getType() == type)
                        .min(Comparator.comparingDouble(entity -> entity.position().distanceToSqr(source.getPosition()))).orElse(null);
            }
            // An unknown type id falls through to this UUID parse and gets the generic error,
            // while the game names the unknown type.
            UUID uuid = UUID.fromString(text);
            // Only the source's level is searched here, while the game looks a UUID up in every
            // level.
            return source -> source.getLevel().getEntity(uuid);
        } catch (IllegalArgumentException ex) {
            throw new CommandSyntaxException("Invalid entity selector or UUID", reader.getString(), start);
        }
    }
}
