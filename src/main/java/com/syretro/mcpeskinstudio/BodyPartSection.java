/*
 * Holds one face rectangle as a texture origin plus width and height, fixed at construction.
 * BodyPart builds six of these per part, and Face's default methods forward to these getters.
 */
package com.syretro.mcpeskinstudio;

/**
 * One rectangular face of the 64x64 skin texture, in texture pixels.
 */
public class BodyPartSection {

    private final int startX;
    private final int startY;
    private final int width;
    private final int height;

    public BodyPartSection(int startX, int startY, int width, int height) {
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
