/*
 * Decides whether a large file needs splitting and splits it into numbered line chunks. splitFlag
 * compares the file length with a percentage of a byte threshold. split streams the file as UTF-8,
 * skips empty lines and writes each run of `lines` non-empty lines to a new piece in splitDir. It
 * returns the count of non-empty lines with the piece paths in order. The two methods share no
 * state.
 */
package com.dalnovex.accounting.util.file;

import com.dalnovex.comet.commons.tuple.TwoTuple;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 大文件处理：按大小判断是否拆分，按行数拆分
 */
public final class FileProUtil {

    private FileProUtil() {
    }

    /**
     * 文件大小超过splitSize的percent%(未给为100%)时需拆分；splitSize未设或不大于0时不拆分
     */
    public static boolean splitFlag(String path, Long splitSize, Integer percent) {
        if (splitSize == null || splitSize <= 0) {
            return false;
        }
        // For example, splitSize 1000 with percent 80 gives a limit of 800, so an 801-byte file
        // returns true and an 800-byte one false. A missing file has length 0 and so is never
        // split.
        long limit = splitSize * (percent == null ? 100 : percent) / 100;
        return new File(path).length() > limit;
    }

    /**
     * 按每片lines行(空行不计)把文件拆到splitDir，片名为原名加序号(a.txt拆为a_1.txt、a_2.txt……)
     *
     * @return 总行数与各片的路径
     */
    public static TwoTuple<Integer, List<String>> split(String path, String splitDir, Integer lines) {
        if (lines == null || lines <= 0) {
            throw new IllegalArgumentException("split lines must be positive: " + lines);
        }
        String name = new File(path).getName();
        // Only the last dot counts: a.b.txt gives base a.b and ext .txt, while a name with no dot
        // gets an empty ext.
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        List<String> pieces = new ArrayList<>();
        int total = 0;
        BufferedWriter writer = null;
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            // The directory is created before reading, even when the file has no non-empty lines
            // and no piece results.
            Files.createDirectories(Paths.get(splitDir));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                if (total % lines == 0) {
                    if (writer != null) {
                        writer.close();
                    }
                    // Piece numbers come from the current list size and start at 1.
                    // newBufferedWriter's default options overwrite any existing file of the same
                    // name.
                    Path piece = Paths.get(splitDir, base + "_" + (pieces.size() + 1) + ext);
                    writer = Files.newBufferedWriter(piece, StandardCharsets.UTF_8);
                    pieces.add(piece.toString());
                }
                writer.write(line);
                writer.newLine();
                total++;
            }
            // Closing here flushes the last piece, so a write error surfaces as IOException. The
            // close in finally repeats on an already closed writer, which BufferedWriter allows.
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            // The exception message is the source path. Pieces already written are left on disk.
            throw new UncheckedIOException(path, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                    // already failing or closed
                }
            }
        }
        return new TwoTuple<>(total, pieces);
    }
}
