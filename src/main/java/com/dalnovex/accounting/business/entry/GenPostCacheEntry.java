/*
 * Holds the per-batch state for entry generation: the loaded mapping parameters and system
 * parameters given at construction, a currency-keyed flat-plate parameter map that callers fill,
 * and two sets that remember which transaction-element combinations were already judged. Each
 * combination is reduced to one six-part string key, so every transaction row with the same six
 * elements shares one cached decision.
 */
package com.dalnovex.accounting.business.entry;

import com.dalnovex.accounting.dbmodel.BsGlTranHist;
import com.dalnovex.accounting.dbmodel.GlFlatPlateParam;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.model.AcMappingParamOutPut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一次分录生成批量的缓存：映射参数、系统参数、平盘参数，以及按免生成规则判定过的交易要素
 * (来源系统、交易类型、事件类型、金额类型、业务产品、核算状态)
 */
public class GenPostCacheEntry {

    private final AcMappingParamOutPut acMappingParamOutPut;
    private final GlSystem glSystem;
    /**
     * Keys already judged as no-generation; isNogen checks this set first, so a key that sits in
     * both sets counts as no-generation.
     */
    private final Set<String> glNogenSet = new HashSet<>();
    /**
     * Keys already judged as to-be-generated.
     */
    private final Set<String> glGenSet = new HashSet<>();
    /**
     * Starts empty; this object does not fill it.
     */
    private final Map<String, GlFlatPlateParam> flatPlateParamMap = new HashMap<>();

    public GenPostCacheEntry(AcMappingParamOutPut acMappingParamOutPut, GlSystem glSystem) {
        this.acMappingParamOutPut = acMappingParamOutPut;
        this.glSystem = glSystem;
    }

    public AcMappingParamOutPut getAcMappingParamOutPut() {
        return acMappingParamOutPut;
    }

    public GlSystem getGlSystem() {
        return glSystem;
    }

    /**
     * 币种的平盘参数缓存
     */
    public Map<String, GlFlatPlateParam> getFlatPlateParamMap() {
        // Returns the live map rather than a copy, so puts made by a caller are seen by every
        // later caller in the batch.
        return flatPlateParamMap;
    }

    /**
     * @return 0 未判定，1 免生成，2 生成
     */
    public int isNogen(BsGlTranHist bsGlTranHist) {
        // Result 0 means neither addGlNogenSet nor addGlGenSet has been called for this key yet.
        String key = key(bsGlTranHist);
        if (glNogenSet.contains(key)) {
            return 1;
        }
        return glGenSet.contains(key) ? 2 : 0;
    }

    /**
     * 待判定的免生成规则；无规则时为空
     */
    public List<String> getGlNogenRules(BsGlTranHist bsGlTranHist) {
        List<String> rules = acMappingParamOutPut.getNoGenRules();
        // The argument is not used; the same rule list is returned for every transaction, and a
        // null list becomes a new empty list on each call.
        return rules == null ? new ArrayList<>() : rules;
    }

    public void addGlNogenSet(BsGlTranHist bsGlTranHist) {
        glNogenSet.add(key(bsGlTranHist));
    }

    public void addGlGenSet(BsGlTranHist bsGlTranHist) {
        glGenSet.add(key(bsGlTranHist));
    }

    private static String key(BsGlTranHist h) {
        // String.valueOf turns a null element into the text "null", so rows that are null in the
        // same fields still share a key; for example system S, type T, event E, amount A, product
        // P and a null status give "S|T|E|A|P|null".
        return String.join("|", String.valueOf(h.getSystemId()), String.valueOf(h.getTranType()), String.valueOf(h.getEventType()),
                String.valueOf(h.getAmtType()), String.valueOf(h.getBusiProd()), String.valueOf(h.getAccountingStatus()));
    }
}
