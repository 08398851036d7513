package com.dalnovex.accounting.manager;

import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 总账公共参数存取
 */
@Component
public class GlStor {

    @Resource
    private GlSystemDao glSystemDao;

    /**
     * 取系统参数(会计日期等)，每次从库中读取，日切后即为新日期
     *
     * @return 系统参数
     */
    public GlSystem getGlSystem() {
        return glSystemDao.getDate();
    }
}
