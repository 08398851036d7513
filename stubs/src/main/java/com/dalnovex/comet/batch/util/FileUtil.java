// Stand-in for the maker's batch engine: delimited data files as beans. A line is one row, its fields
// separated by "|" in the order the bean's class declares them (a superclass's first); an empty field is
// null, a date is yyyyMMdd. Rows are written the same way.
package com.dalnovex.comet.batch.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtil {

    private FileUtil() {
    }

    /** Rows beginIndex to beginIndex + pageSize - 1 (counted from 0) of the file; empty past its end. */
    public static <T> List<T> readFileToList(String path, Class<T> type, int beginIndex, int pageSize) {
        List<Field> fields = fields(type);
        try (Stream<String> lines = Files.lines(Paths.get(path), StandardCharsets.UTF_8)) {
            List<T> rows = new ArrayList<>();
            for (String line : lines.filter(l -> !l.isEmpty()).skip(beginIndex).limit(pageSize).collect(Collectors.toList())) {
                T row = type.getDeclaredConstructor().newInstance();
                String[] values = line.split("\\|", -1);
                for (int i = 0; i < fields.size() && i < values.length; i++) {
                    fields.get(i).set(row, value(values[i], fields.get(i).getType()));
                }
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | ParseException e) {
            throw new IllegalStateException("file " + path + " does not fit " + type.getName() + ": " + e.getMessage(), e);
        }
    }

    /** The number of rows (non-empty lines) of the file, as readFileToList reads them into the type. */
    public static long getFileRowCount(String path, Class<?> type) {
        try (Stream<String> lines = Files.lines(Paths.get(path), StandardCharsets.UTF_8)) {
            return lines.filter(l -> !l.isEmpty()).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Deletes the file, or the directory with all it holds; nothing when it is missing. */
    public static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        try (Stream<java.nio.file.Path> paths = Files.walk(file.toPath())) {
            for (java.nio.file.Path path : paths.sorted(java.util.Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.deleteIfExists(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the rows (beans, or maps of column to value), a line each, after the file's lines when append is set. */
    public static void write(String path, List<?> rows, boolean append) {
        List<String> lines = new ArrayList<>();
        try {
            for (Object row : rows) {
                List<Object> cells = new ArrayList<>();
                if (row instanceof Map) {
                    cells.addAll(((Map<?, ?>) row).values());
                } else {
                    for (Field field : fields(row.getClass())) {
                        cells.add(field.get(row));
                    }
                }
                List<String> values = new ArrayList<>();
                for (Object value : cells) {
                    values.add(value == null ? "" : value instanceof Date ? new SimpleDateFormat("yyyyMMdd").format(value) : String.valueOf(value));
                }
                lines.add(String.join("|", values));
            }
            Files.createDirectories(Paths.get(path).toAbsolutePath().getParent());
            Files.write(Paths.get(path), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        if (type.getSuperclass() != null) {
            fields.addAll(fields(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object value(String text, Class<?> type) throws ParseException {
        if (text.isEmpty()) {
            return null;
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        }
        if (type == Date.class) {
            return new SimpleDateFormat("yyyyMMdd").parse(text);
        }
        return text;
    }
}
