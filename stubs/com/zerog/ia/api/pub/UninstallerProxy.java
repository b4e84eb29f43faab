// Stand-in for InstallAnywhere's UninstallerProxy (IAClasses.zip), which no registry serves:
// hands an action back the bytes it wrote to its log at install.
package com.zerog.ia.api.pub;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;

public class UninstallerProxy {
    private final byte[] log;

    public UninstallerProxy(byte[] log) {
        this.log = log;
    }

    public DataInput getLogInput() {
        return new DataInputStream(new ByteArrayInputStream(log));
    }
}
