/*
 * Wraps a DashboardModel repository with dashboard-specific operations and builds the condition
 * lists and SQL the repository needs. Most methods pass straight through to the repository.
 * delete, updateIndex and updateCover match a row by its _id column and build WhereModel lists.
 * search sends raw SQL through customQuery. The repository is created once in the constructor, so
 * a failure opening it surfaces as a constructor exception.
 */
package com.quavabex.maps.business.databaseManagers;

import com.quavabex.maps.business.database.IRepository;
import com.quavabex.maps.business.repository.DashboardRepo;
import com.quavabex.maps.entities.DashboardModel;
import com.quavabex.maps.entities.WhereModel;

import java.sql.SQLException;
import java.util.ArrayList;

public class DashboardManager {
    private IRepository<DashboardModel> repository;

    public DashboardManager() throws Exception {
        repository = new DashboardRepo();
    }

    public ArrayList<DashboardModel> getAll() throws Exception {
        return this.repository.getAll();
    }

    public void create(DashboardModel dashboardModel) throws Exception {
        this.repository.create(dashboardModel);
    }

    public DashboardModel get(int id) throws Exception {
        return this.repository.getById(id);
    }

    public void deleteAllRecords() throws Exception {
        this.repository.deleteAll();
    }

    public void update(DashboardModel dashboardModel) throws Exception {
        this.repository.update(dashboardModel);
    }

    public int getCount() throws Exception {
        return this.repository.getCount();
    }

    public void delete(DashboardModel dashboardModel) throws Exception {
        ArrayList<WhereModel> whereList = new ArrayList<>();
        // String.valueOf turns the numeric id into text because WhereModel carries values as
        // strings.
        String id = String.valueOf(dashboardModel.get_Id());
        if (id != null && !id.equals("")) {
            WhereModel idCondition = new WhereModel("_id", id);
            whereList.add(idCondition);
        }
        // The list goes to the repository whether or not the id condition was added.
        this.repository.delete(whereList);
    }

    public ArrayList<DashboardModel> searchAscendingOnIndex() throws Exception {
        ArrayList<WhereModel> whereList = new ArrayList<>();
        // An empty condition list with the ascending flag set asks for rows without filtering, in
        // ascending order.
        return this.repository.search(whereList, true);
    }
    public ArrayList<DashboardModel> search(DashboardModel dashboardModel) throws Exception {
        // quotes in the code are doubled so the literal cannot be broken out of
        String code = String.valueOf(dashboardModel.getCode()).replace("'", "''");
        // Matches rows on the code column only; for a code of ab'c the statement ends in
        // code='ab''c'.
        String query="SELECT * FROM dashboard WHERE code='"+code+"'";
        return this.repository.customQuery(query);
    }
    public String[] getMax() throws Exception {
        return this.repository.getMaxId();
    }



    /**
     * Catches and prints every exception, so a failed index update is never reported to the
     * caller.
     */
    public void updateIndex(DashboardModel item) {
        try {
            ArrayList<WhereModel> updates = new ArrayList<>();
            // Only item_index is written, on the row whose _id matches the item.
            updates.add(new WhereModel("item_index", String.valueOf(item.getItemIndex())));
            ArrayList<WhereModel> conditionList = new ArrayList<>();
            conditionList.add(new WhereModel("_id", String.valueOf(item.get_Id())));
            this.repository.update(conditionList, updates);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateIndex, failures here propagate to the caller.
     */
    public void updateCover(DashboardModel clickedItem) throws Exception {
        ArrayList<WhereModel> updates = new ArrayList<>();
        updates.add(new WhereModel("cover_path", String.valueOf(clickedItem.getCoverPath())));
        ArrayList<WhereModel> conditionList = new ArrayList<>();
        conditionList.add(new WhereModel("_id", String.valueOf(clickedItem.get_Id())));
        this.repository.update(conditionList, updates);
    }
}
