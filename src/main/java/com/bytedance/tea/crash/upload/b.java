package com.bytedance.tea.crash.upload;

/** The crash upload's flags. */
public class b {

    /** Set by RomDetector.checkClassPresent when the class it looks for is there. */
    public static boolean a_4;
}
