/*
 * Binds static Java entry points to the native library nativetask, which is loaded once when the
 * class initializes. A load failure is only logged, so the class still initializes, and a later
 * native call throws UnsatisfiedLinkError.
 */
package ralnerex.ruijie.system;

import android.util.Log;

public class NativeTask
{
    /**
     * Log Message Tag
     */
    public static final String MSG_TAG = "84-Native";

    static
    {
        // Trying to load the native library
        try
        {
            System.loadLibrary("nativetask");
        }
        catch (UnsatisfiedLinkError ule)
        {
            Log.e(MSG_TAG, "Could not load libnativetask.so");
        }
    }

    public static native String stringFromJNI();
    
    /**
     * 执行传入的命令
     * 				
     * @param args
     * @return result
     */
    
    public static native int runCommand(String args);
    
    public static native String getpassword(String input);
    
    public static native String decodepassword(String input);
}
