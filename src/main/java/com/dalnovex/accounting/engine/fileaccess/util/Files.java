package com.dalnovex.accounting.engine.fileaccess.util;

import com.dalnovex.accounting.model.AllFileCheckFlg;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Paths;
import java.util.List;

/**
 * 文件接入的文件读写
 */
public final class Files {

    private Files() {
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
            String[] values = line.trim().split("\\|", -1);
            flg.setFileName(values[0]);
            flg.setNum(values.length > 1 && !values[1].trim().isEmpty() ? Long.valueOf(values[1].trim()) : null);
            flg.setSize(values.length > 2 && !values[2].trim().isEmpty() ? Long.valueOf(values[2].trim()) : null);
            break;
        }
        return flg;
    }
}
