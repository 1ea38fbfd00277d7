/*
 * Implements each edge-effect operation while ignoring the effect object: setSize and finish do
 * nothing, isFinished returns true, and onPull, draw and onRelease return false without touching
 * the canvas.
 */
package android.support.v4.widget;

import android.graphics.Canvas;

final class BaseEdgeEffectImpl implements EdgeEffectImpl {
  @Override
  public final void setSize(Object effect, int width, int height) {}

  @Override
  public final boolean isFinished(Object effect)
  {
    return true;
  }

  @Override
  public final boolean onPull(Object effect, float deltaDistance)
  {
    return false;
  }

  @Override
  public final boolean draw(Object effect, Canvas canvas)
  {
    return false;
  }

  @Override
  public final void finish(Object effect)
  {
  }

  @Override
  public final boolean onRelease(Object effect)
  {
    return false;
  }
}
