package br.com.welnolia.common.tracker.network;

import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.brirerix.android.welnolia.common.model.dto.ServiceResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ILocationServices {

    /**
     * Envia um lote de posições do rastreador; o dado da resposta é a quantidade recebida.
     */
    @POST("SaveLocations/{trackerId}")
    @Headers({
            "Content-type: application/json",
            "Accept: application/json"
    })
    Call<ServiceResponse<Integer>> saveLocations(@Path("trackerId") long trackerId, @Body List<DeviceLocation> locations);
}
