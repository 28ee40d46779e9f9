package example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: the start's Game in a world folder, with what the player would see (chat,
 * broadcasts, the start's own lines and the mod's logged warnings) captured line by line.
 */
public final class Play {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
    public final Game game;

    /** config, when not null, is written as the world's server config file before the start. */
    public Play(Path world, String config) throws IOException {
        if (config != null) {
            Files.createDirectories(world.resolve("serverconfig"));
            Files.writeString(world.resolve("serverconfig/classictowers-server.toml"), config);
        }
        game = capture(() -> new Game(world, out));
    }

    /** Runs the script lines and returns everything they printed. */
    public String run(String... lines) {
        int from = bytes.size();
        capture(() -> {
            for (String line : lines) {
                game.run(line);
            }
            return null;
        });
        byte[] printed = bytes.toByteArray();
        return new String(printed, from, printed.length - from, StandardCharsets.UTF_8);
    }

    private <T> T capture(java.util.function.Supplier<T> action) {
        PrintStream previous = System.out;
        System.setOut(out);
        try {
            return action.get();
        } finally {
            System.setOut(previous);
        }
    }
}
