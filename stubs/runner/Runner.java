// Stand-in for the InstallAnywhere installer that loads this custom code: it creates each class
// by name and calls it as the installer would, and no more.
//   java -cp target/classes runner.Runner install [NAME=value ...] Class ...
//   java -cp target/classes runner.Runner uninstall [NAME=value ...] Class ...
// An install keeps each action's log in <Class>.log in the working directory; uninstall calls
// the actions in reverse order, each with its own log. -Dregistry=FILE names the registry file.
package runner;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Runner {
    public static void main(String[] args) throws Exception {
        loadNInPDatB();
        Map<String, String> variables = new TreeMap<>();
        List<String> classes = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                variables.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            } else {
                classes.add(args[i]);
            }
        }
        SimpleRegistryManager registry = new SimpleRegistryManager(System.getProperty("registry"));
        boolean install = args[0].equals("install");
        if (!install) {
            Collections.reverse(classes);
        }
        for (String name : classes) {
            Object code = Class.forName(name).getDeclaredConstructor().newInstance();
            Path log = Path.of(name + ".log");
            if (code instanceof CustomCodePanel) {
                if (install) {
                    CustomCodePanel panel = (CustomCodePanel) code;
                    panel.setupUI(new CustomCodePanelProxy());
                    panel.panelIsDisplayed();
                    panel.okToContinue();
                }
            } else if (install) {
                CustomCodeAction action = (CustomCodeAction) code;
                System.out.println(action.getInstallStatusMessage());
                InstallerProxy proxy = new InstallerProxy(variables, registry);
                action.install(proxy);
                Files.write(log, proxy.getLog());
            } else {
                ((CustomCodeAction) code).uninstall(new UninstallerProxy(Files.readAllBytes(log)));
            }
        }
        variables.forEach((name, value) -> System.out.println(name + "=" + value));
    }

    /**
     * Loads the stand-in for NetWare's NInPDatB, built beside target/classes, when it is there,
     * so that NInPDB's native methods link against it.
     */
    public static void loadNInPDatB() throws Exception {
        File classes = new File(Runner.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File library = new File(classes.getParentFile(), "libNInPDatB.so");
        if (library.isFile()) {
            System.load(library.getAbsolutePath());
        }
    }
}
