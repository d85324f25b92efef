/*
 * Maps animation progress through a cubic Bezier curve running from (0,0) to (1,1), whose two
 * inner control points are fixed at construction. getInterpolation first uses Newton's method to
 * find the curve parameter whose x equals the input progress, then evaluates the curve's y at that
 * parameter. The coefficient points are scratch state rewritten on each sample, and the x
 * derivative reads the x coefficients left by the latest x sample, so the two must be called in
 * that order.
 */
package app.core;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {
    /**
     * Presets, given as startX, startY, endX, endY.
     */
    public static final BezierInterpolator DECELERATE = new BezierInterpolator(0, 0, 0.2f, 1);
    public static final BezierInterpolator STANDARD = new BezierInterpolator(0.4f, 0, 0.2f, 1);
    public static final BezierInterpolator ACCELERATE = new BezierInterpolator(0.4f, 0, 1, 1);

    protected PointF startPoint;
    protected PointF endPoint;

    protected PointF cubicCoeff = new PointF();
    protected PointF quadraticCoeff = new PointF();
    protected PointF linearCoeff = new PointF();

    public BezierInterpolator(float startX, float startY, float endX, float endY) {
        this(new PointF(startX, startY), new PointF(endX, endY));
    }

    /**
     * Only the x values are checked, which keeps x rising with the parameter so each progress
     * value has one solution; y values are not checked, so a control y outside [0, 1] can give
     * outputs outside [0, 1].
     */
    public BezierInterpolator(PointF startPoint, PointF endPoint) {
        if (startPoint.x < 0 || startPoint.x > 1)
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");

        if (endPoint.x < 0 || endPoint.x > 1)
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");

        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Power-basis form of the cubic, evaluated by Horner's rule. E.g. STANDARD (startX 0.4, endX
     * 0.2): linear 1.2, quadratic -1.8, cubic 1.6; at parameter 0.5 this gives 0.35.
     */
    private float sampleCurveX(float x) {
        // coefficients of the cubic curve from the two control points
        linearCoeff.x = startPoint.x * 3.0f;
        quadraticCoeff.x = (endPoint.x - startPoint.x) * 3.0f - linearCoeff.x;
        cubicCoeff.x = 1.0f - linearCoeff.x - quadraticCoeff.x;
        return ((cubicCoeff.x * x + quadraticCoeff.x) * x + linearCoeff.x) * x;
    }

    private float sampleCurveDerivativeX(float x) {
        // 3*cubic*t^2 + 2*quadratic*t + linear.
        return (3.0f * cubicCoeff.x * x + 2.0f * quadraticCoeff.x) * x + linearCoeff.x;
    }

    protected float sampleCurveY(float y) {
        linearCoeff.y = startPoint.y * 3.0f;
        quadraticCoeff.y = (endPoint.y - startPoint.y) * 3.0f - linearCoeff.y;
        cubicCoeff.y = 1.0f - linearCoeff.y - quadraticCoeff.y;
        return ((cubicCoeff.y * y + quadraticCoeff.y) * y + linearCoeff.y) * y;
    }

    protected float solveCurveX(float x) {
        final double epsilon = 0.001;

        // Starts from the progress value itself, then takes at most 13 Newton steps, stopping once
        // the curve's x is within 0.001 of the target; the last t is returned whether or not it
        // reached that tolerance.
        float t = x;

        for (int i = 1; i < 14; i++) {
            float xError = sampleCurveX(t) - x;

            if (Math.abs(xError) < epsilon)
                break;

            float d = sampleCurveDerivativeX(t);
            t = t - xError/d;
        }
        return t;
    }

    @Override
    public float getInterpolation(float x) {
        return sampleCurveY(solveCurveX(x));
    }
}
