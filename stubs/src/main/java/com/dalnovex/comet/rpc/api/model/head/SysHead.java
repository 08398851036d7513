// Stand-in for the maker's RPC model: the system head of an online request (only the fields read from it).
package com.dalnovex.comet.rpc.api.model.head;

import lombok.Data;

@Data
public class SysHead {

    private String systemId;
    private String tranDate;
    private String seqNo;
    private String branchId;
}
