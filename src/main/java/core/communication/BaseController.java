/*
 * Shared base for controllers that run a numbered attempt and report failures through a
 * MessageSender as failure responses, using either the error code given at construction or one
 * passed per call.
 */
package core.communication;

import android.content.Context;

import support.ResponseFactory;

import exceptions.SDKNotInitializedException;

import app.support.SdkPreferences;
import sdk.MessageSender;

public abstract class BaseController {

        /**
         * Retry attempt; 0 - first try, &gt; 0 - successive retries
         */
        protected int attempt;

        protected Context context;
        protected MessageSender listener;
        protected int errorCode;

        /**
         * Returns null instead of throwing when the SDK preferences cannot be obtained, so callers
         * must check for null.
         */
        protected SdkPreferences getAccount() {
            SdkPreferences account;
            try {
                account = SdkPreferences.getInstance(context);
            } catch (SDKNotInitializedException e) {
                account = null;
                e.printStackTrace();
            }
            return account;
        }
    
        
        protected void reportErrorWithCode(int errorCode, Exception exc) {
            listener.send(ResponseFactory.failure(errorCode, exc));
        }
    
        protected void reportError(Exception exc) {
            reportErrorWithCode(errorCode, exc);
        }

        public BaseController(int errorCode, Context context, MessageSender listener) {
            this.context = context;
            this.listener = listener;
            this.errorCode = errorCode;
        }

        /**
         * Calls execute with the next attempt number; this method reads the attempt field but does
         * not update it.
         */
        protected void retry() {
            execute(attempt + 1);
        }

        protected abstract void execute(int attempt);
}
