/*
 * Returns the next unload record sequence number from the sequence named gl_unload.
 */
package com.dalnovex.accounting.sequences;

/**
 * 卸数记录序号
 */
public class GlUnloadSeq {

    private static final String NAME = "gl_unload";

    /**
     * @return 下一个卸数记录序号
     */
    public long generateSeqNo() {
        return GlSequences.next(NAME);
    }
}
