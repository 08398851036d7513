/*
 * Returns the single injected subject amount access service for each kind of detail file.
 */
package com.dalnovex.accounting.engine.fileaccess.factory;

import com.dalnovex.accounting.engine.fileaccess.api.SubjectAmountFileAccessService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 科目金额文件接入的工厂：各类科目金额明细文件(当日、当前、精细化后、税务)格式相同，由同一实现接入
 */
@Component
public class SubjectAmountFileAccessFactory {

    @Resource
    private SubjectAmountFileAccessService subjectAmountFileAccessService;

    /**
     * @param fileType 明细文件类型
     * @return 该类文件的接入
     */
    public SubjectAmountFileAccessService getInstance(String fileType) {
        // Every fileType, including null or an unknown value, gets the same instance, so adding a
        // file type needs no change here.
        return subjectAmountFileAccessService;
    }
}
