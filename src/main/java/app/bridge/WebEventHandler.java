/*
 * Declares one callback per bridge event kind, each taking a non-null request id, token or
 * parameter object, so an implementer handles every event type.
 */
package app.bridge;

import app.bridge.model.ConfirmBoxParams;
import app.bridge.model.NavigationBarParams;
import app.bridge.model.OpenMiniAppParams;
import app.bridge.model.TabBarConfig;
import app.bridge.model.ToggleState;

import com.garmevia.js.params.CustomEvent;

import org.jetbrains.annotations.NotNull;

public interface WebEventHandler
{
  void onGetInitData(@NotNull String requestId);
  
  void onClearToken(@NotNull String requestId);
  
  /**
   * Unlike the two callbacks above, this receives the token value itself rather than a request id.
   */
  void onSaveToken(@NotNull String token);
  
  void handleConfirmBoxEvent(@NotNull ConfirmBoxParams params);
  
  void handleOpenMiniAppEvent(@NotNull OpenMiniAppParams params);
  
  void handleTabBarEvent(@NotNull TabBarConfig config);
  
  void handleNavigationEvent(@NotNull NavigationBarParams params);
  
  void handleToggleEvent(@NotNull ToggleState state);
  
  void handleCustomEvent(@NotNull CustomEvent event);
}
