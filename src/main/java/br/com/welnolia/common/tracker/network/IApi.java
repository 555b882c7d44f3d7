/*
 * Declares a single ticket-login POST whose TokenResponse isn't wrapped in ServiceResponse, so
 * TypedServiceResult cannot execute it.
 */
package br.com.welnolia.common.tracker.network;

import br.com.brirerix.android.welnolia.common.model.dto.TicketLoginDTO;
import br.com.brirerix.android.welnolia.common.model.dto.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IApi {

    @POST("auth/ticket")
    Call<TokenResponse> ticketLogin(@Body TicketLoginDTO ticketLogin);
}
