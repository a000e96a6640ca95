/*
 * Offers one shared Closeable object: obtain returns that same instance on every call whatever is
 * passed, and close does nothing.
 */
package app.util;

import java.io.Closeable;

public final class EmptyResource implements Closeable {
  private static final EmptyResource EMPTY = new EmptyResource(false, null);

  public static EmptyResource obtain(
      final boolean isCached,
      final ResourceListener listener
  ) {
    return EMPTY;
  }

  private EmptyResource(final boolean isCached, final ResourceKey key) {
  }

  @Override
  public final void close() {
  }
}
