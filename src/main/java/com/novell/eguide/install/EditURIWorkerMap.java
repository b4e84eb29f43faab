package com.novell.eguide.install;

import java.io.File;

public class EditURIWorkerMap extends EditApacheConfigFile{

public EditURIWorkerMap(){
  // Same block editing as the parent, aimed at the file named by $URI_WORKERMAP$.
  fnString = "$URI_WORKERMAP$";

  // check if we are editing the uriworkermap or the older worker map format
  if(fnString.indexOf("uriworkermap.properties") != -1 && new File(fnString).exists()){
    addText = new String[]{"/eGuide=$(default.worker)", "/eGuide/*=$(default.worker)"};
  } else {
    addText = new String[]{"info=eGuide Application", "[uri:/eGuide/*]"};
  }
  
}
}
