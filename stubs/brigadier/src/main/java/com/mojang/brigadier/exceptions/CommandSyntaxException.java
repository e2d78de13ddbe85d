// Stand-in for Brigadier's syntax exception.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT = 10;
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return message;
        }
        int from = Math.max(0, cursor - CONTEXT);
        String context = (from > 0 ? "..." : "") + input.substring(from, Math.min(cursor, input.length()));
        return message + " at position " + cursor + ": " + context + "<--[HERE]";
    }

    /**
     * Returns a String; Brigadier's returns a Message.
     */
    public String getRawMessage() { return message; }
}
