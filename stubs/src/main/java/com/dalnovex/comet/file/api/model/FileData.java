// Stand-in for the maker's file library: a parsed data file, its body rows as beans and its tail line.
package com.dalnovex.comet.file.api.model;

import java.util.ArrayList;
import java.util.List;

public class FileData {

    private List bodyData = new ArrayList<>();
    private Object tailData;

    public List getBodyData() {
        return bodyData;
    }

    public void setBodyData(List bodyData) {
        this.bodyData = bodyData;
    }

    public Object getTailData() {
        return tailData;
    }

    public void setTailData(Object tailData) {
        this.tailData = tailData;
    }
}
