/*
 * An animation interpolator that follows a damped cosine curve, so the value overshoots and
 * oscillates around 1 before settling there.
 */
package com.mimefen.smartdevices.things.utils;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {
    /**
     * These defaults are always overwritten by the only constructor.
     */
    double damping = 1.0;
    double frequency = 10.0;

    public DampedCosineInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    // Damped oscillation: 1 - e^(-t / damping) * cos(frequency * t)
    @Override
    public float getInterpolation(float input) {
        // With damping 1 and frequency 10, input 0 gives 1 - 1·cos 0 = 0, and input 1 gives 1 -
        // 0.368·cos 10 ≈ 1.31, which overshoots 1.
        return (float) (-1.0 * Math.pow(Math.E, -input / damping) * Math.cos(frequency * input) + 1);
    }
}
