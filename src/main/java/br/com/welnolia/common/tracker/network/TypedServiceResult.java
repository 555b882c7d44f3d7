/*
 * Runs a Retrofit call synchronously and folds every outcome into an immutable result: either the
 * payload with SUCCESS, or a null value with an ExceptionEnum error. An HTTP success carrying a
 * server-side error code maps that code, and an empty body gives NO_SERVER_RESPONSE. Non-2xx
 * statuses, I/O failures and malformed JSON all give COMMUNICATION_ERROR.
 */
package br.com.welnolia.common.tracker.network;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.dto.ServiceResponse;
import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;

import com.google.gson.JsonParseException;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class TypedServiceResult<T> {

    public final ExceptionEnum exceptionEnum;
    public final T value;
    public final boolean isSuccessful;

    private static <T> TypedServiceResult<T> create(ExceptionEnum exceptionEnum) {
        return new TypedServiceResult<T>(exceptionEnum);
    }

    private static <T> TypedServiceResult<T> create(T value) {
        return new TypedServiceResult<T>(value);
    }

    private TypedServiceResult(T value) {
        this.value = value;
        this.exceptionEnum = ExceptionEnum.SUCCESS;
        isSuccessful = true;
    }

    private TypedServiceResult(ExceptionEnum exceptionEnum) {
        this.value = null;
        this.exceptionEnum = exceptionEnum;
        // isSuccessful follows the enum, so this form is successful only if built with SUCCESS,
        // and its value is always null.
        isSuccessful = exceptionEnum == ExceptionEnum.SUCCESS;
    }

    public static <T> TypedServiceResult<T> executeServicesCall(Call<ServiceResponse<T>> call) {

        try {
            Response<ServiceResponse<T>> response = call.execute();
            if (response.isSuccessful()) {
                ServiceResponse<T> result = response.body();

                if (result == null) {
                    Log.w("APP: ", "erro no acesso ao serviço: sem resposta");
                    return create(ExceptionEnum.NO_SERVER_RESPONSE);
                }
                // The server's own status code is checked before the payload. A body with a
                // non-success code becomes that mapped error even though HTTP reported 200, and
                // its data is discarded.
                if (result.getExceptionTypeEnum() != ExceptionEnum.SUCCESS.getCode()) {
                    ExceptionEnum errorEnum = ExceptionEnum.getExceptionEnum(result.getExceptionTypeEnum());
                    Log.w("APP: ", "erro no acesso ao serviço: " + errorEnum);
                    return create(errorEnum);
                }
                // A null data field still counts as success.
                return create(result.getData());
            }
            else {
                // These branches only log by range, for example 503 as a server error, and all
                // fall through to the COMMUNICATION_ERROR below. Runtime exceptions other than
                // JsonParseException escape to the caller.
                if (response.code() >= 500) {
                    Log.e("APP: ", "erro de servidor http: " + response.code());
                }
                else if (response.code() >= 400) {
                    Log.e("APP: ", "erro de cliente http: " + response.code());
                }
                else if (response.code() >= 300) {
                    Log.e("APP: ", "[não deveria acontecer] redirecionamento http: " + response.code());
                }
                else {
                    Log.e("APP: ", "[não deveria acontecer] código http: " + response.code());
                }
            }
        } catch (IOException | JsonParseException ex) {
            Log.e("APP: ", ex.toString());
        }
        return create(ExceptionEnum.COMMUNICATION_ERROR);
    }
}
