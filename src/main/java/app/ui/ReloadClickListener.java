/*
 * Handles a retry click by clearing the activity's error flag, hiding the error view, showing the
 * loading view and reloading the WebView, skipping any view that is null.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;

import com.garmevia.ui.GarmeviaActivity;

import org.jetbrains.annotations.NotNull;

public final class ReloadClickListener implements View.OnClickListener
{
  @NotNull
  public final GarmeviaActivity activity;

  public ReloadClickListener(@NotNull GarmeviaActivity activity) {
    this.activity = activity;
  }

  public void onClick(@NotNull View it) {
    // The flag is reset even when no WebView is present to reload.
    this.activity.loadState.hasError = false;
    View errorView = this.activity.errorView;
    if (errorView != null)
      errorView.setVisibility(View.GONE);
    View loadingView = this.activity.loadingView;
    if (loadingView != null)
      loadingView.setVisibility(View.VISIBLE);
    WebView webView = this.activity.webView;
    if (webView != null)
      webView.reload();
  }
}
