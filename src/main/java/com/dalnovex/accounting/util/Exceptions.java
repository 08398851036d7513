/*
 * Builds BusinessException objects from an error code and arguments. A static table maps each code
 * to a MessageFormat template; createException prefixes the code to the text that buildMessage
 * makes. When a code has no template, the arguments are simply joined with commas, so any code
 * string can be used without being registered. The exception is returned rather than thrown, so
 * callers write "throw Exceptions.createException(...)".
 */
package com.dalnovex.accounting.util;

import com.dalnovex.comet.commons.exception.BusinessException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务异常构造工具：按错误码取提示模板，填入参数后生成BusinessException
 */
public final class Exceptions {

    /**
     * 错误码与提示模板，{0}、{1}依次为参数
     */
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        // The table is filled once during class initialisation and is only read by get after that.
        // Several codes share the same text, such as ENTRY0003, COMMON0007 and ENGINE0004, so the
        // code prefix in the message is what tells them apart.
        MESSAGES.put("COMMON0001", "日期[{0}]格式错误,应为yyyyMMdd");
        MESSAGES.put("BACKUPCLEAN0001", "备份清理参数表[{0}]的[{1}]未配置");
        MESSAGES.put("BACKUPCLEAN0002", "以下表备份未完成:{0}");
        MESSAGES.put("BACKUPCLEAN0003", "以下表清理未完成:{0}");
        MESSAGES.put("BACKUPCLEAN0004", "{0}[{1}]格式错误,应为数字加单位D/W/M/Q/H/Y");
        MESSAGES.put("BACKUPCLEAN0005", "备份清理参数表中不存在表[{0}]");
        MESSAGES.put("BACKUPCLEAN0006", "执行语句[{0}]缺少参数[{1}]");
        MESSAGES.put("BACKUPCLEAN0007", "备份清理参数表[{0}]的实体类[{1}]不存在");
        MESSAGES.put("BACKUPCLEAN0008", "分区名格式[{0}]缺少日期占位符*DATE*");
        MESSAGES.put("BACKUPCLEAN0009", "保留日期不能为空");
        MESSAGES.put("FILEACCESS0001", "流水的来源系统不能为空");
        MESSAGES.put("FILEACCESS0002", "流水的来源系统未定义");
        MESSAGES.put("MQ0001", "会计分录借贷不平衡");
        MESSAGES.put("MQ0002", "交易[{0}]早于会计日期,其来源系统不接收历史流水");
        MESSAGES.put("MQ0003", "交易[{0}]早于会计日期所在年度");
        MESSAGES.put("GENPOST0001", "交易流水[{0}]缺少必输项{1}");
        MESSAGES.put("GENPOST0002", "账务产品[{0}]核算状态[{1}]无核算参数");
        MESSAGES.put("ENTRY0001", "会计分录缺少必输项{0}");
        MESSAGES.put("ENTRY0002", "借贷方向[{0}]错误,应为D或C");
        MESSAGES.put("ENTRY0003", "机构[{0}]不存在");
        MESSAGES.put("COMMON0007", "机构[{0}]不存在");
        MESSAGES.put("COASUMMARY0013", "卸数定义的汇总维度、文件类型、路径或卸数表未配置");
        MESSAGES.put("COASUMMARY0015", "卸数路径须以/开头");
        MESSAGES.put("ENGINE0010", "科目[{0}]不存在");
        MESSAGES.put("ENTRY0004", "科目[{0}]不存在");
        MESSAGES.put("SETTLE0001", "交易[{0}]的交易日期{1}已按系统清算,不再接收");
        MESSAGES.put("FLATPLATE0001", "币种[{0}]无平盘参数");
        MESSAGES.put("INTRA0001", "自营账户[{0}]不存在");
        MESSAGES.put("INTRA0002", "交易金额[{0}]须大于0");
        MESSAGES.put("SETTLE0002", "币种[{0}]无往来清算规则");
        MESSAGES.put("FILE0001", "来源系统[{1}]的[{0}]文件[{2}]不存在");
        MESSAGES.put("BASE0001", "金额类型不存在:{0}");
        MESSAGES.put("BASE0002", "输入的参数信息为空{0}");
        MESSAGES.put("GL0000", "银行账表检查不符{0}");
        MESSAGES.put("MANAGER0048", "法人[{0}]不存在");
        MESSAGES.put("SERVICE0001", "系统参数未设置折算差异科目");
        MESSAGES.put("SERVICE0006", "数据入库失败:{0}");
        MESSAGES.put("SERVICE0007", "参数不存在:{0}");
        MESSAGES.put("SERVICE0009", "有交易流水未能生成分录");
        MESSAGES.put("SERVICE0016", "分录借贷方向错误:{0},{1}");
        MESSAGES.put("SERVICE0030", "币种[{0}]无汇率");
        MESSAGES.put("SERVICE0031", "分录借贷方向错误:{0},{1}");
        MESSAGES.put("SERVICE0011", "来源系统[{0}]未定义");
        MESSAGES.put("SERVICE0041", "批量记账文件下载失败:{0}");
        MESSAGES.put("SERVICE0042", "批量记账文件解密失败:{0}");
        MESSAGES.put("SERVICE0043", "批量记账请求报文解析失败");
        MESSAGES.put("ACCOUNT0001", "来源系统[{0}]来源类型[{1}]交易类型[{2}]无账务规则");
        MESSAGES.put("SERVICE0033", "表[{0}]备份清理失败:{1}");
        MESSAGES.put("FILETAKEOUT0001", "数仓卸数表[{0}]未定义");
        MESSAGES.put("FILETAKEOUT0015", "数仓卸数文件未定义");
        MESSAGES.put("FILETAKEOUT0017", "数仓卸数条件须为日期条件");
        MESSAGES.put("FILETAKEOUT0019", "文件[{0}]创建失败");
        MESSAGES.put("FILE0002", "文件下载失败");
        MESSAGES.put("FILE0003", "文件读取失败");
        MESSAGES.put("BASE0004", "未通过总条数总金额比对");
        MESSAGES.put("BASE0005", "批量文件登记不存在");
        MESSAGES.put("BASE0006", "本地文件删除失败:{0}");
        MESSAGES.put("ONLINE0320", "原总账报表解析失败，请检查文件");
        MESSAGES.put("SERVICE0045", "批量文件登记不存在");
        MESSAGES.put("POST0002", "金融商品转让收益科目未配置");
        MESSAGES.put("TAX0001", "税率类型[{0}]无税率定义");
        MESSAGES.put("SUMFILE0001", "明细文件[{0}]行数{1}与汇总文件所记{2}不符");
        MESSAGES.put("SUMFILE0002", "汇总文件核对不符:{0}");
        MESSAGES.put("VAT0001", "报表[{0}]未定义");
        MESSAGES.put("BASE0003", "来源系统[{0}]的错误文件获取失败");
        MESSAGES.put("BASE0007", "来源系统[{0}]未定义");
        MESSAGES.put("BASE0008", "总条数总金额核对不正确");
        MESSAGES.put("SERVICE0014", "来源系统[{0}]的错误文件获取失败");
        MESSAGES.put("SERVICE0037", "未登记文件差错,无需差错处理");
        MESSAGES.put("SERVICE0038", "来源系统[{0}]无待差错处理的文件");
        MESSAGES.put("ONLINE0312", "文件行数读取失败");
        MESSAGES.put("SERVICE0002", "联机批量请求参数解析失败");
        MESSAGES.put("SERVICE0008", "总账对账类型[{0}]无科目映射");
        MESSAGES.put("SERVICE0013", "标准分录核对请求解析失败:{0}");
        MESSAGES.put("SERVICE0020", "未查询到分录:{0}");
        MESSAGES.put("FILETAKEOUT0016", "系统参数不存在");
        MESSAGES.put("NOTICFILE", "通知文件[{0}]生成失败");
        MESSAGES.put("SERVICE0017", "日间定时处理的来源系统有正在处理的文件,不能开始批处理");
        MESSAGES.put("COASUMMARY0001", "{0}不能为空");
        MESSAGES.put("ONLINE0182", "来源系统[{0}]未定义");
        MESSAGES.put("COMMON0027", "来源系统[{0}]的日间流水处理未完成");
        MESSAGES.put("TBRPC0001", "机构管理系统[{0}]调用失败:{1}");
        MESSAGES.put("FILEACCESS0008", "来源系统定义为空");
        MESSAGES.put("SERVICE0032", "科目[{0}]不存在");
        MESSAGES.put("SERVICE0034", "文件处理未结束:{0}");
        MESSAGES.put("SERVICE0036", "OK文件未到达的系统:{0}");
        MESSAGES.put("SONICSDK0001", "调度作业[{0}]未登记");
        MESSAGES.put("ONLINE0356", "来源系统交易处理日期未设置");
        MESSAGES.put("SERVICE0003", "附加税上次计算日未设置");
        MESSAGES.put("SERVICE0004", "附加税下次计算日未设置");
        MESSAGES.put("SERVICE0005", "消费税费用科目或应缴科目未设置");
        MESSAGES.put("SERVICE0010", "有交易流水未能生成冲正分录");
        MESSAGES.put("SERVICE0021", "机构[{0}]及其上级机构无币种[{1}]的汇率");
        MESSAGES.put("SERVICE0022", "逐级查找上级机构汇率超过10层");
        MESSAGES.put("SERVICE0023", "日期不相符，请稍后再试");
        MESSAGES.put("SERVICE0024", "税种[{0}]的税率参数未设置");
        MESSAGES.put("SERVICE0025", "系统业务参数未设置");
        MESSAGES.put("SERVICE0026", "币种[{0}]未定义账户序号");
        MESSAGES.put("SERVICE0028", "重估汇率不存在");
        MESSAGES.put("ONLINE0395", "附加税参数或税率未设置:{0},{1}");
        MESSAGES.put("ONLINE0001", "附加税参数或税率未设置");
        MESSAGES.put("ONLINE0314", "机构变更的原机构不存在");
        MESSAGES.put("ONLINE0315", "机构调整的未实现分录登记失败");
        MESSAGES.put("ONLINE0316", "机构调整的分录汇总登记失败");
        MESSAGES.put("ENGINE0004", "机构[{0}]不存在");
        MESSAGES.put("SERVICE0012", "年余额调整未完成");
    }

    private Exceptions() {
    }

    /**
     * 构造业务异常，信息为"错误码:提示"；未登记的错误码以参数拼接提示
     *
     * @param code 错误码
     * @param args 提示参数
     * @return 业务异常(由调用方抛出)
     */
    public static BusinessException createException(String code, Object... args) {
        // Example: createException("ENTRY0003", "X01") gives the message "ENTRY0003:机构[X01]不存在".
        return new BusinessException(code + ":" + buildMessage(code, args));
    }

    private static String buildMessage(String code, Object... args) {
        // A null varargs array, as in createException(code, (Object[]) null), is treated as no
        // arguments.
        Object[] values = args == null ? new Object[0] : args;
        String pattern = MESSAGES.get(code);
        if (pattern != null) {
            Object[] texts = new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                // 以字符串填入，避免数字、日期按本地格式输出
                texts[i] = String.valueOf(values[i]);
            }
            // Extra arguments are ignored, and a placeholder with no matching argument stays as
            // literal text such as {1}. A single apostrophe in a template would start a
            // MessageFormat quoted section.
            return MessageFormat.format(pattern, texts);
        }
        // For an unregistered code, ("X", "a", 1) gives "X:a,1", and no arguments give "X:".
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // A null argument is written as the text "null".
            sb.append(value);
        }
        return sb.toString();
    }
}
