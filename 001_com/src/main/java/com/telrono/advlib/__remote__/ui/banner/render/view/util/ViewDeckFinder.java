package com.telrono.advlib.__remote__.ui.banner.render.view.util;

import android.view.View;

import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The decks of a rendered ad: each view built from a style is registered with the deck (the style's
 * root) it belongs to, and each deck with its named views.
 */
public final class ViewDeckFinder {
    /**
     * Entries go once their key is collected. Values are held strongly, so a deck stays reachable
     * while any of its registered views is.
     */
    private static final Map<IView, IView> deckOfView = new WeakHashMap<>();
    private static final Map<IView, Map<String, View>> viewsOfDeck = new WeakHashMap<>();

    private ViewDeckFinder() {
    }

    /**
     * WeakHashMap is not thread-safe, so every access is synchronized.
     */
    public static synchronized void register(IView deck, IView view, String name, View built) {
        deckOfView.put(view, deck);
        // Without a name or a built view only the deck link is stored; a repeated name replaces
        // the earlier view.
        if (name != null && built != null) {
            Map<String, View> views = viewsOfDeck.get(deck);
            if (views == null) {
                views = new HashMap<>();
                viewsOfDeck.put(deck, views);
            }
            views.put(name, built);
        }
    }

    /** The deck the view belongs to; null for a view that was not registered. */
    public static synchronized IView find(IView view) {
        return view == null ? null : deckOfView.get(view);
    }

    /** The view of the deck registered under the name; null if there is none. */
    public static synchronized View find(String name, IView deck) {
        Map<String, View> views = deck == null ? null : viewsOfDeck.get(deck);
        return views == null ? null : views.get(name);
    }
}
