/*
 * Declares key-based string storage with two put and read pairs, single-key removal and a full
 * wipe; reads may return null.
 */
package app.storage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StorageBridge
{
  void putValue(@NotNull String key, @NotNull String value);
  
  @Nullable
  String getValue(@NotNull String key);
  
  void removeValue(@NotNull String key);
  
  void saveValue(@NotNull String key, @NotNull String value);
  
  @Nullable
  String readValue(@NotNull String key);
  
  void clearAll();
}
