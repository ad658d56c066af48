/* Stand-in for Brigadier's CommandContextBuilder: the nodes and arguments read so far. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    private final S source;
    private final CommandNode<S> rootNode;
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private Command<S> command;

    private record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    public CommandContextBuilder(S source, CommandNode<S> rootNode) {
        this.source = source;
        this.rootNode = rootNode;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode);
        copy.nodes.addAll(nodes);
        copy.arguments.putAll(arguments);
        copy.command = command;
        return copy;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The command of the last node read is the one that runs. */
    public CommandContextBuilder<S> withNode(CommandNode<S> node, int start, int end) {
        nodes.add(new ParsedNode<>(node, start, end));
        command = node.getCommand();
        return this;
    }

    public CommandContextBuilder<S> withArgument(String name, Object value) {
        arguments.put(name, value);
        return this;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments));
    }

    /**
     * A cursor inside a node that was read completes that node among its parent's children; a
     * cursor past the last node read completes that node's children.
     */
    public SuggestionContext<S> findSuggestionContext(int cursor) {
        CommandNode<S> parent = rootNode;
        for (ParsedNode<S> parsed : nodes) {
            if (parsed.start() <= cursor && cursor <= parsed.end()) return new SuggestionContext<>(parent, parsed.start());
            parent = parsed.node();
        }
        return new SuggestionContext<>(parent, nodes.isEmpty() ? 0 : nodes.get(nodes.size() - 1).end() + 1);
    }
}
