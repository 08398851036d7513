/*
 * Reads and writes the small summary files that go with exchanged detail files. summaryCreate
 * writes one line per detail file. allFileCheckFlg parses the first non-blank line of a flag file
 * into name, row count and size. The class name shadows java.nio.file.Files, so the JDK class is
 * always written out in full.
 */
package com.dalnovex.accounting.engine.fileaccess.util;

import com.dalnovex.accounting.engine.fileaccess.entity.SummaryDataModel;
import com.dalnovex.accounting.model.AllFileCheckFlg;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 交换文件的工具：汇总文件的读写
 */
public final class Files {

    private Files() {
    }

    /**
     * 写汇总文件：每个明细文件一行，明细文件名、行数、大小以separator分隔；已有的文件被覆盖
     *
     * @param summaryDataModels 明细文件
     * @param fileName          汇总文件路径
     * @param separator         分隔符
     * @param charset           字符集
     */
    public static void summaryCreate(List<SummaryDataModel> summaryDataModels, String fileName, String separator, String charset) {
        List<String> lines = new ArrayList<>();
        for (SummaryDataModel model : summaryDataModels) {
            // getDetailFileRows must not be null. toPlainString keeps exponent notation out of the
            // count, so 1E+3 is written as 1000.
            lines.add(String.join(separator, model.getDetailFileName(), model.getDetailFileRows().toPlainString(), model.getDetailFileSize()));
        }
        File file = new File(fileName);
        try {
            // Missing parent directories are created first, so writing into a new directory does
            // not fail.
            if (file.getAbsoluteFile().getParentFile() != null) {
                java.nio.file.Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            }
            // Each line is followed by the platform line separator. An existing file is truncated.
            java.nio.file.Files.write(file.toPath(), lines, Charset.forName(charset));
        } catch (IOException e) {
            throw new UncheckedIOException(fileName, e);
        }
    }

    /**
     * 读文件摘要(FLG文件)的首个非空行：明细文件名|行数|大小
     */
    public static AllFileCheckFlg allFileCheckFlg(String path, String charset) {
        List<String> lines;
        try {
            lines = java.nio.file.Files.readAllLines(Paths.get(path), Charset.forName(charset));
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
        AllFileCheckFlg flg = new AllFileCheckFlg();
        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // A limit of -1 keeps empty trailing fields. So "A.txt|120|4096" gives name A.txt,
            // count 120 and size 4096, while "A.txt||" leaves count and size null. A non-numeric
            // count or size throws NumberFormatException.
            String[] values = line.trim().split("\\|", -1);
            flg.setFileName(values[0]);
            flg.setNum(values.length > 1 && !values[1].trim().isEmpty() ? Long.valueOf(values[1].trim()) : null);
            flg.setSize(values.length > 2 && !values[2].trim().isEmpty() ? Long.valueOf(values[2].trim()) : null);
            break;
        }
        // If the file has no non-blank line, the object is returned with no fields set.
        return flg;
    }
}
