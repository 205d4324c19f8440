package com.bytedance.tea.crash.upload;

/** The crash upload's flags. */
public class UploadFlags {

    /** Set by RomDetector.checkClassPresent when the class it looks for is there. */
    public static boolean classPresent;
}
