/*
 * Drives the app-server finders against files and a registry built in a temporary directory, then
 * checks the installer variables they set. The web-server config is parsed directly, found through
 * a running httpd process on Linux and Solaris, or found through registry entries on Windows. In
 * each case the finder is expected to follow an Include, a workers file or a redirector entry to
 * the tomcat tree and point the install at its webapps folder.
 */
package com.novell.eguide.install;

import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FindAppServerTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with empty variables.
     */
    final Map<String, String> vars = new TreeMap<>();
    @TempDir Path dir;

    Path file(String name, String text) throws Exception {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    /**
     * The anonymous subclass replaces the platform search with a parse of the given file, so
     * install reports only what that file leads to.
     */
    void find(File httpdConf) throws Exception {
        new FindAppServer() {
            public void findAppServer() {
                readApacheConfigFile(httpdConf.getPath());
            }
        }.install(new InstallerProxy(vars, null));
    }

    @Test
    void includeLeadsToTheTomcatConf() throws Exception {
        Path include = file("tomcat/conf/auto/mod_jk.conf-auto", "");
        Files.createDirectories(dir.resolve("tomcat/webapps"));
        find(file("httpd.conf", "ServerName eguide.example.com\n\nPort 8080\nInclude \"" + include + "\"\n").toFile());
        assertEquals(Map.of("HOST_NAME", "eguide.example.com", "WEB_SERVER_PORT", "8080",
                "USER_INSTALL_DIR", dir + "/tomcat/webapps", "USER_MAGIC_FOLDER_1", dir + "/tomcat/conf",
                "APP_SERVER_NAME", "Tomcat", "APP_SERVER_CONFIG_FILE", include.toString(),
                "FOUND_APP_SERVER", "true", "AUTO_CONFIGURE", "true"), vars);
    }

    @Test
    void jkWorkersFileLeadsToTheTomcatHome() throws Exception {
        // Here tomcat_home in workers.properties names the tree, and EDIT_APACHE_CONFIG_FILE names
        // httpd.conf itself rather than an included file.
        Files.createDirectories(dir.resolve("tomcat/conf"));
        Files.createDirectories(dir.resolve("tomcat/webapps"));
        Path workers = file("workers.properties", "workers.java_home=/usr\nworkers.tomcat_home=" + dir + "/tomcat\n");
        Path conf = file("httpd.conf", "Port 80\nJkWorkersFile " + workers + "\n");
        find(conf.toFile());
        assertEquals(Map.of("USER_INSTALL_DIR", dir + "/tomcat/webapps", "USER_MAGIC_FOLDER_1", dir + "/tomcat/conf",
                "EDIT_APACHE_CONFIG_FILE", conf.toString(), "APP_SERVER_NAME", "Tomcat",
                "FOUND_APP_SERVER", "true"), vars);
    }

    @Test
    void linuxAndSolarisFindARunningHttpd() throws Exception {
        // cat with no arguments waits on its stdin, so this copy named httpd stays running as the
        // process both finders must find, with its config in apache/conf.
        Path httpd = Files.copy(Path.of("/bin/cat"), Files.createDirectories(dir.resolve("apache/bin")).resolve("httpd"));
        Path include = file("tomcat/conf/mod_jk.conf", "");
        Files.createDirectories(dir.resolve("tomcat/webapps"));
        file("apache/conf/httpd.conf", "Include " + include + "\n");
        Process running = new ProcessBuilder(httpd.toString()).start();
        try {
            for (FindAppServer finder : new FindAppServer[] {new FindAppServerOnLinux(), new FindAppServerOnSolaris()}) {
                // Cleared so that the second finder cannot pass on the first one's results.
                vars.clear();
                finder.install(new InstallerProxy(vars, null));
                assertEquals("Apache", vars.get("WEB_SERVER_NAME"));
                assertEquals(dir + "/tomcat/webapps", vars.get("USER_INSTALL_DIR"));
            }
        } finally {
            // Keeps the httpd process from outliving the test.
            running.destroy();
        }
    }

    /**
     * Writes one key|value name|data line per argument to the file that the registry service
     * reads.
     */
    void findOnWindows(String... registry) throws Exception {
        Path file = file("registry.txt", String.join("\n", registry));
        new FindAppServerOnWindows().install(new InstallerProxy(vars, new SimpleRegistryManager(file.toString())));
    }

    @Test
    void windowsFindsApacheThroughItsServiceAndServerRoot() throws Exception {
        file("apache/conf/httpd.conf", "Include " + file("tomcat/conf/mod_jk.conf", "") + "\n");
        Files.createDirectories(dir.resolve("tomcat/webapps"));
        // The service's Description supplies the version for WEB_SERVER_NAME, and ServerRoot under
        // that version's key leads to apache/conf/httpd.conf.
        findOnWindows("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\Apache2|Description|Apache/2.0.48 (Win32)",
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Apache Group\\Apache\\2.0.48|ServerRoot|" + dir + "/apache/");
        assertEquals("Apache 2.0.48", vars.get("WEB_SERVER_NAME"));
        assertEquals((dir + "/tomcat/webapps").replace('/', '\\'), vars.get("USER_INSTALL_DIR"));
        assertEquals("true", vars.get("FOUND_APP_SERVER"));
    }

    @Test
    void windowsFindsIisAndTomcatThroughTheRedirector() throws Exception {
        Path workers = file("tomcat/conf/jk/workers2.properties", "");
        // On Linux a backslash is part of a name, so this makes one directory called
        // tomcat\webapps; the expected USER_INSTALL_DIR keeps that backslash, while URI_WORKERMAP
        // and USER_MAGIC_FOLDER_1 use slashes.
        Files.createDirectories(dir.resolve("tomcat\\webapps"));
        findOnWindows("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\InetStp|ProductString|Microsoft IIS",
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\InetStp|VersionString|5.0",
                "HKEY_LOCAL_MACHINE\\SOFTWARE\\Apache Software Foundation\\Jakarta Isapi Redirector\\2.0|workersFile|"
                        + dir + "/tomcat\\conf\\jk\\workers2.properties");
        assertEquals(Map.of("WEB_SERVER_NAME", "Microsoft IIS 5.0", "APP_SERVER_NAME", "Tomcat",
                "USER_INSTALL_DIR", dir + "/tomcat\\webapps", "FOUND_APP_SERVER", "true",
                "USER_MAGIC_FOLDER_1", dir + "/tomcat/conf", "URI_WORKERMAP", workers.toString()), vars);
    }
}
