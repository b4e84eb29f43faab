// Stand-in for InstallAnywhere's CustomCodeAction (IAClasses.zip), which no registry serves:
// only the members that the custom code calls or overrides.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
    public abstract void install(InstallerProxy ip) throws InstallException;

    public abstract void uninstall(UninstallerProxy up) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
