/*
 * Returns the single injected summary-check service for each summary file type.
 */
package com.dalnovex.accounting.engine.fileaccess.factory;

import com.dalnovex.accounting.engine.fileaccess.api.SumFileAccessService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 汇总文件核对的工厂：按汇总文件类型取核对实现。各类汇总文件格式相同(明细文件名|行数|大小)，由同一实现核对
 */
@Component
public class SumFileAccessFactory {

    @Resource
    private SumFileAccessService sumFileAccessService;

    /**
     * @param sumFileType 汇总文件类型
     * @return 该类汇总文件的核对
     */
    public SumFileAccessService getInstance(String sumFileType) {
        // Every sumFileType, null included, gets the same instance, so a new summary type needs no
        // change here.
        return sumFileAccessService;
    }
}
