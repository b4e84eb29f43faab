/*
 * Locates an Apache web server and any Tomcat linked to it during installation, and publishes what
 * it finds as installer variables. install stores the proxy and calls the platform-specific
 * findAppServer. The search helpers write their results into the shared fields, and install then
 * turns every field that was filled in into a variable. Apache is found either from the running
 * httpd process or by probing fixed directories for httpd.conf. findApacheTomcatInfo then reads
 * that file's ServerName, Port, Include and JkWorkersFile directives to derive the Tomcat webapps
 * and conf directories.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Subclasses supply only findAppServer; install, the Apache lookups and the config parsing are
 * shared.
 */
public abstract class FindAppServer extends CustomCodeAction {
    /**
     * Roots probed by findApacheWebServer, each joined with every tryDirs suffix and /httpd.conf.
     * The field is not static, so a subclass can replace it before the scan, as the NetWare search
     * does.
     */
    String[] searchDirs = { "/etc", "/opt", "/var", "/usr", "/usr/local",
            "/home" };

    /**
     * Suffixes tried under each search root; for example /usr/local plus /apache/conf gives
     * /usr/local/apache/conf/httpd.conf.
     */
    private static String[] tryDirs = { "/apache", "/apache/conf", "/httpd/conf", "/httpd" };

    /**
     * Set by install before findAppServer runs; the helpers call setVariable and substitute on it
     * directly, so none of them can run before install.
     */
    InstallerProxy proxy;

    /**
     * The string result fields stay null unless a search step fills them, and install publishes
     * only the non-null ones.
     */
    String webServerName = null;

    String appServerName = null;

    String appServerConfigFile = null;

    String installDir = null;

    /**
     * Set when the included Tomcat config sits under a directory named auto, or is named
     * mod_jk.conf-auto or tomcat-apache.conf; published as AUTO_CONFIGURE.
     */
    boolean autoConfigure = false;

    boolean foundAppServer = false;
    
    /**
     * In the shown code only the Windows search sets this, and install uses it to find the Tomcat
     * conf directory and its jk/workers2.properties.
     */
    String tomcatHome = null;

    /**
     * Written by findApacheTomcatInfo, which also publishes it as USER_MAGIC_FOLDER_1 whenever it
     * records one.
     */
    String tomcatConfigDir = null;

    /**
     * Runs the subclass search first, so every field is final before anything is published. Fields
     * left null or false produce no variable, so the installer's earlier value for that name is
     * not touched here.
     */
    public void install(InstallerProxy ip) throws InstallException {
        proxy = ip;
        findAppServer();
        if (webServerName != null) {
            proxy.setVariable("WEB_SERVER_NAME", webServerName);
            System.out.println("WEB_SERVER_NAME=" + webServerName);
        }
        if (appServerName != null) {
            proxy.setVariable("APP_SERVER_NAME", appServerName);
            System.out.println("APP_SERVER_NAME=" + appServerName);
        }
        if (appServerConfigFile != null) {
            proxy.setVariable("APP_SERVER_CONFIG_FILE", appServerConfigFile);
            System.out.println("APP_SERVER_CONFIG_FILE=" + appServerConfigFile);
        }
        if (installDir != null) {
            proxy.setVariable("USER_INSTALL_DIR", installDir);
            System.out.println("USER_INSTALL_DIR=" + installDir);
        }
        if (foundAppServer) {
            proxy.setVariable("FOUND_APP_SERVER", "true");
            System.out.println("FOUND_APP_SERVER=true");
        }
        if (autoConfigure) {
            proxy.setVariable("AUTO_CONFIGURE", "true");
            System.out.println("AUTO_CONFIGURE=true");
        }
        // An existing conf directory under the Tomcat home replaces any USER_MAGIC_FOLDER_1 set
        // during the search. For example, C:\Tomcat gives C:\Tomcat\conf, and
        // C:\Tomcat\conf\jk\workers2.properties becomes URI_WORKERMAP if it is a file.
        if (tomcatHome != null) {
            System.out.println("tomcatHome = " + tomcatHome);
            String confDir = tomcatHome + File.separator + "conf";
            File f = new File(confDir);
            if (f.isDirectory()) {
                proxy.setVariable("USER_MAGIC_FOLDER_1", confDir);
                System.out.println("Setting USER_MAGIC_FOLDER_1 to "
                        + proxy.substitute("$USER_MAGIC_FOLDER_1$"));
                String workerFile = confDir + File.separator + "jk" + File.separator + "workers2.properties";
                File f2 = new File(workerFile);
                if (f2.isFile()) {
                    proxy.setVariable("URI_WORKERMAP", workerFile);
                    System.out.println("Setting URI_WORKERMAP to "
                            + proxy.substitute("$URI_WORKERMAP$"));                    
                }
            }
        }
    }

    /**
     * Nothing found by the search is undone on uninstall.
     */
    public void uninstall(UninstallerProxy uip) throws InstallException {
    }

    public String getInstallStatusMessage() {
        return "";
    }

    public String getUninstallStatusMessage() {
        return "";
    }

    /**
     * Each platform subclass fills the result fields here; proxy is already set when it is called.
     */
    public abstract void findAppServer();

    /**
     * If the httpd root has a conf subdirectory, httpd.conf is looked for there, otherwise
     * directly in the root. Apache is recorded only when that file is readable.
     */
    protected void findApacheOnUnix() {
        // On Linux or Solaris, we can use the ps command to find
        // httpd directories in the running processes.
        try {
            Process proc = Runtime.getRuntime().exec("sh");
            OutputStreamWriter os = new OutputStreamWriter(proc
                    .getOutputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(proc
                    .getInputStream()));

            // The pipeline keeps the command column of processes ending in /bin/httpd, removes
            // duplicates and strips /bin/httpd; for example /usr/local/apache/bin/httpd yields
            // /usr/local/apache.
            os
                    .write("ps -ef|grep '/bin/httpd$'|awk '{print $8}'|sort -u|sed 's:/bin/httpd::'");
            // Closing the writer ends the shell's input, so it runs the pipeline and exits.
            os.close();
            // Only the first output line is used, so with several Apache roots the first in sorted
            // order wins; the process is destroyed right after and the rest of its output is
            // discarded.
            String serverRoot = br.readLine();
            proc.destroy();
            if (serverRoot != null) {
                System.out.println("Found Apache executing from " + serverRoot);
                File f = new File(serverRoot);
                if (f.isDirectory()) {
                    File f2 = new File(f, "conf");
                    if (f2.isDirectory()) {
                        f = f2;
                    }
                    f2 = new File(f, "httpd.conf");
                    if (f2.isFile()) {
                        if (f2.canRead()) {
                            // webServerName is set before the Tomcat search, so it stays set even
                            // when no Tomcat is found.
                            webServerName = "Apache";
                            findApacheTomcatInfo(f2);
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("got IOException from ps command");
        }
    }

    /**
     * Tries every tryDirs suffix under each searchDirs root in order. Each readable httpd.conf
     * marks Apache and is searched for Tomcat information, and the result of that search is not
     * checked.
     */
    protected void findApacheWebServer() {
        for (int k = 0; k < searchDirs.length; k++)
            for (int i = 0; i < tryDirs.length; i++) {
                String path = searchDirs[k] + tryDirs[i] + "/httpd.conf";
                File file = new File(path);
                if (file.isFile()) {
                    if (file.canRead()) {
                        webServerName = "Apache";
                        // we found the file. See if
                        // it contains Tomcat information
                        findApacheTomcatInfo(file);
                        break;
                    }
                }

            }
    }

    /**
     * Does nothing when the path is not a readable regular file, leaving every result field as it
     * was.
     */
    public void readApacheConfigFile(String fileName) {
        System.out.println("readApacheConfigFile(" + fileName + ")");
        File file = new File(fileName);
        if (file.isFile())
            if (file.canRead()) {
                findApacheTomcatInfo(file);
            }
    }

    /**
     * Scans the config file twice. The first pass handles ServerName, Port and Include, and
     * returns true as soon as an included file leads to a webapps directory. The second pass runs
     * only if the first did not return, and follows JkWorkersFile. It returns true for a usable
     * workers.tomcat_home entry, false on a read failure or a worker path without conf, and
     * otherwise whether the worker path led to Tomcat.
     */
    public boolean findApacheTomcatInfo(File file) {
        boolean foundTomcatInfo = false;
        String line;
        System.out.println("Reading " + file.getPath());
        // first look for an included Tomcat config file
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)))) {
            while ((line = br.readLine()) != null) {
                try {

                    // Splits at whitespace. A blank line, or a directive with no argument, throws
                    // NoSuchElementException, which the inner catch turns into skipping that line.
                    StringTokenizer tok = new StringTokenizer(line);
                    String t = tok.nextToken().toLowerCase();
                    if (t.equals("servername")) {
                        System.out.println(line);
                        String name = tok.nextToken();
                        // A later ServerName line overwrites HOST_NAME.
                        proxy.setVariable("HOST_NAME", name);
                    }
                    if (t.equals("port")) {
                        System.out.println(line);
                        String port = tok.nextToken();
                        // WEB_SERVER_PORT is left unset for port 80, so the default port yields a
                        // URL without an explicit port later on.
                        if (!port.equals("80")) {
                            proxy.setVariable("WEB_SERVER_PORT", port);
                        }
                    }
                    if (t.equalsIgnoreCase("include")) {
                        System.out.println(line);
                        // nextToken with an empty delimiter set returns the rest of the line.
                        // Quotes become spaces and are trimmed, so Include
                        // "/opt/tomcat/conf/auto/mod_jk.conf-auto" yields
                        // /opt/tomcat/conf/auto/mod_jk.conf-auto.
                        String includePath = tok.nextToken("").replace('"', ' ').trim();
                        File f = new File(includePath);
                        String confFile = f.getName();
                        // Only an existing included file is followed; its ancestors are then
                        // walked upward until one holds a webapps directory or the root is passed.
                        if (f.isFile()) {
                            File parent = f.getParentFile();
                            // For the example path, auto sets autoConfigure, and conf sets
                            // tomcatConfigDir to /opt/tomcat/conf. /opt/tomcat holds webapps,
                            // which gives installDir /opt/tomcat/webapps, and the mod_jk.conf-auto
                            // name sets autoConfigure again.
                            while ((parent != null) && parent.exists()) {
                                // Look for an "auto" directory
                                if (parent.getName().equals("auto")) {
                                    autoConfigure = true;
                                }
                                // A conf directory is recorded only when it is met at or below the
                                // level where webapps is found; otherwise tomcatConfigDir keeps
                                // its previous value.
                                if (parent.getName().equals("conf")) {
                                    tomcatConfigDir = parent.getAbsolutePath();
                                    System.out.println("Tomcat Config Dir is " +
                                                        tomcatConfigDir);

                                }
                                File w = new File(parent, "webapps");
                                if (w.isDirectory()) {
                                    installDir = w.getAbsolutePath();
                                    System.out.println("installDir found: "
                                            + w.getPath());
                                    System.out.println("Absolute path="
                                            + w.getAbsolutePath());
                                    System.out.println("Canonical path="
                                            + w.getCanonicalPath());

                                    File x = new File(w.getCanonicalPath());
                                    System.out.println("x.path=" + x.getPath());
                                    System.out.println("x.absolutePath="
                                            + x.getAbsolutePath());
                                    foundAppServer = true;
                                    appServerName = "Tomcat";
                                    // look at the name of the included file
                                    if (confFile
                                            .equalsIgnoreCase("mod_jk.conf-auto")) {
                                        autoConfigure = true;
                                    }
                                    if (confFile
                                            .equalsIgnoreCase("tomcat-apache.conf")) {
                                        autoConfigure = true;
                                    }

                                    // Only an include with this name is handed on as the Apache
                                    // config file to edit.
                                    if (confFile
                                            .equalsIgnoreCase("mod_jk.conf-serv")) {
                                        proxy.setVariable(
                                                "EDIT_APACHE_CONFIG_FILE", includePath);
                                    }
                                    // The include path is stored exactly as written in httpd.conf,
                                    // after quote removal.
                                    appServerConfigFile = includePath;
                                    if(tomcatConfigDir != null) {
                                        proxy.setVariable("USER_MAGIC_FOLDER_1", tomcatConfigDir);
                                        System.out.println("USER_MAGIC_FOLDER_1 set to "
                                                + proxy.substitute("$USER_MAGIC_FOLDER_1$"));
                                    }
                                    // Returning here skips the JkWorkersFile pass and leaves the
                                    // remaining lines unread.
                                    return(true);
                                }
                                parent = parent.getParentFile();
                            }
                        }
                    }
                } catch (NoSuchElementException e) {
                }
            }
        } catch (Exception e) {
            // A read failure in the first pass is only logged; the second pass still reopens the
            // file.
            System.out.println("Exception" + e);
        }

        // Now look for a JKWorkersFile directive
        int i;
        String workerFileName;
        System.out.println ("Looking for JKWorkersFile");

        try (BufferedReader br = new BufferedReader(new InputStreamReader(
            new FileInputStream(file)))) {
        	while ((line = br.readLine()) != null) {
        		try {
        			StringTokenizer tok = new StringTokenizer(line);
        			// the directive is case insensitive
        			String t = tok.nextToken().toLowerCase();
        			//workerFileName found
        			if (t.equalsIgnoreCase("JKWorkersFile")) {
        				// The first argument names the workers properties file; a JkWorkersFile
        				// line without one is skipped by the inner catch.
        				workerFileName = tok.nextToken();
        				System.out.println("Worker File" + workerFileName);
        				File workerFile = new File(workerFileName);
        				if(workerFile.exists()) {
        				BufferedReader br1 = new BufferedReader(new InputStreamReader(
            					new FileInputStream(workerFile)));
        				while ((line = br1.readLine()) != null) {
        					try {
        						// Lines are split at =, so workers.tomcat_home=/opt/tomcat gives
        						// the key and /opt/tomcat. A line with nothing after the = throws
        						// and is skipped.
        						StringTokenizer tok1 = new StringTokenizer(line, "=");
        						String t1 = tok1.nextToken().toLowerCase();
        						if (t1.equalsIgnoreCase("workers.tomcat_home")) {
        							//found tomcatconfig dir
        							tomcatConfigDir = tok1.nextToken();
        							System.out.println("tomcatConfigDir" + tomcatConfigDir);
        							if(tomcatConfigDir != null && !tomcatConfigDir.equals("")) {
        							System.out.println("tomcatConfigDir" + tomcatConfigDir);
        							File conf = new File(tomcatConfigDir,"conf");
        							File webapps = new File(tomcatConfigDir,"webapps");
        							//check if webapps and conf dir exists
        							if(conf.exists() && webapps.isDirectory()) {
        								// For /opt/tomcat this requires /opt/tomcat/conf to exist
        								// and /opt/tomcat/webapps to be a directory. The whole
        								// httpd.conf is then handed on for editing.
        								installDir = webapps.getAbsolutePath();
        								tomcatConfigDir = conf.getAbsolutePath();
        								foundAppServer = true;
        								appServerName = "Tomcat";
        								proxy.setVariable("EDIT_APACHE_CONFIG_FILE", file.getAbsolutePath());
        								proxy.setVariable("USER_MAGIC_FOLDER_1", tomcatConfigDir);
        								System.out.println("USER_MAGIC_FOLDER_1 set to "
        										+ proxy.substitute("$USER_MAGIC_FOLDER_1$"));
        								br1.close();
        								return true;
        							}
        						  }
        						}
        					} catch (NoSuchElementException e) {
        					}
        				}
        				br1.close();
        			}
        			        // Reached when the workers file is missing or gave no usable
        			        // workers.tomcat_home; the Tomcat layout is then guessed from the
        			        // worker file path. A path without conf returns false at once and ends
        			        // the scan.
        			        System.out.println("workers.properties not found");
        				    // derive the config dir from the workers file path
        			        if(workerFileName.indexOf("conf")!= -1)
        			        {
        			        	i = workerFileName.indexOf("conf");
        			        	if(i!= -1)
        			        	{
        			        		// Cuts just after the first conf:
        			        		// /opt/tomcat/conf/workers.properties gives /opt/tomcat/conf,
        			        		// whose parent yields /opt/tomcat/webapps.
        			        		workerFileName = workerFileName.substring(0, i+4);
        			        		// this is the tomcatConfigDir
        			        		System.out.println(workerFileName);
        			        		File tomcatConfigFile = new File(workerFileName);
        			        		installDir = tomcatConfigFile.getParent()+ File.separator + "webapps";
        			        		File webapps = new File(installDir);
        			        		// Both directories must exist. A match sets foundTomcatInfo,
        			        		// but scanning continues, so a later JkWorkersFile line can
        			        		// still change the fields.
        			        		if(webapps.exists() && tomcatConfigFile.exists())
        			        		{
        			        			tomcatConfigDir = workerFileName;
        			        			foundAppServer = true;
        			        			foundTomcatInfo = true;
        								appServerName = "Tomcat";
        								proxy.setVariable("EDIT_APACHE_CONFIG_FILE", file.getAbsolutePath());
        								proxy.setVariable("USER_MAGIC_FOLDER_1", tomcatConfigDir);
        								System.out.println("USER_MAGIC_FOLDER_! set to "
        										+ proxy.substitute("$USER_MAGIC_FOLDER_1$"));

        							}
        			        	}
        			        }
        			        else
        			        	return false;
        			}
        		} catch (NoSuchElementException e) {
        		}
        	}
        }
        	catch (Exception e) {
        		// Any failure opening or reading in this pass returns false.
        		System.out.println("Exception thrown exception");
        		return false;
        	}

		// True only when a worker file path containing conf led to existing conf and webapps
		// directories.
		return foundTomcatInfo;
	}
}
