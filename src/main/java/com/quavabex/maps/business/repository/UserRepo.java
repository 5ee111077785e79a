/*
 * User repository relying on BaseRepository for persistence; customSearch returns null and
 * getMaxId returns an empty array.
 */
package com.quavabex.maps.business.repository;

import com.quavabex.maps.business.database.BaseRepository;
import com.quavabex.maps.entities.UserModel;

import java.sql.SQLException;
import java.util.ArrayList;

public class UserRepo extends BaseRepository<UserModel> {
    public UserRepo() throws Exception {
    }

    @Override
    public ArrayList<UserModel> customSearch(UserModel entity) throws SQLException {
        return null;
    }

    @Override
    public String[] getMaxId() throws Exception {
        // Callers indexing element 0 of this result would get an out-of-bounds error.
        return new String[0];
    }
}
