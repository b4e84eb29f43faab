/*
 * Records where the installed getting-started page is and works out the URL prefix for reaching
 * the installed application on this machine. It also adds the page path to a properties file in
 * the installer's temp directory. It reads USER_INSTALL_DIR and WEB_SERVER_PORT, which
 * FindAppServer publishes when that action has run earlier.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class GettingStarted extends CustomCodeAction
{
	// Nothing to uninstall.
	public void uninstall(UninstallerProxy p) throws InstallException
	{
	}

	// Nothing to display.
	public String getInstallStatusMessage()
	{
		return "";
	}

	// Nothing to display.
	public String getUninstallStatusMessage()
	{
		return "";
	}

	public void install(InstallerProxy p)
		throws InstallException
	{
		// First, find the gettingstarted page, and set the variable
		// to point to it.
		String gettingStartedFileName =
			p.substitute("$USER_INSTALL_DIR$$/$eGuide$"
			+ "/$help$/$$INSTALLER_LOCALE$$/$install$/$gettingstarted.html");
		// The locale-specific page is preferred; the en fallback path is used without checking
		// that it exists.
		File f = new File(gettingStartedFileName);
		if (!f.exists()) {
			// couldn't find it in the installed locale. Use en
			gettingStartedFileName =
				p.substitute("$USER_INSTALL_DIR$$/$eGuide$"
				+ "/$help$/$en$/$install$/$gettingstarted.html");
		}
		System.out.println("Readme Path  " + gettingStartedFileName);
		p.setVariable("GETTING_STARTED_FILE", gettingStartedFileName);
		//
		// Find the ip address of the machine we are on.
		//
		String host = "127.0.0.1";
		try {
			// If the local host cannot be resolved, the loopback address set above is kept.
			host = InetAddress.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException e) {
			System.out.println("InstallComplete: unable to find local"
				+ " host address");
		}
		System.out.println("localHostAddress=" + host);
		String portNum = p.substitute("$WEB_SERVER_PORT$");
		p.setVariable("LOCAL_HOST_ADDRESS", host);
		p.setVariable("URL_PREFIX", "http://" + host);
		// When a port is set, both variables gain a colon and the port, so 8080 appends :8080; an
		// empty port leaves them without one.
		if (portNum.length() > 0){
			p.setVariable("LOCAL_HOST_ADDRESS", host + ":" + portNum);
			p.setVariable("URL_PREFIX", "http://" + host + ":" + portNum);
		}
		// On NetWare the prefix always uses https and port 2200, overriding the port handling
		// above.
		if (p.substitute("$prop.os.name$").startsWith("NetWare")) {
			p.setVariable("URL_PREFIX", "https://" + host + ":2200");
		}
		// The file is read, updated and rewritten in place. If it cannot be opened or loaded, the
		// exception is only logged and nothing is written.
		String umbrellaPath = p.substitute("$TEMP_DIR$$/$umbrella.properties");
		try {
			Properties props = new Properties();
			FileInputStream in = new FileInputStream(umbrellaPath);
			props.load(in);
			in.close();
			// Existing entries are kept; only eGuide.gettingstarted.path is added or replaced.
			props.put("eGuide.gettingstarted.path", gettingStartedFileName);
			FileOutputStream out = new FileOutputStream(umbrellaPath);
			props.store(out, "Umbrella Properties");
			out.close();
		}
		catch (Exception e) {
			System.out.println("Exception reading "+umbrellaPath);
		}
	}
}
