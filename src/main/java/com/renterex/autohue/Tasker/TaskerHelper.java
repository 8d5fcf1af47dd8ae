package com.renterex.autohue.Tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * The host's plug-in protocol: capabilities it reports, keys a plug-in returns, and the result of
 * a fired action.
 */
public final class TaskerHelper {

    public static class TaskerResult {

        private static final String EXTRAS_PREFIX = "net.dinglisch.android.tasker.extras.";
        private static final String EXTRA_HOST_CAPABILITIES = EXTRAS_PREFIX + "HOST_CAPABILITIES";
        private static final String EXTRA_VARIABLE_REPLACE_KEYS = EXTRAS_PREFIX + "VARIABLE_REPLACE_KEYS";
        private static final String EXTRA_REQUESTED_TIMEOUT = EXTRAS_PREFIX + "REQUESTED_TIMEOUT";
        private static final String EXTRA_COMPLETION_INTENT = EXTRAS_PREFIX + "COMPLETION_INTENT";
        private static final String EXTRA_RESULT_CODE = EXTRAS_PREFIX + "RESULT_CODE";
        private static final String EXTRA_VARIABLES = EXTRAS_PREFIX + "VARIABLES";

        private static final int CAPABILITY_RELEVANT_VARIABLES = 2;
        private static final int CAPABILITY_REPLACE_VARIABLES = 8;
        private static final int CAPABILITY_SYNCHRONOUS_EXECUTION = 32;

        /**
         * Sends the result code (-1 success, 2 failure) and the %variables to the completion intent
         * the host put in the fire intent. Without one, nothing is sent.
         */
        public static void setResult(Context context, Intent fireIntent, int code, Bundle vars) {
            String uri = fireIntent.getStringExtra(EXTRA_COMPLETION_INTENT);
            if (uri == null) {
                return;
            }
            Intent completion;
            try {
                completion = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return;
            }
            completion.putExtra(EXTRA_RESULT_CODE, code);
            if (vars != null) {
                completion.putExtra(EXTRA_VARIABLES, vars);
            }
            context.sendBroadcast(completion);
        }

        public static boolean isTaskerRequest(Bundle extras) {
            return hasCapability(extras, CAPABILITY_RELEVANT_VARIABLES);
        }

        public static boolean hostSupportsVariableReplacement(Activity activity) {
            return hasCapability(activity.getIntent().getExtras(), CAPABILITY_REPLACE_VARIABLES);
        }

        /**
         * Names the bundle keys whose values the host fills with variables before firing.
         */
        public static void setVariableReplaceKeys(Bundle bundle, String[] keys) {
            if (keys.length > 0) {
                bundle.putString(EXTRA_VARIABLE_REPLACE_KEYS, TextUtils.join(" ", keys));
            }
        }

        public static boolean hostSupportsSynchronousExecution(Bundle extras) {
            return hasCapability(extras, CAPABILITY_SYNCHRONOUS_EXECUTION);
        }

        /**
         * Asks the host to wait up to ms milliseconds for the result of a fired action.
         */
        public static void requestTimeoutMS(Intent intent, int ms) {
            intent.putExtra(EXTRA_REQUESTED_TIMEOUT, ms);
        }

        private static boolean hasCapability(Bundle extras, int capability) {
            return extras != null && (extras.getInt(EXTRA_HOST_CAPABILITIES, 0) & capability) != 0;
        }
    }
}
