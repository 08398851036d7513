package com.dalnovex.accounting.engine.fileaccess.api;

/**
 * 汇总文件核对
 */
public interface SumFileAccessService {

    /**
     * 会计日期各来源系统待核对的汇总文件与其所列明细文件核对(文件存在、行数相符)。相符时汇总文件登记结束，
     * 明细文件登记可导入(完成标志Y)及其行数；不符时两者登记为错误并抛出异常
     *
     * @param sumFileType    汇总文件类型
     * @param detailFileType 明细文件类型
     */
    void fileCheck(String sumFileType, String detailFileType);

    /**
     * 同{@link #fileCheck(String, String)}，限于一个来源系统；未给汇总文件类型时核对该系统待核对的明细文件在交换区存在，
     * 存在时登记可导入(完成标志Y)及其行数，不存在时登记为错误并抛出异常
     *
     * @param sumFileType    汇总文件类型，可为空
     * @param detailFileType 明细文件类型
     * @param systemId       来源系统，为空不限
     */
    void fileCheck(String sumFileType, String detailFileType, String systemId);
}
