package br.com.welnolia.common.tracker.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Login do dispositivo: uma única linha com o token de acesso.
 */
@Entity
public class Login {
    @PrimaryKey
    @NonNull
    public String token;
    public String userId;
    public String userName;

    public Login(@NonNull String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }
}
