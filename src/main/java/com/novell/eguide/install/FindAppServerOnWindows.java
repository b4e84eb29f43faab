/*
 * Finds the web server and Tomcat on Windows from registry values read through the installer's
 * registry service. It first looks for an Apache service, derives the version and server root, and
 * reads that root's httpd.conf with the shared Tomcat search. Only when that leaves no install
 * directory does it try IIS. In that case it locates Tomcat through the ISAPI redirector's workers
 * file and sets tomcatHome, which install later uses to find the Tomcat conf directory.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.SimpleRegistryManager;

import java.io.File;

public class FindAppServerOnWindows extends FindAppServer {

    public void findAppServer() {
        // The registry service comes from the proxy stored by install, so this needs install to
        // have run first.
        SimpleRegistryManager srm = (SimpleRegistryManager) proxy
                .getService(SimpleRegistryManager.class);
        String key = "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\Apache2";
        String apacheString = null;
        String apacheRoot = null;
        // Find the version of Apache.
        try {
            // A failure reading the Apache2 service key is ignored so the older Apache key is
            // tried next; a failure there ends the Apache search through the outer catch.
            try {
                apacheString = (String) srm.getRegistryKeyValue(key,
                        "Description");
            } catch (Exception e) {
            }
            if (apacheString == null) {
                key = "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Services\\Apache";
                apacheString = (String) srm
                        .getRegistryKeyValue(key, "Description");
            }
            if (apacheString != null) {
                System.out.println("Apache registry key: " + apacheString);
                // For Apache/2.0.48 (Win32), slashIndex is 6 and spaceIndex is 13. webServerName
                // becomes Apache 2.0.48, and 2.0.48 selects the Apache Group key. A description
                // without a slash, or with no space after it, is ignored.
                int slashIndex = apacheString.indexOf("/");
                int spaceIndex = apacheString.indexOf(" ", slashIndex);
                // e.g. Apache/2.0.48 (Win32) mod_ssl/2.0.48 OpenSSL/0.9.6g
                if ((slashIndex > 0) && (spaceIndex > 0)) {
                    webServerName = apacheString.substring(0, spaceIndex)
                            .replace('/', ' ');
                    apacheString = apacheString.substring(slashIndex + 1,
                            spaceIndex);

                    key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Apache Group\\Apache\\"
                            + apacheString;
                    apacheRoot = (String) srm.getRegistryKeyValue(key,
                            "ServerRoot");

                    if (apacheRoot != null) {
                        // Backslashes become forward slashes, and conf/httpd.conf is appended with
                        // no separator added, so ServerRoot has to end with one.
                        apacheRoot = apacheRoot.replace('\\', '/');
                        readApacheConfigFile(apacheRoot
                                + "conf/httpd.conf");
                        // installDir is non-null here only if findApacheTomcatInfo reached a
                        // webapps directory; it is then put back into backslash form.
                        if (installDir != null) {
                            foundAppServer = true;
                            installDir = installDir.replace('/', '\\');
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Caught an exception in FindAppServerOnWindows"
                    + e);
        }
        // Reached when the Apache search found no install directory or threw; webServerName may
        // then be replaced by the IIS name.
        if (installDir == null) {
            // try to find Tomcat
            String productString = new String();
            String versionString = new String();
            String keyName = new String();
            String propertiesFile = null;
            try {
                // The InetStp ProductString and VersionString together name the IIS server, and
                // both must be present.
                keyName = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\InetStp";
                productString = (String) srm.getRegistryKeyValue(keyName,
                        "ProductString");
                versionString = (String) srm.getRegistryKeyValue(keyName,
                        "VersionString");
                if ((productString != null) && (versionString != null)) {
                    webServerName = productString + " " + versionString;
                    System.out.println("Found web server: " + webServerName);

                    // look up the 1.0 ISAPI redirector workers file
                    try {
                        // The 2.0 key is read only when reading the 1.0 key throws, not when it
                        // returns null.
                        keyName = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Apache Software Foundation\\Jakarta Isapi Redirector\\1.0";
                        propertiesFile = (String) srm.getRegistryKeyValue(
                                keyName, "worker_file");
                    } catch (Exception ex) {
                        // fall back to the 2.0 redirector
                        keyName = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Apache Software Foundation\\Jakarta Isapi Redirector\\2.0";
                        propertiesFile = (String) srm.getRegistryKeyValue(
                                keyName, "workersFile");
                    }
                    if (propertiesFile != null) {
                        System.out.println("Properties file: "
                                + propertiesFile);
                        // For C:\Tomcat\conf\jk\workers.properties the directory is
                        // C:\Tomcat\conf\jk. Stripping \jk and then \conf gives C:\Tomcat, and
                        // C:\Tomcat\webapps is tried.
                        int i = propertiesFile.lastIndexOf("\\");
                        if (i > 0) {
                            String tomcatHomeDir = propertiesFile.substring(0,
                                    i);
                            if (tomcatHomeDir.endsWith("\\jk")) {
                                tomcatHomeDir = tomcatHomeDir.substring(0,
                                        tomcatHomeDir.length() - 3);
                            }
                            if (tomcatHomeDir.endsWith("\\conf")) {
                                tomcatHomeDir = tomcatHomeDir.substring(0,
                                        tomcatHomeDir.length() - 5);
                            }
                            // tomcatHome is kept even when webapps is missing, so install still
                            // checks its conf directory.
                            tomcatHome = tomcatHomeDir;
                            // install below the Tomcat webapps directory
                            String dirName = tomcatHomeDir +  "\\webapps";
                            System.out.println("looking for dirName " + dirName);
                            File f = new File(dirName);
                            if (f.isDirectory()) {
                                installDir = dirName;
                                appServerName = "Tomcat";
                                foundAppServer = true;
                             }
                        }
                    }
                }
            } catch (Exception ce) {
            }
	    }
    }
}
