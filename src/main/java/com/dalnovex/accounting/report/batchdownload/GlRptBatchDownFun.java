package com.dalnovex.accounting.report.batchdownload;

import org.springframework.stereotype.Component;

/**
 * 报表批量下载公共功能；批量下载准备步骤(glRptBatchDownPreStep)持有它，尚未调用
 */
@Component
public class GlRptBatchDownFun {
}
