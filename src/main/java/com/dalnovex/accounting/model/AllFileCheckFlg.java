/*
 * Carries the file name, line count and byte size from one flag-file record, for checking a detail
 * file against it.
 */
package com.dalnovex.accounting.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 文件摘要(FLG文件)：明细文件名|行数|大小(字节)
 */
@Data
public class AllFileCheckFlg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private Long num;
    private Long size;
}
