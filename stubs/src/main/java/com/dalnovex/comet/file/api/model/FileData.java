// Stand-in for the maker's file library: a parsed data file, its body rows as beans.
package com.dalnovex.comet.file.api.model;

import java.util.ArrayList;
import java.util.List;

public class FileData {

    private List bodyData = new ArrayList<>();

    public List getBodyData() {
        return bodyData;
    }

    public void setBodyData(List bodyData) {
        this.bodyData = bodyData;
    }
}
