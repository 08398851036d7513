// Stand-in for the maker's framework: the common superclass of the persistent objects (one a table row).
package com.dalnovex.comet.dao.model;

import java.io.Serializable;

public class BasePo implements Serializable {

    private static final long serialVersionUID = 1L;
}
