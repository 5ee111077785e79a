/*
 * Declares the generic persistence contract that each entity repository implements: create, read,
 * update, delete, search and count over one entity type. Filter conditions and column assignments
 * are both passed as lists of WhereModel name/value pairs, while customQuery takes a complete SQL
 * string.
 */
package com.quavabex.maps.business.database;

import com.quavabex.maps.entities.WhereModel;

import java.sql.SQLException;
import java.util.ArrayList;

public interface IRepository<TEntity> {
    void create(TEntity entity) throws Exception;

    ArrayList<TEntity> getAll() throws Exception;

    ArrayList<TEntity> getAllOrderById() throws Exception;

    TEntity getById(int id) throws Exception;

    /**
     * Applies every column/value pair in updates to the rows that match conditionList, so callers
     * can change single columns without loading the entity.
     */
    void update(ArrayList<WhereModel> conditionList, ArrayList<WhereModel> updates) throws Exception;

    void update(TEntity newEntity) throws Exception;

    void delete(ArrayList<WhereModel> whereCollection) throws Exception;

    ArrayList<TEntity> search(ArrayList<WhereModel> searchList) throws Exception;

    ArrayList<TEntity> search(ArrayList<WhereModel> searchList, boolean isAcsending) throws Exception;

    ArrayList<TEntity> search(ArrayList<WhereModel> searchList, String selectAttributes) throws Exception;

    public ArrayList<TEntity> customQuery(String query) throws SQLException;

    void delete(TEntity entity) throws Exception;

    void deleteById(int id) throws Exception;

    void deleteAll() throws Exception;

    ArrayList<TEntity> customSearch(TEntity entity) throws SQLException;

    /**
     * Returns column values as strings rather than a number.
     */
    String[] getMaxId() throws Exception;

    int getCount() throws Exception;
}
