/*
 * Dashboard repository that inherits the generic operations from BaseRepository and adds a lookup
 * of the largest _id. customSearch returns null instead of results.
 */
package com.quavabex.maps.business.repository;

import com.quavabex.maps.business.database.BaseRepository;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.helpers.LoggerHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class DashboardRepo extends BaseRepository<DashboardModel> {
    public DashboardRepo() throws Exception {
    }

    @Override
    public ArrayList<DashboardModel> customSearch(DashboardModel entity) throws SQLException {
        return null;
    }

    @Override
    public String[] getMaxId() throws Exception {
        QueryBuilder<DashboardModel, Integer> queryBuilder = this.entityDAO.queryBuilder();
        // Replaces the column list so the query returns one column holding MAX(_id).
        queryBuilder.selectRaw("MAX(_id)");
        GenericRawResults<String[]> rawResults = entityDAO.queryRaw(queryBuilder.prepareStatementString());
        // The aggregate always produces one row, so only the first result is read.
        String[] columnValues = rawResults.getFirstResult();
        for (int i = 0; i < columnValues.length; i++) {
            // Logs each returned value at error level.
            LoggerHelper.error(">>>>  max :" + columnValues[i]);
        }
        // an empty table yields no max, report it as 0
        if (columnValues[0] == null)
            columnValues[0] = "0";
        // Closes the raw results before returning to release the underlying cursor.
        rawResults.close();
        return columnValues;
    }
}
