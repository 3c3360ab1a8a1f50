package app.bridge;

import app.bridge.model.ConfirmBoxParams;
import app.bridge.model.NavigationBarParams;
import app.bridge.model.OpenMiniAppParams;
import app.bridge.model.TabBarConfig;
import app.bridge.model.ToggleState;

import com.garmevia.js.params.CustomEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Callbacks from web content; each event method receives its parsed model, never null.
 */
public interface WebEventHandler
{
  void onTitleChanged(@NotNull String title);
  
  void onUrlChanged(@NotNull String url);
  
  void onMessage(@NotNull String message);
  
  /**
   * Note that parameter types do not match the method names, such as load taking confirm box
   * params.
   */
  void handleLoadEvent(@NotNull ConfirmBoxParams params);
  
  void handleErrorEvent(@NotNull OpenMiniAppParams params);
  
  void handlePageEvent(@NotNull TabBarConfig config);
  
  void handleNavigationEvent(@NotNull NavigationBarParams params);
  
  void handleToggleEvent(@NotNull ToggleState state);
  
  void handleCustomEvent(@NotNull CustomEvent event);
}
