package com.dalnovex.accounting.business.entry;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 会计映射参数加载组件
 */
@Component
public class AcMappingParamInitComponent {

    private static final Logger log = LoggerFactory.getLogger(AcMappingParamInitComponent.class);

    @Resource
    private GlFmBranchDao glFmBranchDao;

    /**
     * 加载机构参数
     *
     * @return 机构号到机构参数的映射，按机构号排序
     */
    public Map<String, GlFmBranch> dealGlBranch() {
        List<GlFmBranch> branches = glFmBranchDao.selectAllBranch();
        Map<String, GlFmBranch> branchMap = new LinkedHashMap<>();
        for (GlFmBranch branch : branches) {
            branchMap.put(branch.getBranch(), branch);
        }
        log.debug("加载机构参数{}条", branchMap.size());
        return branchMap;
    }
}
