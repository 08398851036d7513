package com.dalnovex.accounting.engine.filetakeout.api;

import com.dalnovex.comet.batch.model.Segment;
import com.dalnovex.comet.batch.model.StepContext;

import java.util.List;

/**
 * 数仓卸数：数仓卸数表定义(gl_num_warehouse_def)的每张表为一个分段，按其卸数条件(日期为会计日期)卸到明细文件
 * (数仓的明细文件定义中*TABLE*为表在文件中的名称)，卸数行数登记在卸数文件登记(bs_file_check_detail_out)
 */
public interface NumberWarehouseFileTakeOutService {

    /**
     * 分段执行前清空该表的明细文件、卸数行数置零(未登记时登记该表的明细、汇总、完成标志文件)
     */
    void beforeSegmentExecute(StepContext stepContext);

    /**
     * @param complex       是否分机构卸数的表(complexFlag为Y)
     * @param nodeId        节点
     * @param backCondition Y时只卸有卸数条件的表(日期回退重卸)
     * @return 每张表一个分段，起止均为表名
     */
    List<Segment> createSegmentTask(boolean complex, String nodeId, String backCondition);

    /**
     * 分段(表)中符合卸数条件的行
     */
    List getPageList(StepContext stepContext, boolean complex);

    /**
     * 行写入明细文件(以|分隔，日期yyyyMMdd)，并累加卸数行数
     */
    void writeChunk(StepContext stepContext, List data);
}
