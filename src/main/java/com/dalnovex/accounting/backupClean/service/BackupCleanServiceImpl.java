/*
 * Keeps the backup and clean parameter table in step with the daily run. It validates each row's
 * configuration, records start and end status with the run date, checks at day end that every due
 * table finished, and then moves each due table's next date forward by its frequency. Text such as
 * 3M or 2W is parsed into a Period and applied by shift, which serves next dates, retain dates and
 * partition ranges alike. Partition lists are generated from the configured name format and kept
 * only where the partition exists. The end checks skip tables that are no longer due, so they must
 * run before updateNextDate moves those dates past the run date.
 */
package com.dalnovex.accounting.backupClean.service;

import com.dalnovex.accounting.backupClean.api.BackupCleanService;
import com.dalnovex.accounting.backupClean.dao.BackupCleanDao;
import com.dalnovex.accounting.dbmodel.GlBackupCleanParam;
import com.dalnovex.accounting.dbmodel.GlSystem;
import com.dalnovex.accounting.engine.dao.impl.GlBackupCleanParamDao;
import com.dalnovex.accounting.engine.dao.impl.GlSystemDao;
import com.dalnovex.accounting.util.BusiUtil;
import com.dalnovex.accounting.util.DateUtils;
import com.dalnovex.accounting.util.Exceptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;

/**
 * 备份清理服务实现。运行日取系统下一运行日的前一日(与备份清理步骤一致)；
 * 表的下次执行日期不晚于运行日即为到期。备份、清理开始时登记状态1及运行日，结束时登记状态2。
 */
@Service
public class BackupCleanServiceImpl implements BackupCleanService {

    private static final Logger log = LoggerFactory.getLogger(BackupCleanServiceImpl.class);

    /**
     * 状态：1进行中(备份中/清理中)，2已完成
     */
    private static final String STATUS_RUNNING = "1";
    private static final String STATUS_DONE = "2";

    /**
     * 分区名格式中的日期占位符
     */
    private static final String DATE_HOLDER = "*DATE*";

    /**
     * 期限或频率：可选的数量加单位，单位D日、W周、M月、Q季、H半年、Y年
     */
    private static final Pattern PERIOD = Pattern.compile("(\\d{0,5})([DWMQHY]?)");

    /**
     * 分段备份必需的参数
     */
    private static final String[] SEGMENT_KEYS = {"cometTableName", "backupTableName", "cometKeyField", "cometStart", "cometEnd"};

    @Resource
    private GlBackupCleanParamDao glBackupCleanParamDao;

    @Resource
    private BackupCleanDao backupCleanDao;

    @Resource
    private GlSystemDao glSystemDao;

    /**
     * The format must contain the *DATE* placeholder, or partition listing fails with
     * BACKUPCLEAN0008.
     */
    @Value("${gl.tdsql.partitionFormat}")
    private String partitionFormat;

    @Override
    public void backupCleanParamCheck() {
        // An empty condition matches every row, because selection is by the condition's non-null
        // fields.
        List<GlBackupCleanParam> params = glBackupCleanParamDao.selectByCondition(new GlBackupCleanParam());
        for (GlBackupCleanParam param : params) {
            // A row with neither type only logs a warning, but the first row with a bad
            // configuration throws and ends the check.
            if (BusiUtil.isNull(param.getBackupType()) && BusiUtil.isNull(param.getCleanType())) {
                log.warn("表{}未配置备份方式和清理方式,不做备份清理", param.getBaseTableName());
                continue;
            }
            if (BusiUtil.isNotNull(param.getBackupType())) {
                paramCheckSelfForBackUp(param);
            }
            if (BusiUtil.isNotNull(param.getCleanType())) {
                paramCheckSelfForClean(param);
            }
        }
        log.info("备份清理参数检查通过,共{}张表", params.size());
    }

    @Override
    public void backupEndCheck() {
        Date runDate = getRunDate();
        List<String> unfinished = new ArrayList<>();
        List<String> segmentFinished = new ArrayList<>();
        for (GlBackupCleanParam param : glBackupCleanParamDao.selectByCondition(new GlBackupCleanParam())) {
            // Tables with no backup type, or not yet due, are ignored.
            if (BusiUtil.isNull(param.getBackupType()) || !isDue(param, runDate)) {
                continue;
            }
            // A status counts only if it was recorded on this run date. A 2 left from an earlier
            // run is still unfinished until startBackup and endBackup run today.
            boolean startedToday = isSameDay(param.getBackupDate(), runDate);
            if (startedToday && STATUS_DONE.equals(param.getBackupStatus())) {
                continue;
            }
            // 分段备份步骤只登记备份中，到此检查时其各分段均已成功
            if (startedToday && STATUS_RUNNING.equals(param.getBackupStatus()) && BusiUtil.isEqualY(param.getBackupSegmentFlag())) {
                segmentFinished.add(param.getBaseTableName());
                continue;
            }
            // Everything else counts as unfinished: a non-segment table still at 1, a table with
            // no status, or a table with a stale date.
            unfinished.add(param.getBaseTableName());
        }
        // The exception is thrown before any segment table is marked done, so one unfinished table
        // also leaves the segment tables at status 1.
        if (!unfinished.isEmpty()) {
            log.error("运行日{}备份未完成的表:{}", BusiUtil.convertDate2Str(runDate), unfinished);
            throw Exceptions.createException("BACKUPCLEAN0002", String.join(",", unfinished));
        }
        // Segment tables move from status 1 to 2 only here, after every due table has passed.
        for (String tableName : segmentFinished) {
            endBackup(tableName);
        }
        log.info("运行日{}备份结束检查通过", BusiUtil.convertDate2Str(runDate));
    }

    @Override
    public void cleanEndCheck() {
        Date runDate = getRunDate();
        List<String> unfinished = new ArrayList<>();
        List<String> segmentFinished = new ArrayList<>();
        for (GlBackupCleanParam param : glBackupCleanParamDao.selectByCondition(new GlBackupCleanParam())) {
            // Same rules as the backup check, applied to clean type, clean date and clean status.
            if (BusiUtil.isNull(param.getCleanType()) || !isDue(param, runDate)) {
                continue;
            }
            boolean startedToday = isSameDay(param.getCleanDate(), runDate);
            if (startedToday && STATUS_DONE.equals(param.getCleanStatus())) {
                continue;
            }
            // 分段清理步骤只登记清理中，到此检查时其各分段均已成功
            if (startedToday && STATUS_RUNNING.equals(param.getCleanStatus()) && BusiUtil.isEqualY(param.getCleanSegmentFlag())) {
                segmentFinished.add(param.getBaseTableName());
                continue;
            }
            unfinished.add(param.getBaseTableName());
        }
        // As with backups, a failure leaves the segment tables at status 1.
        if (!unfinished.isEmpty()) {
            log.error("运行日{}清理未完成的表:{}", BusiUtil.convertDate2Str(runDate), unfinished);
            throw Exceptions.createException("BACKUPCLEAN0003", String.join(",", unfinished));
        }
        for (String tableName : segmentFinished) {
            endClean(tableName);
        }
        log.info("运行日{}清理结束检查通过", BusiUtil.convertDate2Str(runDate));
    }

    @Override
    public void updateNextDate() {
        Date runDate = getRunDate();
        int count = 0;
        for (GlBackupCleanParam param : glBackupCleanParamDao.selectByCondition(new GlBackupCleanParam())) {
            // Only due tables move forward; a null next date never counts as due.
            if (!isDue(param, runDate)) {
                continue;
            }
            // A bad frequency throws partway through the loop, after the tables before it have
            // already been updated.
            Period frequency = parseFrequency(param.getBaseTableName(), param.getFrequency());
            // 从原下次日期按整周期推后，直到晚于运行日(月末日期不漂移)
            Date nextDate = param.getNextDate();
            // Each pass shifts the original date by times periods instead of shifting the last
            // result again. Example: with 1W and a next date 10 days before the run date, times 1
            // gives 3 days before, so the loop goes on; times 2 gives 4 days after, so it stops.
            // parseFrequency guarantees a positive amount, which keeps the loop finite.
            for (int times = 1; !nextDate.after(runDate); times++) {
                nextDate = shift(param.getNextDate(), frequency, times);
            }
            GlBackupCleanParam update = new GlBackupCleanParam();
            update.setBaseTableName(param.getBaseTableName());
            update.setNextDate(nextDate);
            glBackupCleanParamDao.update(update);
            log.info("表{}下次执行日期{}更新为{}", param.getBaseTableName(),
                    BusiUtil.convertDate2Str(param.getNextDate()), BusiUtil.convertDate2Str(nextDate));
            count++;
        }
        log.info("运行日{}更新下次执行日期{}张表", BusiUtil.convertDate2Str(runDate), count);
    }

    @Override
    public void startBackup(String tableName) {
        // Start and end differ only in the status they store; both also store the current run
        // date.
        updateStatus(tableName, true, STATUS_RUNNING);
        log.info("表{}备份中", tableName);
    }

    @Override
    public void endBackup(String tableName) {
        updateStatus(tableName, true, STATUS_DONE);
        log.info("表{}备份完成", tableName);
    }

    @Override
    public void startClean(String tableName) {
        updateStatus(tableName, false, STATUS_RUNNING);
        log.info("表{}清理中", tableName);
    }

    @Override
    public void endClean(String tableName) {
        updateStatus(tableName, false, STATUS_DONE);
        log.info("表{}清理完成", tableName);
    }

    @Override
    public Date getRetainDate(Date date, String retainTimeLimit) {
        // The date moves back by one period, so 3M gives addMonths(date, -3) and a plain 10 gives
        // addDays(date, -10).
        Period limit = parsePeriod("retain_time_limit", retainTimeLimit);
        return shift(date, limit, -1);
    }

    @Override
    public int excuteBackup(String sqlId, Map<String, Object> params) {
        // A missing statement id fails with BACKUPCLEAN0001, naming the table and the
        // backup_sql_id column.
        if (BusiUtil.isNull(sqlId)) {
            throw Exceptions.createException("BACKUPCLEAN0001", params.get("cometTableName"), "backup_sql_id");
        }
        // Backup statements run through insert, and the affected row count is logged and returned.
        int count = backupCleanDao.insert(sqlId, params);
        log.info("表{}执行备份语句{}到{},影响{}行", params.get("cometTableName"), sqlId, params.get("backupTableName"), count);
        return count;
    }

    @Override
    public int excuteBackupSpec(String sqlId, Map<String, Object> params) {
        // 分段备份缺少范围时会备份整张表，故先校验
        for (String key : SEGMENT_KEYS) {
            if (BusiUtil.isNull(params.get(key))) {
                // The error names the statement id and the missing key, and no statement has run
                // by this point.
                throw Exceptions.createException("BACKUPCLEAN0006", sqlId, key);
            }
        }
        return excuteBackup(sqlId, params);
    }

    @Override
    public int excuteClean(String sqlId, Map<String, Object> params) {
        if (BusiUtil.isNull(sqlId)) {
            throw Exceptions.createException("BACKUPCLEAN0001", params.get("cometTableName"), "clean_sql_id");
        }
        // Clean statements run through delete, including partition truncation; partitionName only
        // changes the log text.
        int count = backupCleanDao.delete(sqlId, params);
        log.info("表{}执行清理语句{}{},影响{}行", params.get("cometTableName"), sqlId,
                BusiUtil.isNull(params.get("partitionName")) ? "" : "(分区" + params.get("partitionName") + ")", count);
        return count;
    }

    @Override
    public List<GlBackupCleanParam> selectByCondition(GlBackupCleanParam condition) {
        return glBackupCleanParamDao.selectByCondition(condition);
    }

    @Override
    public void paramCheckSelfForBackUp(GlBackupCleanParam param) {
        checkCommon(param);
        String tableName = param.getBaseTableName();
        require(tableName, "hist_table_name", param.getHistTableName());
        require(tableName, "backup_sql_id", param.getBackupSqlId());
        // Segment fields are required only when the segment flag is Y.
        if (BusiUtil.isEqualY(param.getBackupSegmentFlag())) {
            require(tableName, "backup_segment_id", param.getBackupSegmentId());
            checkSegment(param);
        }
    }

    @Override
    public void paramCheckSelfForClean(GlBackupCleanParam param) {
        checkCommon(param);
        String tableName = param.getBaseTableName();
        require(tableName, "clean_sql_id", param.getCleanSqlId());
        if (BusiUtil.isEqualY(param.getCleanSegmentFlag())) {
            require(tableName, "clean_segment_id", param.getCleanSegmentId());
            checkSegment(param);
        }
    }

    @Override
    public List<String> getPartitionList(String tableName, Date retainDate) {
        // The table must have a parameter row; otherwise BACKUPCLEAN0005.
        GlBackupCleanParam param = glBackupCleanParamDao.getByTableName(tableName);
        if (param == null) {
            throw Exceptions.createException("BACKUPCLEAN0005", tableName);
        }
        // Candidate names come from the table's configured frequency and the injected partition
        // format.
        List<String> candidates = getPartitionList(retainDate, param.getFrequency(), partitionFormat);
        Set<String> existing = new HashSet<>();
        for (String name : backupCleanDao.selectPartitionNames(tableName)) {
            // The existing names are lowercased so the match ignores case; the returned names keep
            // the generated spelling and the date order.
            existing.add(name.toLowerCase());
        }
        List<String> partitions = new ArrayList<>();
        for (String candidate : candidates) {
            if (existing.contains(candidate.toLowerCase())) {
                partitions.add(candidate);
            }
        }
        log.info("表{}保留日期{}周期内的分区:{}", tableName, BusiUtil.convertDate2Str(retainDate), partitions);
        return partitions;
    }

    @Override
    public List<String> getPartitionList(Date retainDate, String frequency, String partitionFormat) {
        if (retainDate == null) {
            throw Exceptions.createException("BACKUPCLEAN0009");
        }
        if (BusiUtil.isNull(partitionFormat) || !partitionFormat.contains(DATE_HOLDER)) {
            throw Exceptions.createException("BACKUPCLEAN0008", partitionFormat);
        }
        Period period = parsePeriod("frequency", frequency);
        // 周期为(保留日期-频率, 保留日期]，每日一个分区
        List<String> partitions = new ArrayList<>();
        // Example: with 1W the period starts 7 days before the retain date, and the loop produces
        // the 6 days before it plus the retain date itself, 7 names in all.
        Date periodStart = shift(retainDate, period, -1);
        for (Date day = DateUtils.addDays(periodStart, 1); !day.after(retainDate); day = DateUtils.addDays(day, 1)) {
            // Each day replaces *DATE* through convertDate2Str, which gives yyyyMMdd.
            partitions.add(partitionFormat.replace(DATE_HOLDER, BusiUtil.convertDate2Str(day)));
        }
        return partitions;
    }

    /**
     * 当前运行日：系统下一运行日的前一日
     */
    private Date getRunDate() {
        GlSystem glSystem = glSystemDao.selectGlSystem(new GlSystem());
        // Read from the database on every call, so each method sees the current system row.
        return DateUtils.getLastDay(glSystem.getNextRunDate());
    }

    private boolean isDue(GlBackupCleanParam param, Date runDate) {
        // Due when the next date is on or before the run date.
        return param.getNextDate() != null && runDate.compareTo(param.getNextDate()) >= 0;
    }

    private boolean isSameDay(Date a, Date b) {
        // Dates are compared as formatted day strings, so a difference only in the time of day
        // still counts as the same day.
        return a != null && b != null && BusiUtil.isEquals(BusiUtil.convertDate2Str(a), BusiUtil.convertDate2Str(b));
    }

    /**
     * 登记表的备份或清理状态及运行日
     */
    private void updateStatus(String tableName, boolean backup, String status) {
        Date runDate = getRunDate();
        GlBackupCleanParam update = new GlBackupCleanParam();
        update.setBaseTableName(tableName);
        if (backup) {
            update.setBackupStatus(status);
            update.setBackupDate(runDate);
        } else {
            update.setCleanStatus(status);
            update.setCleanDate(runDate);
        }
        // A null name throws without trying the update; zero updated rows means no parameter row
        // exists for the table.
        if (BusiUtil.isNull(tableName) || glBackupCleanParamDao.update(update) == 0) {
            throw Exceptions.createException("BACKUPCLEAN0005", tableName);
        }
    }

    private void checkCommon(GlBackupCleanParam param) {
        String tableName = param.getBaseTableName();
        require(tableName, "base_table_name", tableName);
        require(tableName, "next_date", param.getNextDate());
        // Parsing here rejects a frequency that is missing, malformed or not positive.
        parseFrequency(tableName, param.getFrequency());
        require(tableName, "retain_time_limit", param.getRetainTimeLimit());
        // A retain limit of zero still passes, and it leaves the retain date equal to the base
        // date.
        parsePeriod("retain_time_limit", param.getRetainTimeLimit());
    }

    private void checkSegment(GlBackupCleanParam param) {
        String tableName = param.getBaseTableName();
        require(tableName, "field_name", param.getFieldName());
        require(tableName, "segment_size", param.getSegmentSize());
        // The segment size must be positive.
        if (param.getSegmentSize() <= 0) {
            throw Exceptions.createException("BACKUPCLEAN0004", "segment_size", param.getSegmentSize());
        }
        require(tableName, "class_name", param.getClassName());
        // The class only has to be loadable by this class loader; no instance is created.
        if (!ClassUtils.isPresent(param.getClassName(), getClass().getClassLoader())) {
            throw Exceptions.createException("BACKUPCLEAN0007", tableName, param.getClassName());
        }
    }

    private void require(String tableName, String column, Object value) {
        if (BusiUtil.isNull(value)) {
            throw Exceptions.createException("BACKUPCLEAN0001", tableName, column);
        }
    }

    /**
     * 频率须配置且数量大于0
     */
    private Period parseFrequency(String tableName, String frequency) {
        require(tableName, "frequency", frequency);
        Period period = parsePeriod("frequency", frequency);
        // The positive amount is what lets the loop in updateNextDate move forward.
        if (period.amount <= 0) {
            throw Exceptions.createException("BACKUPCLEAN0004", "frequency", frequency);
        }
        return period;
    }

    /**
     * 解析期限：可选数量加单位；只写数字为天数，只写单位数量为1
     */
    private Period parsePeriod(String column, String text) {
        if (BusiUtil.isNull(text)) {
            throw Exceptions.createException("BACKUPCLEAN0004", column, text);
        }
        // The text is trimmed and uppercased, so 3m is accepted. The pattern allows up to five
        // digits and an optional unit: M means one month, 10 means ten days, 123456 does not
        // match, and an empty string matches with both groups empty, which the next check rejects.
        Matcher matcher = PERIOD.matcher(text.trim().toUpperCase());
        if (!matcher.matches() || (matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            throw Exceptions.createException("BACKUPCLEAN0004", column, text);
        }
        // At most five digits, so parseInt cannot overflow.
        int amount = matcher.group(1).isEmpty() ? 1 : Integer.parseInt(matcher.group(1));
        String unit = matcher.group(2).isEmpty() ? "D" : matcher.group(2);
        switch (unit) {
            case "W":
                // Weeks become days, so 2W is stored as 14 days with no months.
                return new Period(amount * 7, 0);
            case "M":
                return new Period(amount, 1);
            case "Q":
                return new Period(amount, 3);
            case "H":
                return new Period(amount, 6);
            case "Y":
                return new Period(amount, 12);
            default:
                return new Period(amount, 0);
        }
    }

    /**
     * 日期按期限推移times次(负数为向前)
     */
    private Date shift(Date date, Period period, int times) {
        // Months use amount times monthsPerUnit times times; for example 2Q shifted with times -1
        // gives addMonths(date, -6).
        if (period.monthsPerUnit > 0) {
            return DateUtils.addMonths(date, period.amount * period.monthsPerUnit * times);
        }
        return DateUtils.addDays(date, period.amount * times);
    }

    /**
     * 期限：按月计的单位(月、季、半年、年)记每单位月数，按日计的(日、周)数量即天数
     */
    private static final class Period {
        /**
         * For W the amount is already in days; for month units it is the number of units.
         */
        private final int amount;
        private final int monthsPerUnit;

        private Period(int amount, int monthsPerUnit) {
            this.amount = amount;
            this.monthsPerUnit = monthsPerUnit;
        }
    }
}
