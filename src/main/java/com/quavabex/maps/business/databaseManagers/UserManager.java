/*
 * Thin pass-through over a UserModel repository for listing, creating, fetching by id, clearing
 * and counting users.
 */
package com.quavabex.maps.business.databaseManagers;

import com.quavabex.maps.business.database.IRepository;
import com.quavabex.maps.business.repository.UserRepo;
import com.quavabex.maps.entities.UserModel;

import java.util.ArrayList;

public class UserManager {
    private IRepository<UserModel> repository;

    /**
     * The repository is built once here; any setup failure aborts construction.
     */
    public UserManager() throws Exception {
        repository = new UserRepo();
    }

    public ArrayList<UserModel> getAll() throws Exception {
        return this.repository.getAll();
    }

    public void create(UserModel userModel) throws Exception {
        this.repository.create(userModel);
    }

    public UserModel get(int id) throws Exception {
        return this.repository.getById(id);
    }

    public void deleteAllRecords() throws Exception {
        this.repository.deleteAll();
    }

    public int getCount() throws Exception {
        return this.repository.getCount();
    }
}
