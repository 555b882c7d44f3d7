/*
 * Turns a login request into an explicit service intent and back. IntentBuilder_ sets the
 * ticketLogin action and three extras, and onHandleIntent, running on the service's worker thread,
 * reads them back under the same keys and calls ticketLogin.
 */
package br.com.welnolia.common.tracker.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class AuthorizationService_ extends AuthorizationService {
	public final static String IS_PARTNER_CLIENT_EXTRA = "isPartnerClient";
	public static final String TICKET_EXTRA = "ticket";
	public static final String LOGIN_APP_ID_EXTRA = "loginAppId";
	public static final String ACTION_TICKET_LOGIN = "ticketLogin";

	public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {
		public IntentBuilder_(Context context) {
			super(context, AuthorizationService_.class);
		}

		public IntentBuilder_ ticketLogin(String ticket, String loginAppId, boolean isPartnerClient) {
			action(ACTION_TICKET_LOGIN);
			extra(TICKET_EXTRA, ticket);
			extra(LOGIN_APP_ID_EXTRA, loginAppId);
			extra(IS_PARTNER_CLIENT_EXTRA, isPartnerClient);
			return this;
		}
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	@Override
	public void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		// Null intents, intents with any other action and intents without extras are all ignored.
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_TICKET_LOGIN.equals(action)) {
			final Bundle extras_ = intent.getExtras();
			if (extras_!= null) {
				final String ticket = extras_.getString(TICKET_EXTRA);
				final String loginAppId = extras_.getString(LOGIN_APP_ID_EXTRA);
				// getBoolean gives false when the extra is absent, and absent string extras come
				// back as null.
				final boolean isPartnerClient = extras_.getBoolean(IS_PARTNER_CLIENT_EXTRA);
				super.ticketLogin(ticket, loginAppId, isPartnerClient);
			}
		}
	}
}
