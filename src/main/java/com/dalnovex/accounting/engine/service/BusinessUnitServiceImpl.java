/*
 * Lists the business units that match an example, in ascending business unit order.
 */
package com.dalnovex.accounting.engine.service;

import com.dalnovex.accounting.dbmodel.GlBusinessUnit;
import com.dalnovex.accounting.engine.api.BusinessUnitService;
import com.dalnovex.accounting.engine.dao.impl.GlBusinessUnitDao;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 业务单元查询
 */
@Service
public class BusinessUnitServiceImpl implements BusinessUnitService {

    @Resource
    private GlBusinessUnitDao glBusinessUnitDao;

    /**
     * 按业务单元排序
     */
    @Override
    public List<GlBusinessUnit> list(GlBusinessUnit glBusinessUnit) {
        List<GlBusinessUnit> units = glBusinessUnitDao.selectList(glBusinessUnit);
        // Sorts the DAO's list in place, so the caller gets that same list. A null business unit
        // in any row would make the sort throw NullPointerException.
        units.sort(Comparator.comparing(GlBusinessUnit::getBusinessUnit));
        return units;
    }
}
