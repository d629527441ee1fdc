// Stand-in for Google Cast's CastButtonFactory: gives a media route button (or a menu item's
// MediaRouteActionProvider) the route selector of the receiver application in CastOptions.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /** Nothing happens for a null context or button. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        if (context == null || mediaRouteButton == null) {
            return;
        }
        mediaRouteButton.setRouteSelector(selector(context));
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        Object provider = MenuItemCompat.getActionProvider(item);
        if (provider instanceof MediaRouteActionProvider) {
            ((MediaRouteActionProvider) provider).setRouteSelector(selector(context));
        }
        return item;
    }

    private static MediaRouteSelector selector(Context context) {
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastContext.getSharedInstance(context).getReceiverCategory())
                .build();
    }
}
