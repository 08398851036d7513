/*
 * Repository for file definitions. It resolves the date placeholder in their path and name
 * patterns and lists the definitions for one file exchange. A caller usually fetches definitions
 * with getcolList and then passes them through forDateChange with the processing date. The result
 * is the concrete directory and file names for detail, summary and completion-flag files. The
 * substitution mutates the passed objects in place rather than copying them.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * GlFileDefine数据处理类
 */
@Repository
public class GlFileDefineDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlFileDefine";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 文件定义的路径、文件名中的日期占位符*DATE*换为日期(yyyyMMdd)
     *
     * @return 传入的文件定义，无文件定义时为null
     */
    public GlFileDefine forDateChange(GlFileDefine glFileDefine, Date date) {
        // A null definition passes through as null, which lets the list overload skip missing
        // entries without failing.
        if (glFileDefine == null) {
            return null;
        }
        // The date string is built once and reused for all four patterns, so every path and name
        // in one definition carries the same date.
        String day = BusiUtil.convertDate2Str(date);
        if (glFileDefine.getOutsidePathFormat() != null) {
            glFileDefine.setOutsidePathFormat(glFileDefine.getOutsidePathFormat().replace("*DATE*", day));
        }
        if (glFileDefine.getOutsideNameFormat() != null) {
            glFileDefine.setOutsideNameFormat(glFileDefine.getOutsideNameFormat().replace("*DATE*", day));
        }
        if (glFileDefine.getInsidePathFormat() != null) {
            glFileDefine.setInsidePathFormat(glFileDefine.getInsidePathFormat().replace("*DATE*", day));
        }
        if (glFileDefine.getInsideNameFormat() != null) {
            glFileDefine.setInsideNameFormat(glFileDefine.getInsideNameFormat().replace("*DATE*", day));
        }
        // The same instance is returned after in-place changes; calling this twice has no further
        // effect, because the placeholder is gone after the first pass.
        return glFileDefine;
    }

    /**
     * 各文件定义的日期占位符换为日期，见{@link #forDateChange(GlFileDefine, Date)}
     *
     * @return 传入的文件定义
     */
    public List<GlFileDefine> forDateChange(List<GlFileDefine> glFileDefines, Date date) {
        // Each element is changed in place and the per-element return value is ignored, so null
        // elements stay null; a null list itself fails on forEach.
        glFileDefines.forEach(glFileDefine -> forDateChange(glFileDefine, date));
        return glFileDefines;
    }

    /**
     * 文件类型(EOD等)、业务类型、系统与收发方向的文件定义(明细、汇总、完成标志文件)
     */
    public List<GlFileDefine> getcolList(String fileType, String busiType, String systemId, String inOut) {
        // All four criteria go into one map under the keys busiType, fileType, systemId and inOut,
        // which the getcolList statement reads.
        Map<String, Object> param = new HashMap<>();
        param.put("busiType", busiType);
        param.put("fileType", fileType);
        param.put("systemId", systemId);
        param.put("inOut", inOut);
        return selectList("getcolList", param);
    }
}
