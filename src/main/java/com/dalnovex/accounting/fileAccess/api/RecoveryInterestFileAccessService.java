package com.dalnovex.accounting.fileAccess.api;

import com.dalnovex.accounting.vat.entity.RecoveryInterestSplitModel;

import java.util.List;
import java.util.Map;

/**
 * 回收利息拆分明细文件接入：来源系统报送的回收利息登记为价税分离预处理记录
 */
public interface RecoveryInterestFileAccessService {

    /**
     * 会计日期已核对待导入的回收利息拆分明细文件(交换区路径)
     *
     * @param param 条件，systemId 限定来源系统，为空不限
     */
    List<String> remoteFiles(Map<String, Object> param);

    /**
     * 明细文件下载到本地目录
     *
     * @param localDir   本地目录，为空时为本机文件根目录下的来源系统目录(analyseFile 读取的位置)
     * @param remoteFile 交换区文件
     */
    void loadFile(String localDir, String remoteFile);

    /**
     * 读已下载的明细文件的一页：自offset行起pageSize行；读完(空页)时该系统的文件检查登记为结束
     */
    List<RecoveryInterestSplitModel> analyseFile(String remoteFile, int offset, int pageSize);

    /**
     * 应税科目的回收利息登记为待价税分离的预处理记录，记入会计日期
     */
    void businessDeal(List<RecoveryInterestSplitModel> rows);
}
