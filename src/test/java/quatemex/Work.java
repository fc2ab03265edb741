/*
 * Gives tests a file area under the quatemex folder. clean wipes and recreates the folder, and
 * write creates parent folders before writing. read returns an empty string for a missing file, so
 * checks on logs and saved files fail on their content rather than with an exception.
 */
package quatemex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The test's working folder: each test class starts from a clean quatemex/ folder.
 */
public final class Work {
    private Work() {
    }

    public static void clean() throws IOException {
        Path dir = Path.of("quatemex");
        if (Files.exists(dir)) {
            try (Stream<Path> paths = Files.walk(dir)) {
                // Reverse order puts children before their parents, so each file is deleted before
                // the folder that holds it; a failed delete is ignored.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(dir);
    }

    public static void write(String path, String content) throws IOException {
        Path file = Path.of(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    public static String read(String path) throws IOException {
        Path file = Path.of(path);
        return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : "";
    }

    public static String generalLog() {
        try {
            return read("quatemex/logs/general.log");
        } catch (IOException e) {
            // Rethrown unchecked so it can be called inside lambdas and assertion arguments
            // without a throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
