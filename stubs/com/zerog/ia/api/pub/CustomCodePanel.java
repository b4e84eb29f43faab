// Stand-in for InstallAnywhere's CustomCodePanel (IAClasses.zip), which no registry serves:
// only the members that the custom code overrides.
package com.zerog.ia.api.pub;

public abstract class CustomCodePanel {
    public abstract boolean setupUI(CustomCodePanelProxy ccpp);

    public abstract void panelIsDisplayed();

    public abstract boolean okToContinue();
}
