/*
 * Runs the NetWare branches of the install code by setting os.name for the whole class and the
 * requested os.version for each test, then restoring both afterwards. Names that start with SYS:
 * or sys: are files in the working directory and are cleared before each test. Each test therefore
 * lays out the server files it needs and reads back the variables or the console.log that the code
 * leaves.
 */
package com.novell.eguide.install;

import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * os.name says NetWare; the surefire working directory plays the server's root, where SYS:/...
 * names resolve, and the console command stand-ins of stubs/bin are on the PATH.
 */
class NetWareTest {
    static final Map<String, String> platform = new TreeMap<>();
    final Map<String, String> vars = new TreeMap<>();
    @TempDir Path dir;

    @BeforeAll
    static void onNetWare() throws Exception {
        // JDK 17 starts no process once os.name says NetWare before its first process start
        new ProcessBuilder("true").start().waitFor();
        // Both values are saved before any change so that offNetWare can put back the real
        // platform.
        platform.put("os.name", System.getProperty("os.name"));
        platform.put("os.version", System.getProperty("os.version"));
        System.setProperty("os.name", "NetWare");
    }

    @AfterAll
    static void offNetWare() {
        platform.forEach(System::setProperty);
    }

    @BeforeEach
    void emptyServerRoot() throws Exception {
        try (Stream<Path> root = Files.list(Path.of(""))) {
            // Matches, without regard to case, the sys: trees and console.log a test may leave;
            // each walk is sorted in reverse so children come before their directory, because
            // File.delete fails on a non-empty directory.
            for (Path top : root.filter(p -> p.toString().matches("(?i)sys:.*|console\\.log")).toList()) {
                try (Stream<Path> all = Files.walk(top)) {
                    all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    static Path file(String name, String text) throws Exception {
        Path p = Path.of(name);
        // A name with only backslashes, such as SYS:\Apache2\conf\httpd.conf, has no parent on
        // Linux and is one file, so only slash paths need directories made.
        if (p.getParent() != null) {
            Files.createDirectories(p.getParent());
        }
        return Files.writeString(p, text);
    }

    InstallerProxy proxy(String version) {
        // os.version stays set after the test, which is why onNetWare saved it; the install dir is
        // the temporary directory.
        System.setProperty("os.version", version);
        vars.put("USER_INSTALL_DIR", dir.toString());
        return new InstallerProxy(vars, null);
    }

    @Test
    void stopWebServerStopsTomcatAndApacheOnce() throws Exception {
        file("SYS:/system/autoexec.ncf", "SEARCH ADD SYS:\\JAVA\nTOMCAT4\nNVXADMUP\n");
        StopWebServer panel = new StopWebServer();
        // The first setupUI returns false; the second call must not stop anything again, so
        // console.log holds one stop for each autoexec entry.
        assertFalse(panel.setupUI(new CustomCodePanelProxy()));
        panel.setupUI(new CustomCodePanelProxy());
        assertEquals("TOMCAT4 -stop\nNVXADMDN\n", Files.readString(Path.of("console.log")));
    }

    @Test
    void restartWebServerStartsTomcatAndApache() throws Exception {
        file("SYS:/system/autoexec.ncf", "TOMCAT4\nNVXADMUP\n");
        new RestartWebServer().setupUI(new CustomCodePanelProxy());
        assertEquals("TOMCAT4\nNVXADMUP\n", Files.readString(Path.of("console.log")));
    }

    @Test
    void findAppServerTakesTheLayoutOfTheVersion() throws Exception {
        file("SYS:\\Apache2\\conf\\httpd.conf", "Port 81\n");
        Files.createDirectories(Path.of("SYS:\\tomcat\\4\\conf"));
        // Version 6.5 expects the Apache2 config and the tomcat 4 conf folder, with the port read
        // from httpd.conf.
        new FindAppServerOnNetWare().install(proxy("6.5"));
        assertEquals("SYS:\\Apache2\\conf\\httpd.conf", vars.get("EDIT_APACHE_CONFIG_FILE"));
        assertEquals("SYS:\\tomcat\\4\\conf", vars.get("USER_MAGIC_FOLDER_1"));
        assertEquals("Apache 81 Tomcat true", vars.get("WEB_SERVER_NAME") + " " + vars.get("WEB_SERVER_PORT")
                + " " + vars.get("APP_SERVER_NAME") + " " + vars.get("FOUND_APP_SERVER"));

        // The 6.5 files stay on disk, so this run shows that the version, not the files present,
        // selects the adminserv.conf and tomcat 33 layout.
        vars.clear();
        file("SYS:\\Apache\\conf\\adminserv.conf", "");
        Files.createDirectories(Path.of("SYS:\\tomcat\\33\\conf"));
        new FindAppServerOnNetWare().install(proxy("6.00"));
        assertEquals("SYS:\\Apache\\conf\\adminserv.conf", vars.get("EDIT_APACHE_CONFIG_FILE"));
        assertEquals("SYS:\\tomcat\\33\\conf", vars.get("USER_MAGIC_FOLDER_1"));
        assertEquals("SYS:\\webapps", vars.get("USER_INSTALL_DIR"));
    }

    @Test
    void keptSettingsAreCopiedFromTheOldLocation() throws Exception {
        // The settings sit only in the old sys:/webapps location; under 6.5 they are expected in
        // the install dir, without the .ser file.
        file("sys:/webapps/eGuide/WEB-INF/properties/eGuide.cfg", "");
        file("sys:/webapps/eGuide/WEB-INF/properties/cache.ser", "");
        file("sys:/webapps/eGuide/WEB-INF/classes/com/novell/eguide/language/Strings.properties", "a=b");
        vars.put("INSTALLER_UI", "Silent");
        new DeleteProperties().install(proxy("6.5"));
        Path web = dir.resolve("eGuide/WEB-INF");
        assertTrue(Files.exists(web.resolve("properties/eGuide.cfg")));
        assertFalse(Files.exists(web.resolve("properties/cache.ser")));
        assertEquals("a=b", Files.readString(web.resolve("classes/com/novell/eguide/language/Strings.properties_old")));
    }

    @Test
    void setupIsNotRequiredWhenOnlyTheOldLocationHoldsSettings() throws Exception {
        // An empty properties directory at the old location is enough under 6.5 to skip setup, but
        // not under 6.00.
        Files.createDirectories(Path.of("sys:/webapps/eGuide/WEB-INF/properties"));
        new SetupRequired().install(proxy("6.5"));
        assertEquals("false", vars.get("SETUP_REQUIRED"));
        new SetupRequired().install(proxy("6.00"));
        assertEquals("true", vars.get("SETUP_REQUIRED"));
    }

    @Test
    void gettingStartedUsesHttpsOnPort2200() throws Exception {
        // Port 8080 still feeds LOCAL_HOST_ADDRESS, while the URL prefix is expected to be https
        // on port 2200.
        vars.put("WEB_SERVER_PORT", "8080");
        new GettingStarted().install(proxy("6.5"));
        String host = InetAddress.getLocalHost().getHostAddress();
        assertEquals("https://" + host + ":2200", vars.get("URL_PREFIX"));
        assertEquals(host + ":8080", vars.get("LOCAL_HOST_ADDRESS"));
    }
}
