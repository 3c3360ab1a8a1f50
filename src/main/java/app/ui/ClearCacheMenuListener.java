/*
 * Handles a menu item click by clearing the activity's WebView history and cache, then recreating
 * the activity, and returns true to consume the click.
 */
package app.ui;

import android.view.MenuItem;
import android.webkit.WebView;

import com.garmevia.ui.GarmeviaActivity;

import org.jetbrains.annotations.NotNull;

public final class ClearCacheMenuListener implements MenuItem.OnMenuItemClickListener {
  @NotNull
  public final GarmeviaActivity activity;
  
  public ClearCacheMenuListener(@NotNull GarmeviaActivity activity) {
    this.activity = activity;
  }
  
  public boolean onMenuItemClick(@NotNull MenuItem item) {
    WebView webView = activity.webView;
    if (webView != null)
      webView.clearHistory();
    webView = activity.webView;
    if (webView != null)
      webView.clearCache(true);
    // Recreation happens even when no WebView exists.
    activity.recreate();
    return true;
  }
}
