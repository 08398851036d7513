/*
 * Looks up an account's history by internal key and account number, within an optional date range,
 * and converts each row to TranHistEntity.
 */
package com.dalnovex.accounting.intra.glintra.service;

import com.dalnovex.accounting.convert.GlTranHistToTranHistEntityConvert;
import com.dalnovex.accounting.dbmodel.GlTranHist;
import com.dalnovex.accounting.engine.dao.impl.GlTranHistDao;
import com.dalnovex.accounting.intra.glintra.entity.TranHistEntity;
import com.dalnovex.accounting.intra.glintra.inter.IAcctTranHist;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 自营账户动户查询：按账号(或内部键)及交易日期区间，按流水号排序
 */
@Service
public class AcctTranHistImpl implements IAcctTranHist {

    @Resource
    private GlTranHistDao glTranHistDao;

    @Override
    public List<TranHistEntity> acctTranQuery(TranHistEntity tranHistEntity, String startDate, String endDate) throws ParseException {
        // A new formatter per call, because SimpleDateFormat keeps state between parses. Strict
        // mode rejects values such as month 13 with a ParseException instead of rolling them over.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Map<String, Object> param = new HashMap<>();
        param.put("internalKey", tranHistEntity.getInternalKey());
        param.put("baseAcctNo", tranHistEntity.getBaseAcctNo());
        // A null bound is passed as a null parameter to selectByAcctAndDate.
        param.put("startDate", startDate == null ? null : format.parse(startDate));
        param.put("endDate", endDate == null ? null : format.parse(endDate));
        List<GlTranHist> glTranHists = glTranHistDao.selectList("selectByAcctAndDate", param);
        // Each GlTranHist goes through the shared converter, in the order the statement returns
        // them.
        return glTranHists.stream().map(GlTranHistToTranHistEntityConvert.INSTANCE::to).collect(Collectors.toList());
    }
}
