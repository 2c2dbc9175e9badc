package com.gensee.robot.pen;

/**
 * Size in pixels of the view that takes the pen's MotionEvents, as the host gives it through
 * {@link RobotDeviceService.OnOutputPositionListener#getDestSize()}.
 */
public class DestSize {
    private final int width;
    private final int height;

    public DestSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
