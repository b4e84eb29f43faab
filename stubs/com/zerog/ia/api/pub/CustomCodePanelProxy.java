// Stand-in for InstallAnywhere's CustomCodePanelProxy (IAClasses.zip), which no registry serves.
// The panels only keep the proxy they are handed, so it has no members.
package com.zerog.ia.api.pub;

public class CustomCodePanelProxy {
}
