// Stand-in for the maker's framework: the generic MyBatis DAO. Named statements run by their full id;
// the query-by-example calls derive table and columns from the entity class.
package com.dalnovex.comet.dao;

import java.util.List;

public interface DaoSupport {

    <T> T selectOne(String statement, Object param);

    <T> List<T> selectList(String statement, Object param);

    int insert(String statement, Object param);

    int update(String statement, Object param);

    int delete(String statement, Object param);

    /** The one row matching the example's non-null fields, or null. */
    <T> T selectOne(T example);

    /** Every row matching the example's non-null fields; an empty example returns all rows. */
    <T> List<T> selectList(T example);

    /** The row with the example's primary key, or null. */
    <T> T selectByPrimaryKey(T key);

    /** Inserts the non-null fields. */
    int insert(Object po);

    /** Updates the non-null fields of the row with the po's primary key. */
    int update(Object po);

    /** Deletes every row matching the example's non-null fields. */
    int delete(Object example);
}
