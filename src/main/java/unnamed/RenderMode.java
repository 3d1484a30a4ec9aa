package unnamed;

import android.os.Build;

public enum RenderMode {
    
    /**
     * Uses the default render mode that is based on the current device API.
     */
    AUTOMATIC,
    
    /**
     * Use hardware rendering.
     */
    HARDWARE,
    
    /**
     * Use software rendering.
     */
    SOFTWARE;
    
    /**
     * Only AUTOMATIC looks at the device values. Example: at API 27 with the font issue it returns
     * true, but at API 27 without it and with four or fewer quirks it returns false.
     */
    public boolean needsSoftwareRendering(final int apiLevel, final boolean hasFontIssue, final int quirksCount) {
        switch (this) {
            case HARDWARE:
                return false;
            case SOFTWARE:
                return true;
            default:
                
                // Default behavior that checks the API and the issues of the given device.
                
                if (hasFontIssue && Build.VERSION_CODES.P > apiLevel) return true;
                
                // More than four quirks forces software rendering at any API level.
                if (quirksCount > 4) return true;
                
                // Below API 26 (O), software rendering is always used.
                return Build.VERSION_CODES.O > apiLevel;
        }
    }
}
