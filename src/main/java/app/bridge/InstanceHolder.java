/*
 * Holds one eagerly created shared instance in a static field.
 */
package app.bridge;

public final class InstanceHolder
{
  public static final InstanceHolder instance = new InstanceHolder();
}
