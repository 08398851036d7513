/*
 * Branch lookups over GlFmBranchDao. query throws COMMON0007 when the branch is missing, while
 * getInternalClient returns null instead. The list and update methods pass straight through to the
 * DAO.
 */
package com.dalnovex.accounting.fm.service;

import com.dalnovex.accounting.dbmodel.GlFmBranch;
import com.dalnovex.accounting.fm.api.BranchService;
import com.dalnovex.accounting.fm.dao.GlFmBranchDao;
import com.dalnovex.accounting.util.Exceptions;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 机构查询
 */
@Service
public class BranchServiceImpl implements BranchService {

    @Resource
    private GlFmBranchDao glFmBranchDao;

    @Override
    public GlFmBranch query(String branch) {
        GlFmBranch key = new GlFmBranch();
        key.setBranch(branch);
        GlFmBranch glFmBranch = glFmBranchDao.selectByPrimaryKey(key);
        if (glFmBranch == null) {
            // The branch number is the message argument, so the error names the branch that was
            // not found.
            throw Exceptions.createException("COMMON0007", branch);
        }
        return glFmBranch;
    }

    @Override
    public String getInternalClient(String branch) {
        GlFmBranch key = new GlFmBranch();
        key.setBranch(branch);
        GlFmBranch glFmBranch = glFmBranchDao.selectByPrimaryKey(key);
        // Null is returned both when the branch is missing and when its internal client is null,
        // and callers cannot tell these cases apart.
        return glFmBranch == null ? null : glFmBranch.getInternalClient();
    }

    @Override
    public List<GlFmBranch> list(GlFmBranch glFmBranch) {
        return glFmBranchDao.selectList(glFmBranch);
    }

    @Override
    public int update(GlFmBranch glFmBranch) {
        return glFmBranchDao.update(glFmBranch);
    }

    @Override
    public List<GlFmBranch> list() {
        // Unlike list(example), this list is sorted by branch number.
        return glFmBranchDao.selectAllBranch();
    }

}
