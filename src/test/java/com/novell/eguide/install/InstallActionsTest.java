/*
 * Runs the install actions one at a time against a temporary install directory and reads back the
 * installer variables and files each one leaves. The tests cover paths derived from
 * USER_INSTALL_DIR, whether setup is required, and keeping or discarding settings. They also cover
 * removing old jars, adding and removing a marked block in the web-server config and the worker
 * map, merging resource bundles, the getting-started page and the platform checks.
 */
package com.novell.eguide.install;

import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallActionsTest {
    final Map<String, String> vars = new TreeMap<>();
    @TempDir Path dir;

    /**
     * Each action gets a new proxy, but all of them share vars, so one action's output becomes the
     * next action's input.
     */
    InstallerProxy proxy() {
        return new InstallerProxy(vars, null);
    }

    Path file(String name, String text) throws Exception {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text);
    }

    @Test
    void setContainerNameBuildsBothPaths() throws Exception {
        // From C:\Tomcat\webapps the container path turns every backslash into a slash and appends
        // the webapp folder, while the log destination keeps the backslashes and only appends its
        // suffix.
        vars.put("USER_INSTALL_DIR", "C:\\Tomcat\\webapps");
        new SetContainerName().install(proxy());
        assertEquals("C:/Tomcat/webapps/eGuide", vars.get("SERVLET_CONTAINER"));
        assertEquals("C:\\Tomcat\\webapps/eGuide/WEB-INF/install", vars.get("INSTALL_LOG_DESTINATION"));
    }

    @Test
    void setupRequiredUnlessPropertiesHoldFiles() throws Exception {
        vars.put("USER_INSTALL_DIR", dir.toString());
        Files.createDirectories(dir.resolve("eGuide/WEB-INF/properties"));
        new SetupRequired().install(proxy());
        assertEquals("true", vars.get("SETUP_REQUIRED"));
        assertEquals("Launch the eGuide Administration Utility to set up eGuide", vars.get("LAUNCH_URL"));
        assertEquals("Keep the existing eGuide settings", vars.get("KEEP_PROPERTIES_TEXT"));

        file("eGuide/WEB-INF/properties/eGuide.cfg", "");
        new SetupRequired().install(proxy());
        assertEquals("false", vars.get("SETUP_REQUIRED"));
        assertEquals("Launch eGuide", vars.get("LAUNCH_URL"));
    }

    @Test
    void deletePropertiesKeepsSettingsWhenKeepIsChosen() throws Exception {
        // Keeping means KEEP_PROPERTIES_1 equals KEEP_PROPERTIES_TEXT; the discard test sets a
        // different value.
        vars.putAll(Map.of("USER_INSTALL_DIR", dir.toString(), "KEEP_PROPERTIES_1", "Keep",
                "KEEP_PROPERTIES_TEXT", "Keep"));
        file("eGuide/WEB-INF/classes/com/novell/eguide/language/Strings.properties", "a=b");
        file("eGuide/WEB-INF/properties/cache.ser", "");
        file("eGuide/WEB-INF/properties/eGuide.cfg", "");
        file("eGuide/WEB-INF/templates/t.html", "");
        // templates_old already exists, so the expected backup of templates lands in
        // templates_old2.
        file("eGuide/WEB-INF/templates_old/t.html", "");
        file("eGuide/WEB-INF/config/c.xml", "");
        new DeleteProperties().install(proxy());
        Path web = dir.resolve("eGuide/WEB-INF");
        assertTrue(Files.exists(web.resolve("classes/com/novell/eguide/language/Strings.properties_old")));
        // Only .ser files go, as SerFilter selects them; the .cfg file stays and SETUP_REQUIRED is
        // left unset.
        assertFalse(Files.exists(web.resolve("properties/cache.ser")));
        assertTrue(Files.exists(web.resolve("properties/eGuide.cfg")));
        assertTrue(Files.exists(web.resolve("templates_old2/t.html")));
        assertTrue(Files.exists(web.resolve("config_old/c.xml")));
        assertNull(vars.get("SETUP_REQUIRED"));
    }

    @Test
    void deletePropertiesDiscardsSettingsOtherwise() throws Exception {
        vars.putAll(Map.of("USER_INSTALL_DIR", dir.toString(), "KEEP_PROPERTIES_1", "Discard",
                "KEEP_PROPERTIES_TEXT", "Keep"));
        file("eGuide/WEB-INF/properties/sub/eGuide.cfg", "");
        file("eGuide/WEB-INF/templates/t.html", "");
        new DeleteProperties().install(proxy());
        // Discarding removes the whole properties tree, subdirectories included, and marks setup
        // as required.
        assertFalse(Files.exists(dir.resolve("eGuide/WEB-INF/properties")));
        assertTrue(Files.exists(dir.resolve("eGuide/WEB-INF/templates_old/t.html")));
        assertEquals("true", vars.get("SETUP_REQUIRED"));
    }

    @Test
    void deleteOldFilesRemovesOnlyXalanAndXerces() throws Exception {
        vars.put("USER_INSTALL_DIR", dir.toString());
        for (String jar : new String[] {"xalan.jar", "xerces.jar", "ldap.jar"}) {
            file("eGuide/WEB-INF/lib/" + jar, "");
        }
        new DeleteOldFiles().install(proxy());
        try (var left = Files.list(dir.resolve("eGuide/WEB-INF/lib"))) {
            // Concatenating every remaining name gives exactly ldap.jar only when no other file is
            // left.
            assertEquals("ldap.jar", left.map(p -> p.getFileName().toString()).reduce("", String::concat));
        }
    }

    @Test
    void editApacheConfigFileKeepsOneBlockAndUninstallRemovesIt() throws Exception {
        Path conf = file("httpd.conf", "Port 80\n");
        vars.put("EDIT_APACHE_CONFIG_FILE", conf.toString());
        vars.put("SERVLET_CONTAINER", "/srv/eGuide");
        InstallerProxy first = proxy();
        // A second install on the same file must not add a second block; only the first proxy's
        // log is kept, and its uninstall strips the file back to the original text.
        new EditApacheConfigFile().install(first);
        new EditApacheConfigFile().install(proxy());
        assertEquals("Port 80\n" + EditApacheConfigFile.beginConfig + "\n"
                + "include \"/srv/eGuide/WEB-INF/eGuide-apache.conf\"\n"
                + EditApacheConfigFile.endConfig + "\n", Files.readString(conf));

        new EditApacheConfigFile().uninstall(new UninstallerProxy(first.getLog()));
        assertEquals("Port 80\n", Files.readString(conf));
    }

    @Test
    void editUriWorkerMapWritesTheLinesOfTheMapsFormat() throws Exception {
        Map<String, String> lines = Map.of(
                "uriworkermap.properties", "/eGuide=$(default.worker)\n/eGuide/*=$(default.worker)\n",
                "workers2.properties", "info=eGuide Application\n[uri:/eGuide/*]\n");
        // The file name picks the format, and each format writes its own lines between the same
        // begin and end markers; uninstall restores each file.
        for (Map.Entry<String, String> format : lines.entrySet()) {
            Path map = file("conf/jk/" + format.getKey(), "# map\n");
            vars.put("URI_WORKERMAP", map.toString());
            InstallerProxy proxy = proxy();
            new EditURIWorkerMap().install(proxy);
            assertEquals("# map\n" + EditApacheConfigFile.beginConfig + "\n" + format.getValue()
                    + EditApacheConfigFile.endConfig + "\n", Files.readString(map));
            new EditURIWorkerMap().uninstall(new UninstallerProxy(proxy.getLog()));
            assertEquals("# map\n", Files.readString(map));
        }
    }

    @Test
    void mergeResourceBundlesCarriesCustomisedValuesIntoTheNewBundle() throws Exception {
        String language = "eGuide/WEB-INF/classes/com/novell/eguide/language/";
        file(language + "Strings_de.properties", "greeting=Hallo Welt\ndropped=alt\n");
        vars.putAll(Map.of("USER_INSTALL_DIR", dir.toString(), "INSTALLER_UI", "Silent"));
        // In silent mode the old bundle is set aside as _old, so a new bundle written afterwards
        // lets the merge keep the customised greeting, drop the removed key, keep the added key
        // and delete the copy that was set aside.
        new DeleteProperties().install(proxy());
        Path bundle = file(language + "Strings_de.properties", "greeting=Hallo\nadded=neu\n");
        new MergeResourceBundles().install(proxy());
        java.util.Properties merged = new java.util.Properties();
        merged.load(Files.newBufferedReader(bundle));
        assertEquals(Map.of("greeting", "Hallo Welt", "added", "neu"), merged);
        assertFalse(Files.exists(dir.resolve(language + "Strings_de.properties_old")));
    }

    @Test
    void gettingStartedTakesTheLocalePageElseEnglish() throws Exception {
        Path umbrella = file("temp/umbrella.properties", "");
        file("eGuide/help/de/install/gettingstarted.html", "");
        vars.putAll(Map.of("USER_INSTALL_DIR", dir.toString(), "TEMP_DIR", umbrella.getParent().toString(),
                "INSTALLER_LOCALE", "de", "WEB_SERVER_PORT", "8080"));
        // The de page exists, so it is chosen, and its path is also written to umbrella.properties
        // in TEMP_DIR.
        new GettingStarted().install(proxy());
        String page = dir + "/eGuide/help/de/install/gettingstarted.html";
        String host = InetAddress.getLocalHost().getHostAddress();
        assertEquals(page, vars.get("GETTING_STARTED_FILE"));
        assertEquals(host + ":8080", vars.get("LOCAL_HOST_ADDRESS"));
        assertEquals("http://" + host + ":8080", vars.get("URL_PREFIX"));
        assertTrue(Files.readString(umbrella).contains("eGuide.gettingstarted.path=" + page));

        vars.put("INSTALLER_LOCALE", "fr");
        // No fr page exists, so the en path is expected even though that file was never created.
        new GettingStarted().install(proxy());
        assertEquals(dir + "/eGuide/help/en/install/gettingstarted.html", vars.get("GETTING_STARTED_FILE"));
    }

    @Test
    void checkPlatformNamesTheOperatingSystem() {
        // os.name is global to the JVM, so it is saved and then restored in finally, which keeps
        // other tests' platform checks intact.
        String osName = System.getProperty("os.name");
        try {
            String[] names = {"NetWare", "Windows XP", "Linux", "SunOS", "Solaris"};
            for (String name : names) {
                System.setProperty("os.name", name);
                // SunOS and Solaris both start with S, so each is expected to count as Solaris.
                assertArrayEquals(new boolean[] {name.equals("NetWare"), name.startsWith("Windows"),
                        name.equals("Linux"), name.startsWith("S")},
                        new boolean[] {CheckPlatform.isNetware(), CheckPlatform.isWindows(),
                                CheckPlatform.isLinux(), CheckPlatform.isSolaris()}, name);
            }
        } finally {
            System.setProperty("os.name", osName);
        }
    }
}
