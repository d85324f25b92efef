package com.braze;

import android.app.Activity;
import android.content.Context;

import com.braze.models.outgoing.BrazeProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Braze SDK (customer engagement service; not served by a public registry).
 * Keeps users, events and sessions on the device; nothing is sent anywhere.
 */
public class Braze {

    private static Braze instance;

    private final List<String> events = new ArrayList<>();
    private BrazeUser currentUser = new BrazeUser(null);
    private Activity sessionActivity;
    private boolean locationInitialized;
    private final List<String> cards = new ArrayList<>();
    private int viewedCards;

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public void logCustomEvent(String event) {
        events.add(event);
    }

    public void logCustomEvent(String event, BrazeProperties properties) {
        events.add(properties == null ? event : event + properties);
    }

    public BrazeUser getCurrentUser() {
        return currentUser;
    }

    public void changeUser(String userId) {
        if (userId != null && !userId.equals(currentUser.getUserId())) {
            currentUser = new BrazeUser(userId);
        }
    }

    public void openSession(Activity activity) {
        sessionActivity = activity;
    }

    public void closeSession(Activity activity) {
        if (sessionActivity == activity) {
            sessionActivity = null;
        }
    }

    public void requestLocationInitialization() {
        locationInitialized = true;
    }

    /** Cards are kept on the device as they arrive, so a refresh has nothing more to fetch. */
    public void requestContentCardsRefresh(boolean fromOfflineStorage) {
    }

    public int getContentCardUnviewedCount() {
        return cards.size() - viewedCards;
    }

    /** The Braze dashboard publishing a content card: the only way one arrives. */
    public void publishContentCard(String text) {
        cards.add(text);
    }

    /** The cards shown by the content card list, which marks them viewed. */
    public List<String> viewContentCards() {
        viewedCards = cards.size();
        return new ArrayList<>(cards);
    }
}
