// Stand-in for the host (Minecraft/Forge), not the real game: brigadier command failure.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
