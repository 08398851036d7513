/*
 * Writes one day's detail data for a business type to a file and registers the file with its row
 * count. A call finds the outbound DETAIL file definition for the type and file type, and resolves
 * its dated path and name. It then runs the statement named by the flag with the date and any
 * extra parameters, and writes the rows. Finally it replaces any earlier registration of the same
 * absolute path.
 */
package com.dalnovex.accounting.engine.filetakeout.service;

import com.dalnovex.accounting.dbmodel.BsFileCheckDetailOut;
import com.dalnovex.accounting.dbmodel.GlFileDefine;
import com.dalnovex.accounting.engine.dao.impl.BsFileCheckDetailOutDao;
import com.dalnovex.accounting.engine.dao.impl.GlFileDefineDao;
import com.dalnovex.accounting.engine.filetakeout.api.GlFileTakeOutService;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.Exceptions;
import com.dalnovex.comet.batch.util.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 卸数文件：数据取自文件定义命名空间中以种类为名的语句，文件路径与名称中的*DATE*为数据日期；
 * 写出的文件与行数登记在卸数文件登记(bs_file_check_detail_out)
 */
@Service
public class GlFileTakeOutServiceImpl implements GlFileTakeOutService {

    @Resource
    private GlFileDefineDao glFileDefineDao;
    @Resource
    private BsFileCheckDetailOutDao bsFileCheckDetailOutDao;
    @Resource
    private GlStor glStor;

    @Override
    public void fileTakeOut(String flag, String fileType, Date date) {
        // Delegates with no extra query parameters.
        fileTakeOut(flag, fileType, date, null);
    }

    @Override
    public void fileTakeOut(String flag, String fileType, Date date, Map<String, String> params) {
        // A null date falls back to the system run date, so a call without a date unloads the
        // current accounting day.
        Date day = BusiUtil.isNull(date) ? glStor.getGlSystem().getRunDate() : date;
        GlFileDefine example = new GlFileDefine();
        example.setBusiType(flag);
        example.setFileType(fileType);
        example.setBusiFileType("DETAIL");
        example.setInOut("OUT");
        List<GlFileDefine> defines = glFileDefineDao.selectList(example);
        // Without any matching definition the call stops with FILETAKEOUT0015. When several match,
        // only the first is used.
        if (BusiUtil.isNull(defines)) {
            throw Exceptions.createException("FILETAKEOUT0015");
        }
        // The date-resolved definition returned here supplies the output directory and file name.
        GlFileDefine define = glFileDefineDao.forDateChange(defines.get(0), day);
        Map<String, Object> param = new HashMap<>();
        if (params != null) {
            param.putAll(params);
        }
        // The date is put after the caller's parameters, so a caller-supplied date entry is
        // overwritten by the resolved day.
        param.put("date", day);
        List<Object> rows = glFileDefineDao.selectList(flag, param);
        File file = new File(define.getOutsidePathFormat(), define.getOutsideNameFormat());
        FileUtil.write(file.getPath(), rows, false);

        BsFileCheckDetailOut old = new BsFileCheckDetailOut();
        old.setDetailFileName(file.getAbsolutePath());
        // Deleting by absolute file name first keeps one registration per file when the same day
        // is unloaded again.
        bsFileCheckDetailOutDao.delete(old);
        BsFileCheckDetailOut out = new BsFileCheckDetailOut();
        out.setSystemId(define.getSystemId());
        out.setBusiType(flag);
        out.setFileType(fileType);
        out.setTranDate(day);
        // End flag Y marks the file as finished, and the count is the number of rows just written.
        out.setEndFlag("Y");
        out.setNum(rows.size());
        out.setDetailFileName(file.getAbsolutePath());
        bsFileCheckDetailOutDao.insert(out);
    }
}
