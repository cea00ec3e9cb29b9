// Stand-in for the UniWebView Unity plug-in, which no registry serves: it lists the web view
// dialogs that are showing.
package com.onevcat.uniwebview;

import java.util.ArrayList;

public class UniWebViewManager {
    private static UniWebViewManager INSTANCE;
    private final ArrayList<UniWebViewDialog> showingDialogs = new ArrayList<>();

    public static UniWebViewManager Instance() {
        if (INSTANCE == null)
            INSTANCE = new UniWebViewManager();
        return INSTANCE;
    }

    public ArrayList<UniWebViewDialog> getShowingWebViewDialogs() {
        return new ArrayList<>(showingDialogs);
    }

    void add(UniWebViewDialog dialog) {
        if (!showingDialogs.contains(dialog))
            showingDialogs.add(dialog);
    }

    void remove(UniWebViewDialog dialog) {
        showingDialogs.remove(dialog);
    }
}
