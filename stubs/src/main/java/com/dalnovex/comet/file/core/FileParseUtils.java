// Stand-in for the maker's file library: parses a data file by a named layout template. The template is the
// classpath resource file-template/<name>.properties: "class" names the row bean and "fields" its properties
// in the order of a line's "|"-separated fields; a date field is yyyyMMdd, an empty field null. A template with
// "tail" (the names of its fields) reads the file's last line as the tail, a map, when the whole file is parsed.
package com.dalnovex.comet.file.core;

import com.dalnovex.comet.file.api.model.FileData;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.propertyeditors.CustomDateEditor;

public final class FileParseUtils {

    private FileParseUtils() {
    }

    /** Lines beginIndex to beginIndex + pageSize - 1 (counted from 0) of the file, parsed by the template. */
    public static FileData getFileData(String filePath, String fileName, String template, int beginIndex, int pageSize) {
        FileData fileData = new FileData();
        fileData.setBodyData(rows(layout(template), lines(filePath, fileName).stream().skip(beginIndex).limit(pageSize).collect(Collectors.toList())));
        return fileData;
    }

    /** The whole file parsed by the template, its last line as the tail when the template has one. */
    public static FileData getFileData(String filePath, String fileName, String template) {
        Properties layout = layout(template);
        List<String> lines = lines(filePath, fileName);
        FileData fileData = new FileData();
        if (layout.getProperty("tail") != null && !lines.isEmpty()) {
            String[] names = layout.getProperty("tail").split("\\|");
            String[] values = lines.remove(lines.size() - 1).split("\\|", -1);
            Map<String, String> tail = new HashMap<>();
            for (int i = 0; i < names.length && i < values.length; i++) {
                tail.put(names[i], values[i].isEmpty() ? null : values[i]);
            }
            fileData.setTailData(tail);
        }
        fileData.setBodyData(rows(layout, lines));
        return fileData;
    }

    private static Properties layout(String template) {
        Properties layout = new Properties();
        try (InputStream in = FileParseUtils.class.getClassLoader().getResourceAsStream("file-template/" + template + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("no file template " + template);
            }
            layout.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return layout;
    }

    private static List<String> lines(String filePath, String fileName) {
        try (Stream<String> lines = Files.lines(Paths.get(filePath, fileName), StandardCharsets.UTF_8)) {
            return lines.filter(l -> !l.isEmpty()).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Object> rows(Properties layout, List<String> lines) {
        String[] fields = layout.getProperty("fields").split("\\|");
        Class<?> type;
        try {
            type = Class.forName(layout.getProperty("class"));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("template: " + e.getMessage(), e);
        }
        List<Object> rows = new ArrayList<>();
        for (String line : lines) {
            Object row = BeanUtils.instantiateClass(type);
            BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(row);
            wrapper.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyyMMdd"), true));
            String[] values = line.split("\\|", -1);
            for (int i = 0; i < fields.length && i < values.length; i++) {
                wrapper.setPropertyValue(fields[i], values[i].isEmpty() ? null : values[i]);
            }
            rows.add(row);
        }
        return rows;
    }
}
