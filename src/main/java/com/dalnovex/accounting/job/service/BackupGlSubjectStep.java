/*
 * Keeps a dated history of GL subject rows by comparing the current subjects with the history rows
 * that getGlSubjetHist returns for the run date. New history versions start on the run date and
 * get an open-ended end date. With no history rows at all, every subject is copied. Otherwise, a
 * subject whose fields differ from its history (judged by allEquals) gets its old row closed and a
 * new one opened, and a subject with no history row gets a new row. History rows for subjects no
 * longer present are left as they are.
 */
package com.dalnovex.accounting.job.service;

import com.dalnovex.accounting.dbmodel.GlSubject;
import com.dalnovex.accounting.dbmodel.GlSubjectHist;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectDao;
import com.dalnovex.accounting.engine.dao.impl.GlSubjectHistDao;
import com.dalnovex.accounting.manager.GlStor;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.JSONS;
import com.dalnovex.comet.batch.AbstractTStep;
import com.dalnovex.comet.batch.model.NormalStepContext;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service("BackupGlSubjectStep")
public class BackupGlSubjectStep extends AbstractTStep {

    private static final Logger log = LoggerFactory.getLogger(BackupGlSubjectStep.class);


    @Resource
    private GlSubjectDao glSubjectDao;

    @Resource
    private GlSubjectHistDao glSubjectHistDao;

    @Resource
    private GlStor glStor;

    @Override
    public void exe(NormalStepContext normalStepContext) {
        Date runDate = glStor.getGlSystem().getRunDate();
        List<GlSubject> glSubjects = glSubjectDao.selectAll();
        List<GlSubjectHist> glSubjetHists = glSubjectHistDao.getGlSubjetHist(runDate);
        List<GlSubjectHist> insertSubject = new ArrayList<>();
        // First run: a plain copy of every subject, each starting on the run date.
        if (BusiUtil.isNull(glSubjetHists)) {
            for (GlSubject glSubject : glSubjects) {
                GlSubjectHist glSubjectHist = new GlSubjectHist();
                BeanUtils.copyProperties(glSubject, glSubjectHist);
                glSubjectHist.setStartDate(runDate);
                glSubjectHist.setEndDate(BusiUtil.convertStr2Date("29991231"));
                insertSubject.add(glSubjectHist);
            }
            glSubjectHistDao.insertAddBatch(insertSubject);
        } else {
            List<GlSubjectHist> updateHists = new ArrayList<>();
            List<GlSubjectHist> insertHists = new ArrayList<>();
            // toMap needs exactly one history row per subject code; a duplicate code makes it
            // throw IllegalStateException.
            Map<String, GlSubjectHist> glSubjectHistMap = glSubjetHists.stream().collect(Collectors.toMap(item -> item.getSubjectCode(),
                    item -> item));
            for (GlSubject glSubject : glSubjects) {
                String subjectCode = glSubject.getSubjectCode();
                if (glSubjectHistMap.containsKey(subjectCode)) {
                    GlSubjectHist hist = glSubjectHistMap.get(subjectCode);
                    // A history row that starts on the run date means this date was already
                    // processed, so a rerun on the same day adds nothing for that subject.
                    if (BusiUtil.isEquals(hist.getStartDate(), runDate)) {
                        continue;
                    } else {
                        boolean flag = allEquals(hist, glSubject);
                        if (!flag) {
                            // The old row ends on the date that DateUtils.getLastDay gives for
                            // runDate, and the new version starts on runDate.
                            hist.setEndDate(DateUtils.getLastDay(runDate));
                            updateHists.add(hist);
                            GlSubjectHist histNew = new GlSubjectHist();
                            BeanUtils.copyProperties(glSubject, histNew);
                            histNew.setStartDate(runDate);
                            histNew.setEndDate(BusiUtil.convertStr2Date("29991231"));
                            insertHists.add(histNew);
                        }
                    }
                } else {
                    GlSubjectHist histNew = new GlSubjectHist();
                    BeanUtils.copyProperties(glSubject, histNew);
                    histNew.setStartDate(runDate);
                    histNew.setEndDate(BusiUtil.convertStr2Date("29991231"));
                    insertHists.add(histNew);
                }
            }
            // Closed rows are updated before the new versions are inserted.
            if (BusiUtil.isNotNull(updateHists)) {
                glSubjectHistDao.updateAddBatch(updateHists);
            }
            if (BusiUtil.isNotNull(insertHists)) {
                glSubjectHistDao.insertAddBatch(insertHists);

            }

        }
    }

    /**
     * Compares the two objects as JSON-derived maps, so values are compared in their serialized
     * form; glSubjectMap holds the history row and glSubjectHistMap holds the subject.
     */
    public boolean allEquals(GlSubjectHist glSubjectHist, GlSubject glSubject) {
        Map<String, Object> glSubjectMap = JSONS.parseMap(JSONS.toJSONString(glSubjectHist), new TypeReference<Map<String, Object>>() {
        });

        Map<String, Object> glSubjectHistMap = JSONS.parseMap(JSONS.toJSONString(glSubject), new TypeReference<Map<String, Object>>() {
        });
        // odFacility is dropped from the subject side, so a change in that field alone never opens
        // a new version.
        glSubjectHistMap.remove("odFacility");
        // Only the subject's keys are checked, so fields that exist only on the history row are
        // ignored. Null on both sides counts as equal and null on one side as different; e.g.
        // subject {a:1, b:null} against history {a:1, b:null, c:5} is equal.
        for (Map.Entry<String, Object> glSubjectEntry : glSubjectHistMap.entrySet()) {
            String key = glSubjectEntry.getKey();
            Object value = glSubjectEntry.getValue();
            Object o1 = glSubjectMap.get(key);
            if (value == null && o1 == null) {
                continue;
            } else if (value != null && o1 == null) {
                return false;
            } else if (value == null && o1 != null) {
                return false;
            } else if (!value.equals(o1)) {
                return false;
            }
        }
        return true;
    }

}
