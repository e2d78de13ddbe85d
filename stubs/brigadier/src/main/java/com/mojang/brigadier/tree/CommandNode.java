// Stand-in for Brigadier's command tree node.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type; // null for literals
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public void addChild(CommandNode<S> child) {
        // Brigadier instead merges a same-named child, keeping the old node and adding the new
        // one's command and children.
        children.put(child.getName(), child); // same name replaces
    }

    // Reads this node's word; true when it matches and is followed by a space or the end.
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type == null) {
            return reader.readUnquotedString().equals(name);
        }
        Object value = type.parse(reader);
        if (reader.canRead() && reader.peek() != ' ') {
            // Brigadier's dispatcher throws here rather than trying the other children.
            return false;
        }
        arguments.put(name, value);
        return true;
    }
}
