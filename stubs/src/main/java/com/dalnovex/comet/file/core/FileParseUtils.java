// Stand-in for the maker's file library: parses a data file by a named layout template. The template is the
// classpath resource file-template/<name>.properties: "class" names the row bean and "fields" its properties
// in the order of a line's "|"-separated fields; a date field is yyyyMMdd, an empty field null.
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
import java.util.List;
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
        Properties layout = new Properties();
        try (InputStream in = FileParseUtils.class.getClassLoader().getResourceAsStream("file-template/" + template + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("no file template " + template);
            }
            layout.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String[] fields = layout.getProperty("fields").split("\\|");
        Class<?> type;
        try {
            type = Class.forName(layout.getProperty("class"));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("template " + template + ": " + e.getMessage(), e);
        }
        List<Object> rows = new ArrayList<>();
        try (Stream<String> lines = Files.lines(Paths.get(filePath, fileName), StandardCharsets.UTF_8)) {
            for (String line : lines.filter(l -> !l.isEmpty()).skip(beginIndex).limit(pageSize).collect(Collectors.toList())) {
                Object row = BeanUtils.instantiateClass(type);
                BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(row);
                wrapper.registerCustomEditor(Date.class, new CustomDateEditor(new SimpleDateFormat("yyyyMMdd"), true));
                String[] values = line.split("\\|", -1);
                for (int i = 0; i < fields.length && i < values.length; i++) {
                    wrapper.setPropertyValue(fields[i], values[i].isEmpty() ? null : values[i]);
                }
                rows.add(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FileData fileData = new FileData();
        fileData.setBodyData(rows);
        return fileData;
    }
}
