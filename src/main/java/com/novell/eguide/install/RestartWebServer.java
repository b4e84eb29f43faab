package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.io.IOException;

public class RestartWebServer extends CustomCodePanel
{
    boolean           beenDisplayed = false;
    CustomCodePanelProxy  ccpp;

    /**
     * Starts the web server on NetWare the first time the panel is set up.
     * Always returns false.
     */
    public boolean setupUI(CustomCodePanelProxy ccpp)
    {
        this.ccpp = ccpp;
        
        // beenDisplayed makes sure the web server is started at most once per run, even if the
        // installer sets up this panel again. On other platforms nothing is started.
        if (!beenDisplayed && CheckPlatform.isNetware())
        {
            try
            {
               CheckPlatform.startWebServer();
            }
            catch(IOException ioe)
            {
                // A failed start is only printed. The panel goes on as if the start had succeeded.
                ioe.printStackTrace();
            }
        }
        
        beenDisplayed = true;
        return false;
    }
    
    public void panelIsDisplayed()
    {
    }

    /**
     *  This method should return true if it is OK to leave this panel
     *  via the Next button; false otherwise.
     */
    public boolean okToContinue()
    {
        return true;
    }

}
