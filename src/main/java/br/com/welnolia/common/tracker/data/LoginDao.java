package br.com.welnolia.common.tracker.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

@Dao
public abstract class LoginDao {

    @Query("SELECT * FROM Login LIMIT 1")
    public abstract Login getLogin();

    @Query("DELETE FROM Login")
    public abstract void deleteLogin();

    @Insert
    abstract void insert(Login login);

    /**
     * Substitui o login guardado.
     */
    @Transaction
    public void saveLogin(Login login) {
        deleteLogin();
        insert(login);
    }
}
