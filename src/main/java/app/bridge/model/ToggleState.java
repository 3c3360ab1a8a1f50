package app.bridge.model;

public final class ToggleState {
  public final boolean enabled;
  
  public ToggleState(boolean enabled) {
    this.enabled = enabled;
  }
  
  // When bit 0 of the mask is set, the default value (false) is used instead of the argument.
  public ToggleState(boolean enabled, int mask) {
    this((mask & 1) != 0 ? false : enabled);
  }
  
  /**
   * Defaults to a disabled state, since mask bit 0 forces false.
   */
  public ToggleState() {
    this(false, 1);
  }
}
