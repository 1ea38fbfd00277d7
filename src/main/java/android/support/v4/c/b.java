package android.support.v4.c;

import android.graphics.Canvas;

/**
 * Ignores the effect object: it always reports finished, and every other query returns false.
 */
final class b implements d {
  @Override
  public final void a(Object effect, int width, int height) {}

  @Override
  public final boolean a(Object effect)
  {
    return true;
  }

  @Override
  public final boolean a(Object effect, float deltaDistance)
  {
    return false;
  }

  @Override
  public final boolean a(Object effect, Canvas canvas)
  {
    return false;
  }

  @Override
  public final void b(Object effect)
  {
  }

  @Override
  public final boolean c(Object effect)
  {
    return false;
  }
}
