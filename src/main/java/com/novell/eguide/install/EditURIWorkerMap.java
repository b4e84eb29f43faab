package com.novell.eguide.install;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

public class EditURIWorkerMap extends EditApacheConfigFile{

public EditURIWorkerMap(){
  // Same block editing as the parent, aimed at the file named by $URI_WORKERMAP$.
  fnString = "$URI_WORKERMAP$";
}

public void install(final InstallerProxy ip) throws InstallException{
  String fn = ip.substitute( fnString );
  // check if we are editing the uriworkermap or the older worker map format, by the file $URI_WORKERMAP$ names
  if(fn.indexOf("uriworkermap.properties") != -1 && new File(fn).exists()){
    addText = new String[]{"/eGuide=$(default.worker)", "/eGuide/*=$(default.worker)"};
  } else {
    addText = new String[]{"info=eGuide Application", "[uri:/eGuide/*]"};
  }
  super.install(ip);
}
}
