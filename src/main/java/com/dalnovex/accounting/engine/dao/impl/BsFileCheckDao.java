/*
 * Reads and updates file-check registrations. It fills the date placeholder in their file names
 * from each registration's own date. The lookups build example entities or parameter objects and
 * pass them to named or example-based statements from the base DAO. The forDateChange methods
 * change the passed registrations in place and return them, so callers can chain the result of a
 * select into them.
 */
package com.dalnovex.accounting.engine.dao.impl;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.util.BusiUtil;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * BsFileCheck数据处理类
 */
@Repository
public class BsFileCheckDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.BsFileCheck";
    /**
     * Literal token searched for in file names.
     */
    private static final String DATE_HOLDER = "*DATE*";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 按样例的非空字段(来源系统、文件类型、结束标志、完成标志、日期)查询文件检查登记
     */
    public List<BsFileCheck> selectBatchFileCheck(BsFileCheck bsFileCheck) {
        return selectList("selectBatchFileCheck", bsFileCheck);
    }

    /**
     * 文件名、本地路径中的日期占位符*DATE*换为登记日期(yyyyMMdd)
     *
     * @return 传入的登记
     */
    public BsFileCheck forDateChange(BsFileCheck bsFileCheck) {
        // The date is derived per registration, so registrations in one list can resolve to
        // different dates.
        String day = BusiUtil.convertDate2Str(bsFileCheck.getTranDate());
        // String.replace swaps every occurrence. For example, a day string D turns "GL_*DATE*.txt"
        // into "GL_D.txt". A null day or null name leaves the field untouched.
        if (day != null && bsFileCheck.getFileName() != null) {
            bsFileCheck.setFileName(bsFileCheck.getFileName().replace(DATE_HOLDER, day));
        }
        if (day != null && bsFileCheck.getLocalFileName() != null) {
            bsFileCheck.setLocalFileName(bsFileCheck.getLocalFileName().replace(DATE_HOLDER, day));
        }
        return bsFileCheck;
    }

    /**
     * 按样例的非空字段查询，空样例为全部
     */
    public List<BsFileCheck> selectAll(BsFileCheck condition) {
        return selectList(condition);
    }

    /**
     * 来源系统会计日期的文件检查登记是否全部结束(结束标志为I)；无登记时为true
     */
    public boolean allStatusIsI(String systemId) {
        // A null count is treated like zero, so both give true.
        Integer notEnded = selectOne("countNotEndedBySystem", systemId);
        return notEnded == null || notEnded == 0;
    }

    /**
     * 该日该类文件结束标志为endFlag的各系统登记
     */
    public List<BsFileCheck> getSystem(String fileType, Date tranDate, String endFlag) {
        // systemId is left null, so the result covers every system that has a matching
        // registration.
        BsFileCheck example = new BsFileCheck();
        example.setFileType(fileType);
        example.setTranDate(tranDate);
        example.setEndFlag(endFlag);
        return selectBatchFileCheck(example);
    }

    /**
     * 置来源系统该日该类文件的结束标志
     */
    public int updateByFile(String fileType, String systemId, Date tranDate, String endFlag) {
        // The entity is a parameter for the named statement updateBySystemAndFileType, not a row
        // to save. Its four fields carry the match keys and the new flag.
        BsFileCheck bsFileCheck = new BsFileCheck();
        bsFileCheck.setFileType(fileType);
        bsFileCheck.setSystemId(systemId);
        bsFileCheck.setTranDate(tranDate);
        bsFileCheck.setEndFlag(endFlag);
        return update("updateBySystemAndFileType", bsFileCheck);
    }

    /**
     * 各登记的文件名、本地路径中的日期占位符*DATE*换为其登记日期，见{@link #forDateChange(BsFileCheck)}
     *
     * @return 传入的登记列表
     */
    public List<BsFileCheck> forDateChange(List<BsFileCheck> bsFileChecks) {
        // Each element is changed in place. A null element passed to the single-registration
        // overload throws NullPointerException.
        bsFileChecks.forEach(this::forDateChange);
        return bsFileChecks;
    }
}
