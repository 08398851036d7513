/*
 * Builds failure records from transaction history rows: properties are copied over and the
 * exception text is stored, cut to at most 500 characters.
 */
package com.dalnovex.accounting.common;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlErrorTranHist;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

/**
 * 异常记录公共处理
 */
@Component
public class GlErrorCommon {

    /**
     * 错误描述最大长度
     */
    private static final int MAX_DESC = 500;

    /**
     * 由处理失败的交易流水生成失败流水记录
     *
     * @param bsGlTranHist 交易流水
     * @param e            失败原因
     * @return 失败流水(序号由调用方另行分配)
     */
    public GlErrorTranHist createGlErrorTranHist(BsGlTranHist bsGlTranHist, Exception e) {
        GlErrorTranHist glErrorTranHist = new GlErrorTranHist();
        // Copies properties with matching names and types; fields not in the source keep their
        // defaults.
        BeanUtils.copyProperties(bsGlTranHist, glErrorTranHist);
        glErrorTranHist.setErrorDesc(getErrorMessage(e));
        return glErrorTranHist;
    }

    /**
     * 异常信息，无信息时取异常类名，超长截取
     */
    public String getErrorMessage(Exception e) {
        // A null message falls back to the exception's class name, so the description is never
        // null.
        String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
        // Cut by character count. For example, a 620-character message keeps its first 500
        // characters.
        return message.length() > MAX_DESC ? message.substring(0, MAX_DESC) : message;
    }
}
