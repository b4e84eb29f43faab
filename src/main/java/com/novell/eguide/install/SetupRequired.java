/*
 * Decides whether the installed eGuide still needs its setup step by looking for saved properties
 * under the install directory, and picks the launch text to match. Each result is stored as an
 * installer variable for later install steps to read.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * This class sets the following install variables: SETUP_REQUIRED,
 * LAUNCH_URL, and KEEP_PROPERTIES_TEXT.  If servlet_home/properties is not
 * a directory, setup is not required when running on an OS version starting
 * with "6." (other than "6.00") and sys:/webapps/eGuide/WEB-INF/properties exists.
 *
 */
public class SetupRequired extends CustomCodeAction {

    public void install( InstallerProxy installerProxy )
    throws InstallException {
        //Set KEEP_PROPERTIES_TEXT
        installerProxy.setVariable( "KEEP_PROPERTIES_TEXT",
                                    installerProxy.getValue("KeepExisting.text") );

        //Set SETUP_REQUIRED
        String setup = "true";
        // Holds the name of an installer variable, not the text itself; its value is looked up
        // only when LAUNCH_URL is set at the end.
        String launch = "LaunchURL1.text"; //fresh install text

        String servletHome = installerProxy.substitute( "$USER_INSTALL_DIR$" );
        File servletHomeDirectory = new File( servletHome + "/eGuide/WEB-INF/properties" );
        if( servletHomeDirectory.isDirectory() ) {

            String[] children = servletHomeDirectory.list();
            System.out.println( servletHomeDirectory.getPath() + " contains " +
                                children.length + " files" );
            // Any file in the properties directory counts as existing configuration, so setup is
            // skipped and the upgrade launch text is used; an empty directory keeps the
            // fresh-install defaults.
            if( children.length > 0 ) {
                setup = "false";
                launch = "LaunchURL2.text";
            }
        }
        else {
            System.out.println( servletHome + "/eGuide/WEB-INF/properties is not a directory." );
            File properties = new File( "sys:/webapps/eGuide/WEB-INF/properties" );
            String version = System.getProperty("os.version");
            // For example, "6.5" passes and "6.00" does not. This path clears setup but leaves
            // launch on the fresh-install text.
            if ( version.startsWith("6.") && ( !version.equalsIgnoreCase( "6.00" ) )
                    && properties.exists()
                    && ( !(new File(servletHome + "/eGuide/WEB-INF/properties")).exists() ) ) {
                setup = "false";
            }
        }
        installerProxy.setVariable( "SETUP_REQUIRED", setup );
        // Reads the value back through substitution, so the log shows what the installer stored.
        System.out.println( "SETUP_REQUIRED=" + installerProxy.substitute( "$SETUP_REQUIRED$" ) );

        //Set LAUNCH_URL
        installerProxy.setVariable( "LAUNCH_URL",
                                    installerProxy.getValue( launch ) );
    }

    public void uninstall( UninstallerProxy uninstallerProxy )
    throws InstallException {
    }

    public String getInstallStatusMessage() {
        return "";
    }

    public String getUninstallStatusMessage() {
        return "";
    }

}
