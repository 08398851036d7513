/*
 * Finds, downloads and pages through a source system's end-of-day files for the run date.
 * remoteFiles turns each registration with end flag N and ok flag Y into exchange-area paths.
 * loadFile downloads one of them, and analyseFile pages through the local copy under
 * lroot/systemId, so loadFile with a null directory must run first. The source system is the name
 * of the file's parent directory, and the empty page that ends a read sets end flag Y on this
 * system's registrations of the fixed type.
 */
package com.dalnovex.accounting.engine.fileaccess.service;

import com.dalnovex.accounting.dbmodel.BsFileCheck;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.FileSystemServiceImpl;
import com.dalnovex.accounting.util.SftpProperties;
import com.dalnovex.comet.batch.util.FileUtil;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

/**
 * 来源系统日终文件接入的共用部分：文件在交换区来源系统目录中，由会计日期的文件检查登记(bs_file_check)指明，
 * 核对相符(完成标志Y)、未接入(结束标志N)的文件可接入；文件下载到本机文件根目录的来源系统目录，按页读为一行一条的记录，
 * 读完(空页)时该系统该类文件的登记结束标志为Y(已接入，待核对并账)
 *
 * @param <T> 文件行的记录类型
 */
public abstract class AbstractEodFileAccess<T> {

    @Resource
    private BsFileCheckDao bsFileCheckDao;
    @Resource(name = "fileSystemService")
    private FileSystemServiceImpl fileSystemService;
    @Resource
    private SftpProperties sftpProperties;
    @Resource
    protected GlStor glStor;

    /**
     * Fixed by the subclass and read only when analyseFile closes registrations; remoteFiles takes
     * its type from the caller instead.
     */
    private final String fileType;
    /**
     * Handed to FileUtil so each file line maps to one record of this class.
     */
    private final Class<T> rowType;

    protected AbstractEodFileAccess(String fileType, Class<T> rowType) {
        this.fileType = fileType;
        this.rowType = rowType;
    }

    /**
     * 会计日期可接入的该类文件(交换区路径)
     *
     * @param fileType 文件类型
     * @param systemId 来源系统，为空不限
     */
    public List<String> remoteFiles(String fileType, String systemId) {
        List<String> files = new ArrayList<>();
        // Only registrations with end flag N and ok flag Y; a null systemId leaves the system
        // unrestricted.
        for (BsFileCheck fileCheck : fileChecks(systemId, fileType, "N", "Y")) {
            String fileName = fileNameOf(fileCheck);
            // The registered name has its date replaced first and is listed in the registration's
            // own system directory, so one registration may yield several paths or none.
            files.addAll(fileSystemService.listFiles(fileName, fileType, fileCheck.getSystemId()));
        }
        return files;
    }

    /**
     * 文件下载到本地目录
     *
     * @param localDir   本地目录，为空时为本机文件根目录下的来源系统目录(analyseFile读取的位置)
     * @param remoteFile 交换区文件
     */
    public void loadFile(String localDir, String remoteFile) {
        String systemId = systemOf(remoteFile);
        // A null localDir means lroot/systemId, the only place readRows looks.
        fileSystemService.isDownloadFile(remoteFile, localDir != null ? localDir : localDir(systemId).toString(), systemId);
    }

    /**
     * 读已下载文件的一页：自offset行起pageSize行；读完(空页)时该系统该类文件的登记为已接入
     */
    public List<T> analyseFile(String remoteFile, int offset, int pageSize) {
        String systemId = systemOf(remoteFile);
        List<T> rows = readRows(remoteFile, offset, pageSize);
        for (T row : rows) {
            fill(row, systemId);
        }
        // An empty page marks the end of the file, so callers must keep paging until one comes
        // back empty for the registrations to be closed.
        if (rows.isEmpty()) {
            for (BsFileCheck fileCheck : fileChecks(systemId, fileType, "N", "Y")) {
                endFile(fileCheck, "Y");
            }
        }
        return rows;
    }

    /**
     * 已下载文件的一页：自offset行起pageSize行
     */
    protected List<T> readRows(String remoteFile, int offset, int pageSize) {
        // Example: remote /xchg/ABC/f.txt with lroot /data reads /data/ABC/f.txt; only the last
        // name of the remote path is kept.
        Path localFile = localDir(systemOf(remoteFile)).resolve(Paths.get(remoteFile).getFileName());
        return FileUtil.readFileToList(localFile.toString(), rowType, offset, pageSize);
    }

    /**
     * 补记录中文件未给的来源系统等，默认不补
     */
    protected void fill(T row, String systemId) {
    }

    /**
     * 会计日期的文件检查登记：来源系统、文件类型、结束标志、完成标志为空不限
     */
    protected List<BsFileCheck> fileChecks(String systemId, String fileType, String endFlag, String okFlag) {
        BsFileCheck query = new BsFileCheck();
        query.setSystemId(systemId);
        query.setFileType(fileType);
        query.setTranDate(glStor.getGlSystem().getRunDate());
        query.setEndFlag(endFlag);
        query.setOkFlag(okFlag);
        return bsFileCheckDao.selectBatchFileCheck(query);
    }

    /**
     * 置登记的结束标志
     */
    protected void endFile(BsFileCheck fileCheck, String endFlag) {
        // Only seqNo and the new end flag are set on the update object.
        BsFileCheck ended = new BsFileCheck();
        ended.setSeqNo(fileCheck.getSeqNo());
        ended.setEndFlag(endFlag);
        bsFileCheckDao.update(ended);
    }

    /**
     * 登记的文件名(日期已替换)
     */
    protected String fileNameOf(BsFileCheck fileCheck) {
        return bsFileCheckDao.forDateChange(fileCheck).getFileName();
    }

    /**
     * 来源系统：交换区文件所在的系统目录名
     */
    protected static String systemOf(String remoteFile) {
        // Example: /xchg/ABC/f.txt gives ABC. A bare name with no directory has no parent and
        // throws NullPointerException.
        return Paths.get(remoteFile).getParent().getFileName().toString();
    }

    private Path localDir(String systemId) {
        return Paths.get(sftpProperties.getLroot(), systemId);
    }
}
