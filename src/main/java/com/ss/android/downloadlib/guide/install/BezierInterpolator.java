package com.ss.android.downloadlib.guide.install;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
  private final static int TABLE_SIZE = 128;
  private final static float BEZIER_SAMPLE_STEP = 1.0f / TABLE_SIZE;
  private int searchIndex = 0;

  private final PointF control1 = new PointF();
  private final PointF control2 = new PointF();

  public BezierInterpolator(final float x1, final float y1, final float x2, final float y2) {
    control1.x = x1;
    control1.y = y1;
    control2.x = x2;
    control2.y = y2;
  }

  /**
   * Evaluate cubic bezier at t, given a curve described by two control points. Curve starts at
   * anchor1 (0, 0) with control1, and ends at anchor2 (1, 1) with control2.
   */
  public static double cubicBezier(final double t, final double control1, final double control2) {
    return (3.0 * (1.0 - t) * (1.0 - t) * t * control1) + (3.0 * (1.0 - t) * t * t * control2) + (t * t * t);
  }

  @Override
  public float getInterpolation(float input) {
    if (input == 0) {
      searchIndex = 0;
    }
    // Scan the sample table from the last match for the first t whose x reaches the input.
    int i = searchIndex;
    float t = input;
    for (; i < TABLE_SIZE; i++) {
      t = i * BEZIER_SAMPLE_STEP;
      if (cubicBezier(t, control1.x, control2.x) >= input) {
        searchIndex = i;
        break;
      }
    }
    final double result = cubicBezier(t, control1.y, control2.y);
    if (input == 1) {
      searchIndex = 0;
    }
    return (float) result;
  }

  private static String decodeString(String string) {
    StringBuilder result = new StringBuilder();
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      switch (i % 4) {
        case 0:
          chars[i] ^= 0x39484;
          break;
        case 1:
          chars[i] ^= 0x58397209;
          break;
        case 2:
          chars[i] ^= 0xdb05327b;
          break;
        default:
          chars[i] = (char) ~chars[i];
      }
      result.append(chars[i]);
    }
    return result.toString();
  }
}
