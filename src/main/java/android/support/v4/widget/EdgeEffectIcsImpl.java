/*
 * Adapts the EdgeEffectImpl calls onto android.widget.EdgeEffect. Every method casts the untyped
 * effect argument to that class and forwards the call, so callers must pass an EdgeEffect instance
 * or the cast throws ClassCastException.
 */
package android.support.v4.widget;

import android.graphics.Canvas;

final class EdgeEffectIcsImpl implements EdgeEffectImpl {
  @Override
  public final void setSize(Object effect, int width, int height) {
	  android.widget.EdgeEffect edge = (android.widget.EdgeEffect)effect;
	  edge.setSize(width, height);
  }

  @Override
  public final boolean isFinished(Object effect)
  {
	  android.widget.EdgeEffect edge = (android.widget.EdgeEffect)effect;
    return edge.isFinished();
  }

  @Override
  public final boolean onPull(Object effect, float deltaDistance)
  {
	  android.widget.EdgeEffect edge = (android.widget.EdgeEffect)effect;
	  edge.onPull(deltaDistance);
    // EdgeEffect.onPull gives back no result, so true is returned on every call.
    return true;
  }

  @Override
  public final boolean draw(Object effect, Canvas canvas)
  {
	  android.widget.EdgeEffect edge = (android.widget.EdgeEffect)effect;
    return edge.draw(canvas);
  }

  @Override
  public final void finish(Object effect)
  {
	  android.widget.EdgeEffect edge = (android.widget.EdgeEffect)effect;
    edge.finish();
  }

  @Override
  public final boolean onRelease(Object effect)
  {
	  android.widget.EdgeEffect edge = (android.widget.EdgeEffect)effect;
    edge.onRelease();
    // Returns the finished state read straight after the release call.
    return edge.isFinished();
  }
}
