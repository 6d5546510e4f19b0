/*
 * Default constants for image capture and selection: a 300 by 300 size, X and Y values of 1,
 * opening the camera, at most five selections, and two fixed file paths.
 */
package com.zc.camera;

import com.zc.type.OpenType;

public class DefaultOptions {
    public static final int WIDTH = 300;
    public static final int HEIGHT = 300;
    public static final int X = 1;
    public static final int Y = 1;
    public static final OpenType OPEN_TYPE = OpenType.OPEN_CAMERA;

    public static final int MAX_SELECT = 5;

    public static final String FILE_URI = "/sdcard/options.jpg";
    public static final String TEMP_FILE = "/sdcard/cd.jpg";

}
