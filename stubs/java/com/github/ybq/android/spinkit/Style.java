// Stand-in for SpinKit's indicator styles; every style is drawn as a ring of spinning dots
// (style N has N + 3 dots).
package com.github.ybq.android.spinkit;

public enum Style {
    ROTATING_PLANE, DOUBLE_BOUNCE, WAVE, WANDERING_CUBES, PULSE, CHASING_DOTS, THREE_BOUNCE, CIRCLE
}
