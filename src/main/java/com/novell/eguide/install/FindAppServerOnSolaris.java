/*
 * Finds Apache and Tomcat on Solaris only through the running httpd process.
 */
package com.novell.eguide.install;

public class FindAppServerOnSolaris extends FindAppServer {

    public void findAppServer() {
        findApacheOnUnix();
    }
}
