package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;

import java.io.IOException;

public class StopWebServer extends CustomCodePanel
{
    boolean           beenDisplayed = false;
    CustomCodePanelProxy  ccpp;

    /**
     * Stops the web server on NetWare the first time the panel is set up.
     * Always returns false.
     */
    public boolean setupUI(CustomCodePanelProxy ccpp)
    {
        this.ccpp = ccpp;
        
        // beenDisplayed makes sure the stop is attempted at most once per run, even if this panel
        // is set up again. On other platforms nothing is stopped.
        if (!beenDisplayed && CheckPlatform.isNetware())
        {
            try
            {
                CheckPlatform.stopWebServer();
            }
            catch(IOException ioe)
            {
                // A failed stop is only logged. setupUI still returns false, and the install
                // carries on.
                System.out.println( "Unable to stop web server: " + ioe.toString() );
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
