/*
 * Imports recovery-interest split files on top of AbstractEodFileAccess, configured with this file
 * type and row class. loadFile is inherited from that base. Callers page through analyseFile until
 * it returns an empty page, which closes the system's file check records with flag I. Each page
 * goes to businessDeal, which turns the rows into posting records and passes them to the VAT
 * service for pre-processing and commit.
 */
package com.dalnovex.accounting.fileAccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.engine.fileaccess.service.AbstractEodFileAccess;
import com.dalnovex.accounting.fileAccess.api.RecoveryInterestFileAccessService;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.RecoveryInterestSplitModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 回收利息拆分明细文件接入：文件在来源系统的交换区目录中，由文件检查登记(bs_file_check，文件类型
 * RECOVERY_INTEREST_SPLIT)指明；汇总核对相符(完成标志Y)、未导入(结束标志N)的文件可导入，导入完结束标志为I
 */
@Service
public class RecoveryInterestFileAccessServiceImpl extends AbstractEodFileAccess<RecoveryInterestSplitModel>
        implements RecoveryInterestFileAccessService {

    /**
     * The same code is used to list files, to find file check records and as the data flag of each
     * posting.
     */
    private static final String FILE_TYPE = FileTypeEnum.RECOVERY_INTEREST_SPLIT.getCode();

    @Resource
    private IVatService iVatService;

    public RecoveryInterestFileAccessServiceImpl() {
        super(FILE_TYPE, RecoveryInterestSplitModel.class);
    }

    @Override
    public List<String> remoteFiles(Map<String, Object> param) {
        // param must not be null. A missing systemId passes null, which the interface describes as
        // no system restriction.
        return remoteFiles(FILE_TYPE, (String) param.get("systemId"));
    }

    @Override
    public List<RecoveryInterestSplitModel> analyseFile(String remoteFile, int offset, int pageSize) {
        List<RecoveryInterestSplitModel> rows = readRows(remoteFile, offset, pageSize);
        // An empty page marks the end of the file. Every file check record found for this system
        // and type is then ended with I. An empty first read closes them too.
        if (rows.isEmpty()) {
            for (BsFileCheck fileCheck : fileChecks(systemOf(remoteFile), FILE_TYPE, null, null)) {
                endFile(fileCheck, "I");
            }
        }
        return rows;
    }

    @Override
    public void businessDeal(List<RecoveryInterestSplitModel> rows) {
        Date runDate = glStor.getGlSystem().getRunDate();
        List<BsGlPost> posts = new ArrayList<>();
        for (RecoveryInterestSplitModel row : rows) {
            BsGlPost post = new BsGlPost();
            // Copies the properties with matching names from the row. Post date and data flag are
            // set afterwards, so the run date and file type override any copied values.
            BeanUtils.copyProperties(row, post);
            post.setPostDate(runDate);
            post.setDataFlag(FILE_TYPE);
            posts.add(post);
        }
        // Pre-processing and commit run once per page, so each page is saved independently of the
        // next.
        iVatService.preDbCommit(iVatService.preVatService(posts));
    }
}
