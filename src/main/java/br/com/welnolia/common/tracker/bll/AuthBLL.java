package br.com.welnolia.common.tracker.bll;

import android.content.Context;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;

/**
 * Business Logic Layer - Utilizado para persistir e recuperar o token de acesso obtido na API do servidor.
 *
 */
public class AuthBLL {

    /**
     * Salva ou substitui o antigo Authtoken.
     *
     * @param context    Define o contexto da chamada ao método.
     * @param authDevice O token referente ao dispositivo.
     */
    public static void insertAuthDevice(final Context context, AuthToken authDevice) {
        // Delegates straight to the data layer with no catch, so database errors reach the caller,
        // unlike the read and invalidate methods below.
        new AuthDAL().insertAuthDevice(context, authDevice);
    }


    /**
     * Recupera o token de acesso.
     *
     * @param context Define o contexto da chamada ao método.
     * @return O token recuperado ou null.
     */
    public static AuthToken getAuthDevice(Context context) {
        // Any failure while reading is logged and turned into null, so callers cannot tell a read
        // error from having no stored token.
        try {
            AuthToken authToken = new AuthDAL().getAuthDevice(context);
            // The app field is not stored with the token; it is filled from the running app on
            // every read.
            if (authToken != null) {
                //Define a versão atual do app
                authToken.setApp(SystemUtils.getApp(context));
            }
            return authToken;
        } catch (Exception ex) {
            Log.e("BLL: ", "Erro ao buscar token de acesso", ex);
            return null;
        }
    }

    /**
     * Remove o token valido atual, obrigando a uma nova autenticação futuramente.
     *
     * @param context Define o contexto da chamada ao método.
     */
    public static void invalidateAuthDevice(Context context) {
        Log.i("BLL: ", "Limpando token de acesso...");
        try {
            // Failures are only logged as warnings, so the stored token may still be present
            // afterwards.
            new AuthDAL().invalidateAuthDevice(context);
        } catch (Exception ex) {
            Log.w("BLL: ", "Erro ao limpar o token de acesso", ex);
        }
    }
}
