/*
 * File definition for one system, business type and file type. busiFileType gives the file's role
 * and inOut its direction. The outside and inside path and name formats are kept as format
 * strings.
 */
package com.dalnovex.accounting.dbmodel;

import com.dalnovex.comet.dao.model.BasePo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件定义：系统、业务类型、文件类型、文件用途(DETAIL 明细、SUM 汇总、OK 完成标志)与外部路径、文件名格式
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GlFileDefine extends BasePo {

    private static final long serialVersionUID = 1L;

    private String systemId;
    private String busiType;
    private String fileType;
    private String busiFileType;
    private String inOut;
    private String outsidePathFormat;
    private String outsideNameFormat;
    private String insidePathFormat;
    private String insideNameFormat;
}
