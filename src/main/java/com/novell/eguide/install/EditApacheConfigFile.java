/*
 * Adds a marked block of lines to a config file named by an installer variable and removes that
 * block at uninstall. install resolves the file name, logs it and passes the substituted lines to
 * editConfigFile; uninstall reads the name back and calls editConfigFile with null, which only
 * strips the block. Subclasses such as EditURIWorkerMap replace fnString and addText before
 * install runs.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class EditApacheConfigFile extends CustomCodeAction{
    /**
     * Installer variable naming the file to edit; an empty substitution skips the whole action.
     */
    String fnString = "$EDIT_APACHE_CONFIG_FILE$";
    String [] addText = {
	"include \"$SERVLET_CONTAINER$/WEB-INF/eGuide-apache.conf\"" };
    static final String beginConfig = 
      "##### Begin Novell eGuide configuration #####";

    static final String endConfig = 
      "##### End Novell eGuide configuration #####";

/*********************************************************************
  add text to the apache config file
 ********************************************************************/    
    public void install(final InstallerProxy ip)
	    throws InstallException{
	String fn = ip.substitute( fnString );
	System.out.println("editing config file: "+fn );
	// check if editing opts
	if( fn.length() == 0 ){
	    return;
	}
	// log the file name so uninstall can find it
	DataOutput fileNameLog = ip.getLogOutput();
	try {
	    fileNameLog.writeUTF(fn);
	} catch( IOException e ){
	    e.printStackTrace();
	}
	String [] subAddText = new String[addText.length];
	for( int i=0; i < addText.length; i++ ){
	    // Each line goes through substitute, so $SERVLET_CONTAINER$ is replaced by the installer's
	    // value before it is written.
	    subAddText[i] = ip.substitute( addText[i] );
	}
	editConfigFile(fn, subAddText);
    } /* install() */


    public void uninstall(final UninstallerProxy up)
	    throws InstallException{
	DataInput log = up.getLogInput();
	if( log != null ){
	    try {
		String fn = log.readUTF();
		if( (fn != null) && (fn.length() > 1) ){
		    editConfigFile(fn, null);
		}
	    } catch( IOException e ){
		e.printStackTrace();
	    }
	}
    } 
    /** 
     * This method returns a message associated with this custom code 
     * action. It is displayed on the SI status panel during 
     * installation.
     */
    public String getInstallStatusMessage()
    {
	return("");
    } 
    
    /** 
     * This method returns a message associated with this custom code 
     * action. It is displayed on the SU status panel during 
     * uninstallation.
     */
    public String getUninstallStatusMessage()
    {
	return("");
    } 
    
    public void editConfigFile(String fn, String [] addText){
	boolean modified = false;
	File configFile = new File( fn );
        try {
	    BufferedReader reader = new BufferedReader(
		new InputStreamReader( new FileInputStream(configFile) ));
	    File tempFile = new File( fn+"eguidesave" );
	    PrintStream out = new PrintStream( new FileOutputStream(tempFile));
	    String line;
	    boolean copy=true;
	    // Every line from one starting with the begin marker through one starting with the end
	    // marker is dropped, both markers included, so a rerun replaces the old block instead of
	    // adding a second.
	    while( (line = reader.readLine()) != null ){
		if( line.startsWith(beginConfig)){
		    modified = true;
		    copy = false;
		}
		if( copy==true ){
		    out.println( line );
		}
		if( line.startsWith(endConfig)){
		    copy = true;
		}
	    }
	    reader.close();
	    // The new block is appended at the end: with A, begin, X, end, B as input the result is A,
	    // B, begin, the added lines, end.
	    if( addText != null ){
		out.println( beginConfig );
		for( int i=0; i < addText.length; i++ ){
		    out.println( addText[i] );
		}
		out.println( endConfig );
		modified = true;
	    }
	    out.close();

	    // When no block was found and none added, the original stays untouched; otherwise the temp
	    // file is copied back over it line by line and then deleted.
	    if( modified == true ){
		System.out.println("renaming "+tempFile.getPath()+" to "+configFile.getPath());
		out = new PrintStream( new FileOutputStream(configFile));
		reader = new BufferedReader(
		    new InputStreamReader(new FileInputStream(tempFile)));
		while( (line = reader.readLine()) != null ){
		    out.println( line );
		}
		reader.close();
		out.close();
		tempFile.delete();
	    }else{
		System.out.println("Not modified- deleting "+tempFile.getPath());
		tempFile.delete();
	    }
        }catch( Exception e ){
            System.out.println(e);
        }
    }
}
