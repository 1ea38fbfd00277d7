package android.support.v4.widget;

import android.graphics.Canvas;

/**
 * Edge-effect operations on an opaque effect object, implemented by BaseEdgeEffectImpl and EdgeEffectIcsImpl.
 */
interface EdgeEffectImpl {
  void setSize(Object effect, int width, int height);

  boolean isFinished(Object effect);

  boolean onPull(Object effect, float deltaDistance);

  boolean draw(Object effect, Canvas canvas);

  void finish(Object effect);

  boolean onRelease(Object effect);
}
