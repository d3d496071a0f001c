/*
 * The four crop sides. The ordinal indexes per-edge arrays, opposite pairs LEFT with RIGHT and TOP
 * with BOTTOM, and isHorizontal holds for LEFT and RIGHT.
 */
package com.cybera.pixeq.fx;

public enum Edge {
	LEFT,
	TOP,
	RIGHT,
	BOTTOM;

    public boolean isHorizontal() {
        return this == LEFT||this == RIGHT;
    }

    public Edge opposite() {
        switch (this) {
            case LEFT:
                return RIGHT;
            case TOP:
                return BOTTOM;
            case RIGHT:
                return LEFT;
            case BOTTOM:
                return TOP;
            default:
                return null;
        }
    }
}
