// Stand-in for InstallAnywhere's InstallerProxy (IAClasses.zip), which no registry serves: the
// installer variables, their substitution, the text resources of install.properties, the
// action's own log and the registry service. One proxy an action; the variables are shared.
package com.zerog.ia.api.pub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class InstallerProxy {
    private final Map<String, String> variables;
    private final SimpleRegistryManager registry;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final DataOutputStream logOutput = new DataOutputStream(log);

    public InstallerProxy(Map<String, String> variables, SimpleRegistryManager registry) {
        this.variables = variables;
        this.registry = registry;
    }

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    /**
     * Left to right: $NAME$ becomes the variable's value ("" when unset), $/$ and $\$ the file
     * separator, $prop.NAME$ the system property NAME; a $ with no closing $ stays.
     */
    public String substitute(String text) {
        StringBuilder out = new StringBuilder();
        int at = 0;
        int open;
        while ((open = text.indexOf('$', at)) != -1) {
            int close = text.indexOf('$', open + 1);
            if (close == -1) {
                break;
            }
            String name = text.substring(open + 1, close);
            String value;
            if (name.equals("/") || name.equals("\\")) {
                value = File.separator;
            } else if (name.startsWith("prop.")) {
                value = System.getProperty(name.substring(5), "");
            } else {
                value = variables.getOrDefault(name, "");
            }
            out.append(text, at, open).append(value);
            at = close + 1;
        }
        return out.append(text.substring(at)).toString();
    }

    public String getValue(String key) {
        Properties texts = new Properties();
        try (InputStream in = InstallerProxy.class.getResourceAsStream("/install.properties")) {
            texts.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return texts.getProperty(key);
    }

    public DataOutput getLogOutput() {
        return logOutput;
    }

    /** The bytes the action wrote to its log, for the runner to keep until uninstall. */
    public byte[] getLog() {
        return log.toByteArray();
    }

    public Object getService(Class<?> service) {
        return service == SimpleRegistryManager.class ? registry : null;
    }
}
