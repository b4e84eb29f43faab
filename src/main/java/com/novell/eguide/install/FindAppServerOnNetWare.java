/*
 * Searches a NetWare server's SYS volume for Apache and Tomcat, first with the shared directory
 * scan and then with fixed paths chosen by OS version. The scan uses SYS: roots, and the install
 * directory defaults to SYS:\webapps. The version-specific part sets the Apache config file to
 * edit, marks Tomcat as found when that file is writable, and points USER_MAGIC_FOLDER_1 at the
 * matching Tomcat conf directory.
 */
package com.novell.eguide.install;

import java.io.File;
import java.util.StringTokenizer;

public class FindAppServerOnNetWare extends FindAppServer {

    /**
     * Looks for Apache and Tomcat on the SYS volume and
     * sets the install directory below SYS.
     */
    public void findAppServer() {

        // Replacing searchDirs before the scan makes it probe paths such as
        // SYS:/apache/conf/httpd.conf.
        searchDirs = new String[] { "SYS:", "SYS:\\SYSTEM" };
        installDir = "SYS:\\webapps";
        findApacheWebServer();

        // Pick the Apache config file and Tomcat conf directory
        // according to the OS version.
        String version = System.getProperty("os.version");
        // os.version is split at dots. 6.5 gives major 6 and minor 5, so the second branch runs;
        // 6.0 or 6 gives minor 0 and the first branch. No tokens leaves major 0, which is treated
        // as 6, and a major below 6 runs neither branch.
        StringTokenizer st = new StringTokenizer(version, ".");
        int major = 0;
        int minor = 0;
        if (st.hasMoreTokens()) {
            major = Integer.parseInt(st.nextToken());
        }
        if (st.hasMoreTokens()) {
            minor = Integer.parseInt(st.nextToken());
        }
        if (major == 0) {
            major = 6;
        }
        if ((major >= 6) && (minor == 0)) {
            // Resets installDir, which the scan above may have changed; findApacheTomcatInfo below
            // can set it again.
            installDir = "SYS:\\webapps";
            File f = new File("SYS:\\Apache\\conf\\adminserv.conf");
            if (f.exists()) {
                if (f.isFile()) {
                    if (f.canWrite()) {
                        proxy.setVariable("EDIT_APACHE_CONFIG_FILE",
                                f.getPath());
                        proxy.setVariable("WEB_SERVER_NAME", "Apache");

                        findApacheTomcatInfo(f);
                        // Tomcat is marked found whenever the file is writable, whatever
                        // findApacheTomcatInfo returns.
                        appServerName = "Tomcat";
                        foundAppServer = true;
                    }
                }
            }
            f = new File("SYS:\\tomcat\\33\\conf");
            if (f.exists()) {
                if (f.isDirectory()) {
                    proxy.setVariable("USER_MAGIC_FOLDER_1", f.getPath());
                }
            }
        }
        if ((major >= 6) && (minor > 0)) {
            installDir = "SYS:\\webapps";

            File f = new File("SYS:\\Apache2\\conf\\httpd.conf");
            if (f.exists()) {
                if (f.isFile()) {
                    if (f.canWrite()) {
                        proxy.setVariable("EDIT_APACHE_CONFIG_FILE",
                                f.getPath());
                        proxy.setVariable("WEB_SERVER_NAME", "Apache");
                        findApacheTomcatInfo(f);
                        appServerName = "Tomcat";
                        foundAppServer = true;
                    }
                }
            }
            f = new File("SYS:\\tomcat\\4\\conf");
            if (f.exists()) {
                if (f.isDirectory()) {
                    proxy.setVariable("USER_MAGIC_FOLDER_1", f.getPath());
                    // Follows the Tomcat 4 layout: the parent SYS:\tomcat\4 plus webapps.
                    installDir = f.getParent() + File.separator + "webapps";
                }
            }
        }
    }
}
