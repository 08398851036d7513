package com.dalnovex.accounting.model;

import com.dalnovex.accounting.dbmodel.GlProdAccounting;
import com.dalnovex.accounting.dbmodel.GlSettleRule;
import com.dalnovex.accounting.dbmodel.GlSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 分录生成所用的映射参数：免生成规则、科目、账务产品核算参数与往来清算规则
 */
@Data
public class AcMappingParamOutPut {

    /**
     * 分录免生成规则表达式
     */
    private List<String> noGenRules;
    /**
     * 科目号到科目
     */
    private Map<String, GlSubject> subjectMap = new HashMap<>();
    /**
     * 产品类型|核算状态 到 核算参数
     */
    private Map<String, GlProdAccounting> prodAccountingMap = new HashMap<>();
    /**
     * 清算类型|币种 到 往来清算规则
     */
    private Map<String, GlSettleRule> settleRuleMap = new HashMap<>();
}
