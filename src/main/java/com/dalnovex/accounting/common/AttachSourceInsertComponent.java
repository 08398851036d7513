/*
 * Copies each attached entry into the attach source table with the insertSource statement, one row
 * at a time in list order; an empty list inserts nothing.
 */
package com.dalnovex.accounting.common;

import com.dalnovex.accounting.dbmodel.GlPostAttach;
import com.dalnovex.accounting.engine.dao.GlPostAttachSourceDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 附加分录原样登记到源表(gl_post_attach_source)
 */
@Component
public class AttachSourceInsertComponent {

    @Resource
    private GlPostAttachSourceDao glPostAttachSourceDao;

    public void insertSource(List<GlPostAttach> glPostAttaches) {
        for (GlPostAttach glPostAttach : glPostAttaches) {
            glPostAttachSourceDao.insert("insertSource", glPostAttach);
        }
    }
}
