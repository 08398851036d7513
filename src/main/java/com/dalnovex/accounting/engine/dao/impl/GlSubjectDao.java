/*
 * Spring repository for general ledger subjects (GlSubject). Each method delegates to the
 * inherited selectList, either with a named statement plus a parameter or with a GlSubject example
 * object. The methods keep no state and share nothing, so callers may use them in any order.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.GlSubject;

import java.util.HashSet;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * GlSubject数据处理类
 */
@Repository
public class GlSubjectDao extends BaseDaoSupportAc {
    /**
     * The namespace is the fully qualified name of the GlSubject model class, and getNameSpace
     * hands it back to BaseDaoSupportAc.
     */
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlSubject";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 查询给定表内外类型(bspl_type)的科目号
     *
     * @param bsplTypes 类型列表
     * @return 科目号集合
     */
    public HashSet<String> getCodeByType(List<String> bsplTypes) {
        // The whole bsplTypes list goes to the named statement as its single parameter, so the
        // filtering happens in that statement, not here.
        List<String> codes = selectList("selectCodeByType", bsplTypes);
        // Copying into a HashSet collapses duplicate codes and gives callers constant-time
        // membership checks. The order of the query result is not kept.
        return new HashSet<>(codes);
    }

    /**
     * 科目类型(gl_type)为I或R的科目号
     */
    public List<String> selectIOrRByGlType() {
        return selectList("selectIOrRByGlType");
    }

    /**
     * 全部科目
     */
    public List<GlSubject> selectAll() {
        // Passes a freshly built GlSubject with no fields set as the example, so nothing here
        // narrows the selection.
        return selectList(new GlSubject());
    }

    /**
     * 表内外类型为C、M的科目
     */
    public List<GlSubject> selectAcSubjectInCM() {
        // Takes no parameter; the choice of the C and M types is made entirely inside the named
        // statement.
        return selectList("selectAcSubjectInCM");
    }

    /**
     * 归属范围(range_no)在列表中的科目
     */
    public List<GlSubject> selectSubjectByRangeNo(List<String> rangeNos) {
        return selectList("selectSubjectByRangeNo", rangeNos);
    }

    /**
     * 按样例查询科目
     */
    public List<GlSubject> selectInterInd(GlSubject glSubject) {
        // The caller's GlSubject goes to the inherited selectList unchanged, so which fields it
        // has set decides the rows returned.
        return selectList(glSubject);
    }
}
