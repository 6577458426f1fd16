package com.ixtavia.android.ads;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view around its vertical axis through (centerX, centerY), from fromDegrees to
 * toDegrees. The view starts depthZ deep and comes to rest at 0, or the other way round when
 * reverse is set.
 */
class Rotate3dAnimation extends Animation {
  private final float fromDegrees;
  private final float toDegrees;
  private final float centerX;
  private final float centerY;
  private final float depthZ;
  private final boolean reverse;
  private Camera camera;

  public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.centerX = centerX;
    this.centerY = centerY;
    this.depthZ = depthZ;
    this.reverse = reverse;
  }

  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);
    // A new Camera on each initialize; applyTransformation relies on it having run first.
    camera = new Camera();
  }

  protected void applyTransformation(float interpolatedTime, Transformation t) {
    // Linear in time: from 0 to 90 degrees, time 0.5 gives 45.
    float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
    Matrix matrix = t.getMatrix();

    camera.save();
    // Depth goes from depthZ to 0, or 0 to depthZ with reverse: depthZ 300 at time 0.25 gives 225,
    // or 75.
    camera.translate(0.0F, 0.0F, depthZ * (reverse ? interpolatedTime : 1.0F - interpolatedTime));
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    // Paired with save, so this frame's translate and rotation don't carry into the next.
    camera.restore();

    // These two translates move the pivot to (centerX, centerY); without them the view turns about
    // its top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }
}
