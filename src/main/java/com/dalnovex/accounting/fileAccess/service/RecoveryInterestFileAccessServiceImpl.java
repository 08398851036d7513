package com.dalnovex.accounting.fileAccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.dbmodel.BsGlPost;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.engine.fileaccess.enums.FileTypeEnum;
import com.dalnovex.accounting.fileAccess.api.RecoveryInterestFileAccessService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.accounting.vat.api.IVatService;
import com.dalnovex.accounting.vat.entity.RecoveryInterestSplitModel;
import com.dalnovex.comet.batch.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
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
public class RecoveryInterestFileAccessServiceImpl implements RecoveryInterestFileAccessService {

    private static final String FILE_TYPE = FileTypeEnum.RECOVERY_INTEREST_SPLIT.getCode();

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemService;
    @Resource
    private SftpProperties sftpProperties;
    @Resource
    private GlStor glStor;
    @Resource
    private IVatService iVatService;

    @Override
    public List<String> remoteFiles(Map<String, Object> param) {
        BsFileCheck query = new BsFileCheck();
        query.setSystemId((String) param.get("systemId"));
        query.setFileType(FILE_TYPE);
        query.setTranDate(glStor.getGlSystem().getRunDate());
        query.setEndFlag("N");
        query.setOkFlag("Y");
        List<String> files = new ArrayList<>();
        for (BsFileCheck fileCheck : bsFileCheckDao.selectBatchFileCheck(query)) {
            String fileName = bsFileCheckDao.forDateChange(fileCheck).getFileName();
            files.addAll(fileSystemService.listFiles(fileName, FILE_TYPE, fileCheck.getSystemId()));
        }
        return files;
    }

    @Override
    public void loadFile(String localDir, String remoteFile) {
        String systemId = systemOf(remoteFile);
        fileSystemService.isDownloadFile(remoteFile, localDir != null ? localDir : localDir(systemId).toString(), systemId);
    }

    @Override
    public List<RecoveryInterestSplitModel> analyseFile(String remoteFile, int offset, int pageSize) {
        String systemId = systemOf(remoteFile);
        Path localFile = localDir(systemId).resolve(Paths.get(remoteFile).getFileName());
        List<RecoveryInterestSplitModel> rows = FileUtil.readFileToList(localFile.toString(), RecoveryInterestSplitModel.class, offset, pageSize);
        if (rows.isEmpty()) {
            BsFileCheck query = new BsFileCheck();
            query.setSystemId(systemId);
            query.setFileType(FILE_TYPE);
            query.setTranDate(glStor.getGlSystem().getRunDate());
            for (BsFileCheck fileCheck : bsFileCheckDao.selectBatchFileCheck(query)) {
                BsFileCheck ended = new BsFileCheck();
                ended.setSeqNo(fileCheck.getSeqNo());
                ended.setEndFlag("I");
                bsFileCheckDao.update(ended);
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
            BeanUtils.copyProperties(row, post);
            post.setPostDate(runDate);
            post.setDataFlag(FILE_TYPE);
            posts.add(post);
        }
        iVatService.preDbCommit(iVatService.preVatService(posts));
    }

    /**
     * 来源系统：交换区文件所在的系统目录名
     */
    private static String systemOf(String remoteFile) {
        return Paths.get(remoteFile).getParent().getFileName().toString();
    }

    private Path localDir(String systemId) {
        return Paths.get(sftpProperties.getLroot(), systemId);
    }
}
