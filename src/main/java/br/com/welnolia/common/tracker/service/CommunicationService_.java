/*
 * Turns the service's operations into queued intents and back again. IntentBuilder_ sets an action
 * string and stores the call arguments as extras under fixed keys. onHandleIntent first runs the
 * parent's registration-id retry check, then compares the action and unpacks the same keys before
 * calling the matching method on CommunicationService. Each action name matches its builder
 * method, and the extra keys must stay the same on both sides.
 */
package br.com.welnolia.common.tracker.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class CommunicationService_ extends CommunicationService {

    /**
     * These keys are shared by the builder and the dispatcher; renaming one side alone makes the
     * read return null.
     */
    public static final String LOGIN_APP_ID_EXTRA = "loginAppId";

    public static final String TICKET_EXTRA = "ticket";

    public static final String TRACKER_NAME_EXTRA = "trackerName";

    public static final String TRACKER_PASSWORD_EXTRA = "trackerPassword";

    public static final String TRACKING_INTERVAL_EXTRA = "trackingInterval";

    public static final String PHONE_NUMBER_EXTRA = "phoneNumber";

    public static final String PURPOSE_EXTRA = "purpose";

    /**
     * Action strings are compared with equals, so an unknown or null action runs nothing beyond
     * the parent's check.
     */
    public static final String ACTION_REGISTER_TRACKER_ON_SERVER =
            "registerTrackerOnServer";

    public static final String ACTION_RESTORE_TRACKER =
            "restoreTracker";

    public static final String ACTION_SEND_REGISTRATION_ID =
            "sendRegistrationId";

    public static final String ACTION_SYNC_DOWN_TRACKER_INFO =
            "syncDownTrackerInfo";

    public static final String ACTION_TICKET_LOGIN =
            "ticketLogin";

    public static CommunicationService_.IntentBuilder_ intent(Context context) {
        return new CommunicationService_.IntentBuilder_(context);
    }

    /**
     * The parent runs before the null check, so it receives the intent as delivered.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        if (intent == null) {
            return ;
        }
        final String action = intent.getAction();
        if (ACTION_TICKET_LOGIN.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            // With no extras at all, the branch is skipped and no other action matches, so the
            // ticket login silently does not run.
            if (extras_!= null) {
                final java.lang.String ticket_ = extras_.getString(TICKET_EXTRA);
                final java.lang.String loginAppId_ = extras_.getString(LOGIN_APP_ID_EXTRA);
                final java.lang.String trackerName_ = extras_.getString(TRACKER_NAME_EXTRA);
                final java.lang.String trackerPassword_ = extras_.getString(TRACKER_PASSWORD_EXTRA);
                final java.lang.String phoneNumber_ = extras_.getString(PHONE_NUMBER_EXTRA);
                // The interval is read with getSerializable and cast, so a null interval given to
                // the builder stays null here instead of becoming zero.
                final java.lang.Integer trackingInterval_ = ((java.lang.Integer) extras_.getSerializable(TRACKING_INTERVAL_EXTRA));
                final String purpose_ = extras_.getString(PURPOSE_EXTRA);
                super.ticketLogin(ticket_, loginAppId_, trackerName_, trackerPassword_, phoneNumber_, trackingInterval_, purpose_);
                return ;
            }
        }
        if (ACTION_RESTORE_TRACKER.equals(action)) {
            super.restoreTracker();
            return ;
        }
        // Like ticket login, this needs the extras bundle; without it nothing is called.
        if (ACTION_REGISTER_TRACKER_ON_SERVER.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            if (extras_!= null) {
                final java.lang.String trackerName_ = extras_.getString(TRACKER_NAME_EXTRA);
                final java.lang.String trackerPassword_ = extras_.getString(TRACKER_PASSWORD_EXTRA);
                final java.lang.String phoneNumber_ = extras_.getString(PHONE_NUMBER_EXTRA);
                final java.lang.Integer trackingInterval_ = ((java.lang.Integer) extras_.getSerializable(TRACKING_INTERVAL_EXTRA));
                super.registerTrackerOnServer(trackerName_, trackerPassword_, phoneNumber_, trackingInterval_);
                return ;
            }
        }
        if (ACTION_SYNC_DOWN_TRACKER_INFO.equals(action)) {
            super.syncDownTrackerInfo();
            return ;
        }
        if (ACTION_SEND_REGISTRATION_ID.equals(action)) {
            super.sendRegistrationId();
            return ;
        }
    }

    /**
     * Builds on the ServiceIntentBuilder from AndroidAnnotations, which targets this class;
     * start() on the result queues the intent to the service.
     */
    public static class IntentBuilder_
            extends ServiceIntentBuilder<CommunicationService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, CommunicationService_.class);
        }

        /**
         * All seven arguments are stored even when null, and each must be read back under the same
         * key in onHandleIntent.
         */
        public CommunicationService_.IntentBuilder_ ticketLogin(String ticket, String loginAppId, String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval, String purpose) {
            action(ACTION_TICKET_LOGIN);
            super.extra(TICKET_EXTRA, ticket);
            super.extra(LOGIN_APP_ID_EXTRA, loginAppId);
            super.extra(TRACKER_NAME_EXTRA, trackerName);
            super.extra(TRACKER_PASSWORD_EXTRA, trackerPassword);
            super.extra(PHONE_NUMBER_EXTRA, phoneNumber);
            super.extra(TRACKING_INTERVAL_EXTRA, trackingInterval);
            super.extra(PURPOSE_EXTRA, purpose);
            return this;
        }

        public CommunicationService_.IntentBuilder_ restoreTracker() {
            action(ACTION_RESTORE_TRACKER);
            return this;
        }

        /**
         * Stores no purpose, and the dispatcher calls the four-argument registration, which
         * registers without one.
         */
        public CommunicationService_.IntentBuilder_ registerTrackerOnServer(String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval) {
            action(ACTION_REGISTER_TRACKER_ON_SERVER);
            super.extra(TRACKER_NAME_EXTRA, trackerName);
            super.extra(TRACKER_PASSWORD_EXTRA, trackerPassword);
            super.extra(PHONE_NUMBER_EXTRA, phoneNumber);
            super.extra(TRACKING_INTERVAL_EXTRA, trackingInterval);
            return this;
        }

        public CommunicationService_.IntentBuilder_ syncDownTrackerInfo() {
            action(ACTION_SYNC_DOWN_TRACKER_INFO);
            return this;
        }

        public CommunicationService_.IntentBuilder_ sendRegistrationId() {
            action(ACTION_SEND_REGISTRATION_ID);
            return this;
        }

    }

}
