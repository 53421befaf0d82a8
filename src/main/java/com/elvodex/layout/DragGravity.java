/*
 * Turns a drag side into a strategy that maps between a horizontal pixel offset, a float value and
 * a width. LEFT's strategy keeps offsets within 0..width and RIGHT's within -width..0. Both report
 * the dragged distance as a fraction of the width. Each createStrategy call returns a new strategy
 * instance.
 */
package com.elvodex.layout;

import android.support.v4.widget.ViewDragHelper;

public enum DragGravity {

    LEFT {
        @Override
        GravityStrategy createStrategy() {
            return new LeftStrategy();
        }
    },
    RIGHT {
        @Override
        GravityStrategy createStrategy() {
            return new RightStrategy();
        }
    };

    /**
     * Each constant overrides this to return a new strategy object on every call.
     */
    abstract GravityStrategy createStrategy();

    interface GravityStrategy {

        float getFraction(int offset, int width);

        int openOffset(float given, int width);

        void configureDragHelper(ViewDragHelper helper);

        int closeOffset(float given, int width);

        int clampOffset(int offset, int width);

        int dragOffset(float given, int width);
    }


    static final class LeftStrategy implements GravityStrategy {
        @Override
        public float getFraction(int offset, int width) {
            // Fraction dragged, for example offset 90 with width 180 gives 0.5. Float division
            // means a width of 0 yields Infinity or NaN instead of throwing.
            return (float) offset / width;
        }

        @Override
        public int openOffset(float offset, int width) {
            // Only a strictly positive value picks the full width; zero or a negative value picks
            // 0.
            return offset > 0 ? width : 0;
        }

        @Override
        public void configureDragHelper(ViewDragHelper helper) {
            // track the left edge
            helper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public int closeOffset(float given, int width) {
            // The threshold is strict, so 0.6 gives width but exactly 0.5 gives 0.
            return given > 0.5f ? width : 0;
        }

        @Override
        public int clampOffset(int offset, int width) {
            // Clamps to [0, width]; with width 180, -10 becomes 0 and 200 becomes 180.
            return Math.max(0, Math.min(offset, width));
        }

        @Override
        public int dragOffset(float given, int width) {
            // The int cast truncates, so width 181 with 0.5 gives 90.
            return (int) (width * given);
        }
    }

    static final class RightStrategy implements GravityStrategy {
        @Override
        public float getFraction(int offset, int width) {
            // Uses abs because offsets on this side are negative, so -90 with width 180 gives 0.5.
            return (float) Math.abs(offset) / width;
        }

        @Override
        public int openOffset(float offset, int width) {
            // Mirrors LEFT: a positive value gives 0, anything else gives -width.
            return offset > 0 ? 0 : -width;
        }

        @Override
        public void configureDragHelper(ViewDragHelper helper) {
            // track the right edge
            helper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);
        }

        @Override
        public int closeOffset(float given, int width) {
            return given > 0.5f ? -width : 0;
        }

        @Override
        public int clampOffset(int offset, int width) {
            // Clamps to [-width, 0]; with width 180, 20 becomes 0 and -200 becomes -180.
            return Math.max(-width, Math.min(offset, 0));
        }

        @Override
        public int dragOffset(float given, int width) {
            // The product is negated before the cast, and the cast truncates toward zero, so width
            // 181 with 0.5 gives -90.
            return (int) -(width * given);
        }
    }
}
