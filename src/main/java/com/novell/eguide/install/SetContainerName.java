package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetContainerName extends CustomCodeAction {

    /**
     * Constructs the full path of the servlet container directory based
     * on user installation directory and sets the variable
     * SERVLET_CONTAINER.  Contructs the full path of the
     * INSTALL_LOG_DESTINATION directory based on variables
     * $USER_INSTALL_DIR$, $eGuide$, $WEB-INF$, and $install.
     */
    public void install( InstallerProxy installerProxy )
    throws InstallException {
      String userInstallDir =
      installerProxy.substitute( "$USER_INSTALL_DIR$" );
      // Backslashes become forward slashes, so a directory such as "C:\Apps" yields
      // "C:/Apps/eGuide".
      String servletContainer = userInstallDir.replace('\\', '/') + "/eGuide";
      installerProxy.setVariable( "SERVLET_CONTAINER", servletContainer );
   	  System.out.println("SERVLET_CONTAINER=" + servletContainer);
      // This value is built only by installer variable substitution. Unlike SERVLET_CONTAINER, its
      // separators are not rewritten here.
      String destination =
      installerProxy.substitute(
    	"$USER_INSTALL_DIR$$/$eGuide$/$WEB-INF$/$install" );      
      installerProxy.setVariable( "INSTALL_LOG_DESTINATION", destination );
    	  System.out.println("INSTALL_LOG_DESTINATION=" + destination);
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
