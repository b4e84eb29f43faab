/*
 * During install, removes xalan.jar and xerces.jar from the eGuide/WEB-INF/lib folder under the
 * install directory when they exist; uninstall does nothing and both status messages are empty.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class DeleteOldFiles extends CustomCodeAction {

    private static String userDir = null;

    public DeleteOldFiles() {}

    public void install(final InstallerProxy ip) throws InstallException {

	userDir  = ip.substitute("$USER_INSTALL_DIR$");
	// Builds the lib path, e.g. an install dir of /opt/x gives /opt/x/eGuide/WEB-INF/lib where the
	// separator is a slash.
	userDir = userDir + File.separator + "eGuide"+
			    File.separator + "WEB-INF" + 
			    File.separator + "lib";
	File jarFile  = new File(userDir + File.separator + "xalan.jar");
	System.out.println("Delete Directory  " + jarFile.getAbsolutePath());
	if (jarFile.exists()) {
	    System.out.println("Deleting " + jarFile.getAbsolutePath());
	    // The result of delete is not checked, so a jar that cannot be removed stays in place with
	    // no message or exception.
	    jarFile.delete();
	}
	    
	jarFile  = new File(userDir + File.separator + "xerces.jar");
	if (jarFile.exists()) {
	    System.out.println("Deleting " + jarFile.getAbsolutePath());
	    jarFile.delete();
	}
    } /* install */

    /* uninstall */
    public void uninstall(final UninstallerProxy up) throws InstallException {

    } /* uninstall */

    public String getInstallStatusMessage() {

	return("");
    } /* getInstallStatusMessage */

    public String getUninstallStatusMessage() {

	return("");
    } /* getUninstallStatusMessage */

}
