/*
 * Reads and writes report draft header rows with the inherited DAO operations under the
 * GlRptDraftHeader namespace. header builds a key or query example from report id, date, draft
 * type, branch and currency. row copies such a key and adds company, amount and tax. replace
 * deletes by a key and then inserts a row. sum totals amount and tax over the rows that match an
 * example.
 */
package com.dalnovex.accounting.vat.dao.impl;

import com.dalnovex.accounting.dbmodel.GlRptDraftHeader;
import com.dalnovex.accounting.engine.dao.impl.BaseDaoSupportAc;

import java.math.BigDecimal;
import java.util.Date;

import org.springframework.stereotype.Repository;

/**
 * GlRptDraftHeader数据处理类
 */
@Repository
public class GlRptDraftHeaderDao extends BaseDaoSupportAc {
    private static final String NAMESPACE = "com.dalnovex.accounting.dbmodel.GlRptDraftHeader";

    protected String getNameSpace() {
        return NAMESPACE;
    }

    /**
     * 以新行替换底稿行：删去键对应的原行，新行非null时插入
     */
    public void replace(GlRptDraftHeader key, GlRptDraftHeader row) {
        // A null row turns replace into a plain delete, which VatCmptDataAcctServiceImpl relies on
        // for a branch with no accounts.
        delete(key);
        if (row != null) {
            insert(row);
        }
    }

    /**
     * 金额、税额累加到底稿行，无则新建
     */
    public void add(GlRptDraftHeader row) {
        // This calls the mapped statement named add rather than a plain insert, and the
        // add-or-create behaviour lives in that statement.
        insert("add", row);
    }

    /**
     * 机构在某报表某类底稿上各币种的金额、税额合计，无底稿返回null
     *
     * @return {金额, 税额}
     */
    public BigDecimal[] sumOfBranch(String rptId, Date rptDate, String draftType, String branch) {
        // Passing ccy as null leaves currency out of the example, so rows in every currency are
        // added together.
        return sum(header(rptId, rptDate, draftType, branch, null));
    }

    /**
     * 与样例相符的底稿行的金额、税额合计，无底稿返回null
     *
     * @return {金额, 税额}
     */
    public BigDecimal[] sum(GlRptDraftHeader example) {
        // sum stays null until a row is found, so callers can tell no draft apart from a zero
        // total. For example, rows (100, 6) and (null, 3) give {100, 9}.
        BigDecimal[] sum = null;
        for (GlRptDraftHeader found : selectList(example)) {
            if (sum == null) {
                sum = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
            }
            sum[0] = sum[0].add(zeroIfNull(found.getAmount()));
            sum[1] = sum[1].add(zeroIfNull(found.getTaxAmt()));
        }
        return sum;
    }

    /**
     * 底稿行的键(或查询样例)：为null的字段不作条件
     */
    public static GlRptDraftHeader header(String rptId, Date rptDate, String draftType, String branch, String ccy) {
        GlRptDraftHeader header = new GlRptDraftHeader();
        header.setRptId(rptId);
        header.setRptDate(rptDate);
        header.setDraftType(draftType);
        header.setBranch(branch);
        header.setCcy(ccy);
        return header;
    }

    /**
     * 键加上法人、金额、税额的底稿行
     */
    public static GlRptDraftHeader row(GlRptDraftHeader key, String company, BigDecimal amount, BigDecimal taxAmt) {
        // A fresh object is built from the key's fields, so the key itself is not changed.
        GlRptDraftHeader row = header(key.getRptId(), key.getRptDate(), key.getDraftType(), key.getBranch(), key.getCcy());
        row.setCompany(company);
        row.setAmount(amount);
        row.setTaxAmt(taxAmt);
        return row;
    }

    private static BigDecimal zeroIfNull(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
