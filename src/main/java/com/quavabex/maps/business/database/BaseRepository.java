/*
 * Gives every repository the same create, read, update, delete and search operations on one
 * ORMLite DAO, chosen by the entity class the subclass binds. The constructor reads that class by
 * reflection and creates the DAO over DatabaseHelper's connection source. Filtered update and
 * delete build raw SQL with backtick-quoted table and column names and ? placeholders whose values
 * are collected in placeholder order. The search variants use ORMLite's Where builder with
 * SelectArg values. Multiple WhereModel conditions are always equality tests joined with AND.
 */
package com.quavabex.maps.business.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.quavabex.maps.business.MapsApplication;
import com.quavabex.maps.entities.WhereModel;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * ORMLite implementation of IRepository over the app's database. The entity class is the type
 * argument of the subclass (DashboardRepo extends BaseRepository&lt;DashboardModel&gt;). Values in
 * WhereModel are text and always travel as statement parameters.
 */
public abstract class BaseRepository<TEntity> implements IRepository<TEntity> {

    /**
     * Primary-key column name used for ordering and MAX lookups.
     */
    private static final String ID_COLUMN = "_id";
    /**
     * Optional ordering column; only tables that declare it are ordered by it.
     */
    private static final String INDEX_COLUMN = "item_index";

    protected Dao<TEntity, Integer> entityDAO;
    protected Class<TEntity> entityClass;

    @SuppressWarnings("unchecked")
    public BaseRepository() throws Exception {
        // This requires the direct superclass to be BaseRepository with a concrete type argument,
        // such as DashboardRepo extends BaseRepository<DashboardModel>; otherwise the cast or the
        // class lookup fails.
        entityClass = (Class<TEntity>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        DatabaseHelper helper = DatabaseHelper.getHelper(MapsApplication.getAppInstance());
        entityDAO = DaoManager.createDao(helper.getConnectionSource(), entityClass);
    }

    @Override
    public void create(TEntity entity) throws Exception {
        entityDAO.create(entity);
    }

    @Override
    public ArrayList<TEntity> getAll() throws Exception {
        // Copied into an ArrayList because the interface returns ArrayList.
        return new ArrayList<>(entityDAO.queryForAll());
    }

    @Override
    public ArrayList<TEntity> getAllOrderById() throws Exception {
        // Ascending order on _id.
        return new ArrayList<>(entityDAO.queryBuilder().orderBy(ID_COLUMN, true).query());
    }

    @Override
    public TEntity getById(int id) throws Exception {
        // ORMLite returns null when no row has this id.
        return entityDAO.queryForId(id);
    }

    @Override
    public void update(ArrayList<WhereModel> conditionList, ArrayList<WhereModel> updates) throws Exception {
        // Values go in placeholder order, SET values first and then WHERE values. updates
        // [(name,"a")] with conditions [(_id,"3")] give "UPDATE `t` SET `name` = ? WHERE `_id` =
        // ?" with args ["a","3"].
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(escape(entityDAO.getTableName())).append(" SET ");
        for (int i = 0; i < updates.size(); i++) {
            if (i > 0)
                sql.append(", ");
            sql.append(escape(updates.get(i).getKey())).append(" = ?");
            args.add(updates.get(i).getValue());
        }
        // An empty conditionList adds no WHERE clause, so every row is updated.
        appendWhere(sql, args, conditionList);
        entityDAO.updateRaw(sql.toString(), args.toArray(new String[0]));
    }

    @Override
    public void update(TEntity newEntity) throws Exception {
        entityDAO.update(newEntity);
    }

    @Override
    public void delete(ArrayList<WhereModel> whereCollection) throws Exception {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(escape(entityDAO.getTableName()));
        // An empty whereCollection adds no WHERE clause and deletes every row.
        appendWhere(sql, args, whereCollection);
        entityDAO.updateRaw(sql.toString(), args.toArray(new String[0]));
    }

    @Override
    public ArrayList<TEntity> search(ArrayList<WhereModel> searchList) throws Exception {
        QueryBuilder<TEntity, Integer> queryBuilder = entityDAO.queryBuilder();
        appendWhere(queryBuilder, searchList);
        return new ArrayList<>(queryBuilder.query());
    }

    /**
     * Ordered on item_index where the table has it, otherwise on _id.
     */
    @Override
    public ArrayList<TEntity> search(ArrayList<WhereModel> searchList, boolean isAcsending) throws Exception {
        QueryBuilder<TEntity, Integer> queryBuilder = entityDAO.queryBuilder();
        appendWhere(queryBuilder, searchList);
        // Checked per table: a table with item_index is ordered by it, any other by _id.
        String orderColumn = ((BaseDaoImpl<TEntity, Integer>) entityDAO).getTableInfo().hasColumnName(INDEX_COLUMN) ? INDEX_COLUMN : ID_COLUMN;
        queryBuilder.orderBy(orderColumn, isAcsending);
        return new ArrayList<>(queryBuilder.query());
    }

    /**
     * selectAttributes is a comma-separated list of the columns to fill; the others stay unset.
     */
    @Override
    public ArrayList<TEntity> search(ArrayList<WhereModel> searchList, String selectAttributes) throws Exception {
        QueryBuilder<TEntity, Integer> queryBuilder = entityDAO.queryBuilder();
        // The regex also drops spaces around the commas, so "name , _id" becomes ["name","_id"].
        queryBuilder.selectColumns(selectAttributes.split("\\s*,\\s*"));
        appendWhere(queryBuilder, searchList);
        return new ArrayList<>(queryBuilder.query());
    }

    @Override
    public ArrayList<TEntity> customQuery(String query) throws SQLException {
        // getResults reads every row and closes the results.
        return new ArrayList<>(entityDAO.queryRaw(query, entityDAO.getRawRowMapper()).getResults());
    }

    @Override
    public void delete(TEntity entity) throws Exception {
        entityDAO.delete(entity);
    }

    @Override
    public void deleteById(int id) throws Exception {
        entityDAO.deleteById(id);
    }

    @Override
    public void deleteAll() throws Exception {
        // A delete builder without a where clause removes every row of the table.
        entityDAO.deleteBuilder().delete();
    }

    /**
     * Rows whose non-null fields equal those of entity.
     */
    @Override
    public ArrayList<TEntity> customSearch(TEntity entity) throws SQLException {
        return new ArrayList<>(entityDAO.queryForMatchingArgs(entity));
    }

    @Override
    public String[] getMaxId() throws Exception {
        // The query returns one row with one column; an empty table yields SQL NULL, so the array
        // holds a null value.
        GenericRawResults<String[]> rawResults = entityDAO.queryRaw("SELECT MAX(" + escape(ID_COLUMN) + ") FROM " + escape(entityDAO.getTableName()));
        String[] columnValues = rawResults.getFirstResult();
        // The results are closed here because getFirstResult does not release them.
        rawResults.close();
        return columnValues;
    }

    @Override
    public int getCount() throws Exception {
        // countOf returns a long; it is narrowed to int.
        return (int) entityDAO.countOf();
    }

    private static String escape(String name) {
        // Backticks let SQLite accept table or column names that are reserved words.
        return "`" + name + "`";
    }

    private static void appendWhere(StringBuilder sql, ArrayList<String> args, ArrayList<WhereModel> conditions) {
        for (int i = 0; i < conditions.size(); i++) {
            // The first condition opens WHERE and each later one adds AND.
            sql.append(i == 0 ? " WHERE " : " AND ");
            sql.append(escape(conditions.get(i).getKey())).append(" = ?");
            args.add(conditions.get(i).getValue());
        }
    }

    private void appendWhere(QueryBuilder<TEntity, Integer> queryBuilder, ArrayList<WhereModel> conditions) throws SQLException {
        // With no conditions the query has no where clause and returns all rows.
        if (conditions.isEmpty())
            return;
        Where<TEntity, Integer> where = queryBuilder.where();
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0)
                where.and();
            where.eq(conditions.get(i).getKey(), new SelectArg(conditions.get(i).getValue()));
        }
    }
}
