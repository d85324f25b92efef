/*
 * Singleton client for inspector commands. Each public operation packs its non-null arguments into
 * a string map and hands a command name to the shared native wrapper, which is built for the
 * INSPECTOR_STAGE type. Requests go through asyncProcessMessage, which runs the native call on an
 * AsyncTask and delivers the result on the main thread. Results are then fanned out to the
 * registered UserListener or InspectorListener objects under a lock on the matching list. The last
 * user returned by login or password change is cached in the user field, cleared on logout and
 * loaded on demand by getUser. startSession stores the context that the native setUp reads to find
 * its database path.
 */
package com.lantadex.dtmodule;

import android.content.Context;
import android.os.AsyncTask;

import com.lantadex.dtmodule.utils.ConnectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DropTicketInspector {
    private static DropTicketInspector instance;
    /**
     * Command names passed to the native processMessage. Each public operation sends one of them,
     * and getUser sends kUserCommand with no parameters.
     */
    private static String kChangePasswordCommand = "inspector.changepassword";
    private static String kCheckCommand = "inspector.check";
    private static String kCheckinCommand = "inspector.manual";
    private static String kLoginCommand = "inspector.login";
    private static String kLogoutCommand = "inspector.logout";
    private static String kUserCommand = "inspector.user";
    private ArrayList<InspectorListener> inspectorListeners;
    private DropTicketJNIWrapper nativeWrapper;
    /**
     * Cached user. It is set from the first data view after login or password change (null when
     * there is none), cleared by logout and fetched lazily by getUser.
     */
    private DTInspectorUserDataView user;
    private ArrayList<UserListener> userListeners;

    private DropTicketInspector() {
        this.userListeners = new ArrayList<UserListener>();
        this.inspectorListeners = new ArrayList<InspectorListener>();
        // Every instance uses the INSPECTOR_STAGE type, so setUp later calls the inspector
        // initializer rather than the user one.
        this.nativeWrapper = new DropTicketJNIWrapper(DropTicketJNIWrapper.DropTicketType.INSPECTOR_STAGE);
    }

    /**
     * When b is true the connectivity check is skipped, as logout does so it can run offline. With
     * no connection and b false, the listener is called at once on the calling thread with an
     * Api-domain DT_ERROR_NO_CONNECTION error and an empty data view array, and no native call is
     * made.
     */
    private void asyncProcessMessage(Context context, final String s, final Map<String, String> map, final boolean b, final DropTicket.ProcessMessageListener processMessageListener) {
        if (!b && !ConnectionHelper.hasInternetConnection(context)) {
            DTErrorDataView error = new DTErrorDataView();
            error.setDomain("Api");
            error.setCode(DTErrorDataView.DT_ERROR_NO_CONNECTION);
            DTMessageResult result = new DTMessageResult(error, new DTDataView[0]);
            if (processMessageListener != null) {
                processMessageListener.onProcess(result);
            }
            return;
        }
        // doInBackground runs the blocking native call off the main thread. onPostExecute hands
        // the result back on the main thread, so listener callbacks on this path run there.
        new AsyncTask<Void, Void, DTMessageResult>() {
            protected DTMessageResult doInBackground(final Void... array) {
                return DropTicketInspector.this.nativeWrapper.sendMessage(s, map);
            }

            protected void onPostExecute(final DTMessageResult dtMessageResult) {
                if (processMessageListener != null) {
                    processMessageListener.onProcess(dtMessageResult);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Lazy singleton: the first call builds the instance and its native wrapper, which loads the
     * native library, and later calls return the same object.
     */
    public static DropTicketInspector getInstance() {
        if (DropTicketInspector.instance == null) {
            DropTicketInspector.instance = new DropTicketInspector();
        }
        return DropTicketInspector.instance;
    }

    /**
     * Synchronous counterpart of asyncProcessMessage: it ignores context, does no connectivity
     * check and blocks the calling thread on the native call.
     */
    private DTMessageResult processMessage(final Context context, final String s, final Map<String, String> map) {
        return this.nativeWrapper.sendMessage(s, map);
    }

    /**
     * Arguments are username, current password, new password and its confirmation. A null argument
     * is left out of the map rather than sent empty.
     */
    public void changePassword(Context context, final String s, final String s2, final String s3, final String s4) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (s != null) {
            hashMap.put("username", s);
        }
        if (s2 != null) {
            hashMap.put("password", s2);
        }
        if (s3 != null) {
            hashMap.put("newPassword", s3);
        }
        if (s4 != null) {
            hashMap.put("confirmNewPassword", s4);
        }
        this.asyncProcessMessage(context, DropTicketInspector.kChangePasswordCommand, hashMap, false, new DropTicket.ProcessMessageListener() {
            @Override
            public void onProcess(final DTMessageResult dtMessageResult) {
                // The first data view is taken as the user. With a null or empty list the cached
                // user becomes null, and listeners get that null together with the error.
                DTInspectorUserDataView user = null;
                if (dtMessageResult.getDataViews() != null && dtMessageResult.getDataViews().size() > 0) {
                    user = (DTInspectorUserDataView) dtMessageResult.getDataViews().get(0);
                }
                DropTicketInspector.this.user = user;
                synchronized (DropTicketInspector.this.userListeners) {
                    for (UserListener l : DropTicketInspector.this.userListeners) {
                        l.onChangePassword(dtMessageResult.getError(), user);
                    }
                }
            }
        });
    }

    /**
     * Sends company, service and value for the check command. Listeners receive the data view list
     * exactly as returned, together with the error.
     */
    public void check(Context context, final String s, final String s2, final String s3) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (s != null) {
            hashMap.put("company", s);
        }
        if (s2 != null) {
            hashMap.put("service", s2);
        }
        if (s3 != null) {
            hashMap.put("value", s3);
        }
        this.asyncProcessMessage(context, DropTicketInspector.kCheckCommand, hashMap, false, new DropTicket.ProcessMessageListener() {
            @Override
            public void onProcess(final DTMessageResult dtMessageResult) {
                List dataViews = dtMessageResult.getDataViews();
                synchronized (DropTicketInspector.this.inspectorListeners) {
                    for (InspectorListener l : DropTicketInspector.this.inspectorListeners) {
                        l.onCheck(dtMessageResult.getError(), dataViews);
                    }
                }
            }
        });
    }

    /**
     * Manual check-in of one ticket, with optional coordinates passed as strings. The result
     * reaches listeners through the same onCheck callback that check uses.
     */
    public void checkin(Context context, final String checkinId, final String ticketId, final String s3, final String s4) {
        final HashMap<String, String> params = new HashMap<String, String>();
        if (checkinId != null) {
            params.put("checkinId", checkinId);
        }
        if (ticketId != null) {
            params.put("ticketId", ticketId);
        }
        if (s3 != null) {
            params.put("latitude", s3);
        }
        if (s4 != null) {
            params.put("longitude", s4);
        }
        this.asyncProcessMessage(context, DropTicketInspector.kCheckinCommand, params, false, new DropTicket.ProcessMessageListener() {
            @Override
            public void onProcess(final DTMessageResult dtMessageResult) {
                if (dtMessageResult == null) return;

                // The error is tagged with the ticket id so a listener can tell which ticket a
                // failure belongs to, since onCheck carries no other reference to the request.
                DTErrorDataView dterror = dtMessageResult.getError();
                if (dterror != null) {
                    dterror.tag = ticketId;
                }
                // Listeners are notified only when the result carries a data view list, so a null
                // list means no callback even when there is an error.
                if (dtMessageResult.getDataViews() != null) {
                    List dataViews = dtMessageResult.getDataViews();
                    synchronized (DropTicketInspector.this.inspectorListeners) {
                        for (InspectorListener l : DropTicketInspector.this.inspectorListeners) {
                            l.onCheck(dtMessageResult.getError(), dataViews);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the cached user, or on a cache miss runs the user command synchronously on the
     * calling thread. When no data view comes back the result stays null, and the next call tries
     * again.
     */
    public DTInspectorUserDataView getUser(Context context) {
        if (this.user == null) {
            DTMessageResult result = this.processMessage(context, DropTicketInspector.kUserCommand, null);
            if (result != null && result.getDataViews() != null && result.getDataViews().size() > 0) {
                this.user = (DTInspectorUserDataView)result.getDataViews().get(0);
            }
        }
        return this.user;
    }

    /**
     * Only non-null credentials are sent. The cached user is replaced by the first returned data
     * view, or by null, before listeners hear onLogin.
     */
    public void login(Context context, final String s, final String s2) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (s != null) {
            hashMap.put("username", s);
        }
        if (s2 != null) {
            hashMap.put("password", s2);
        }
        this.asyncProcessMessage(context, DropTicketInspector.kLoginCommand, hashMap, false, new DropTicket.ProcessMessageListener() {
            @Override
            public void onProcess(final DTMessageResult dtMessageResult) {
                DTInspectorUserDataView user = null;
                if (dtMessageResult.getDataViews() != null && dtMessageResult.getDataViews().size() > 0) {
                    user = (DTInspectorUserDataView) dtMessageResult.getDataViews().get(0);
                }
                DropTicketInspector.this.user = user;
                synchronized (DropTicketInspector.this.userListeners) {
                    for (UserListener l : DropTicketInspector.this.userListeners) {
                        l.onLogin(dtMessageResult.getError(), user);
                    }
                }
            }
        });
    }

    /**
     * Passes true to skip the connectivity check and sends null parameters. The cached user is
     * cleared whatever error comes back, and then onLogout is sent.
     */
    public void logout(Context context) {
        this.asyncProcessMessage(context, DropTicketInspector.kLogoutCommand, null, true, new DropTicket.ProcessMessageListener() {
            @Override
            public void onProcess(final DTMessageResult dtMessageResult) {
                DropTicketInspector.this.user = null;
                synchronized (DropTicketInspector.this.userListeners) {
                    for (UserListener l : DropTicketInspector.this.userListeners) {
                        l.onLogout(dtMessageResult.getError());
                    }
                }
            }
        });
    }

    /**
     * Ignores null and any listener already in the list by equals, so each listener is added at
     * most once.
     */
    public void registerInspectorListener(final InspectorListener inspectorListener) {
        synchronized (this.inspectorListeners) {
            if (inspectorListener != null && !this.inspectorListeners.contains(inspectorListener)) {
                this.inspectorListeners.add(inspectorListener);
            }
        }
    }

    public void registerUserListener(final UserListener userListener) {
        synchronized (this.userListeners) {
            if (userListener != null && !this.userListeners.contains(userListener)) {
                this.userListeners.add(userListener);
            }
        }
    }

    /**
     * The context is stored before setUp because setUp reads it back through
     * DTContextResolver.getContext() to locate the database file.
     */
    public void startSession(final Context context) {
        DTContextResolver.setContext(context);
        this.nativeWrapper.setUp();
    }

    /**
     * Removing a listener that was never registered does nothing, and null is ignored.
     */
    public void unregisterInspectorListener(final InspectorListener inspectorListener) {
        synchronized (this.inspectorListeners) {
            if (inspectorListener != null) {
                this.inspectorListeners.remove(inspectorListener);
            }
        }
    }

    public void unregisterUserListener(final UserListener userListener) {
        synchronized (this.userListeners) {
            if (userListener != null) {
                this.userListeners.remove(userListener);
            }
        }
    }

    /**
     * Used both by check and by checkin. For checkin, the error tag holds the ticket id.
     */
    public interface InspectorListener {
        void onCheck(DTErrorDataView p0, List<DTTicketDataView> p1);
    }

    /**
     * Callbacks for the three session operations. Login and password change pass the user that was
     * just cached, which may be null.
     */
    public interface UserListener {
        void onChangePassword(DTErrorDataView p0, DTInspectorUserDataView p1);

        void onLogin(DTErrorDataView p0, DTInspectorUserDataView p1);

        void onLogout(DTErrorDataView p0);
    }
}
