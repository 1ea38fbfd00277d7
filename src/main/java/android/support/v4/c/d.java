package android.support.v4.c;

import android.graphics.Canvas;

/**
 * Edge-effect operations on an opaque effect object, implemented by b and c.
 */
interface d {
  void a(Object effect, int width, int height);

  boolean a(Object effect);

  boolean a(Object effect, float deltaDistance);

  boolean a(Object effect, Canvas canvas);

  void b(Object effect);

  boolean c(Object effect);
}
