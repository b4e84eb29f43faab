/*
 * Prepares an existing eGuide install for an upgrade by keeping or discarding its WEB-INF data,
 * choosing a branch from installer variables. The keep branch renames language files and several
 * folders to backups, deletes SerFilter matches from properties and may copy properties and
 * language files from an older sys:/webapps location. The discard branch backs up templates and
 * deletes the properties folder. The static userDir set by install is read by
 * updateEguideFromOldLocation, so install must run first.
 */
package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeleteProperties extends CustomCodeAction {

    private static String userDir = null;

    public DeleteProperties() {}

    public void install(final InstallerProxy ip) throws InstallException {

	userDir  = ip.substitute("$USER_INSTALL_DIR$");
	String keepProperties1 = ip.substitute("$KEEP_PROPERTIES_1$");
	String installerUI = ip.substitute("$INSTALLER_UI$");
	String keepPropertiesText = ip.substitute("$KEEP_PROPERTIES_TEXT$");
	// Properties are kept on a silent install, or when KEEP_PROPERTIES_1 holds the same text as
	// KEEP_PROPERTIES_TEXT; any other case discards them.
	if (installerUI.equalsIgnoreCase("Silent") || keepProperties1.equals(keepPropertiesText)) {
	    renameToOld(new File(userDir + "/eGuide/WEB-INF/classes/com/novell/eguide/language"));
				    
	    File properties = new File(userDir + "/eGuide/WEB-INF/properties");
	    File eGuideDir = new File(userDir + "/eGuide/WEB-INF");
	    deleteSerFiles(properties);
	    backupRename(eGuideDir, "templates");
	    backupRename(eGuideDir, "config");
	    backupRename(eGuideDir, "plugins");
	    // Copies from the old location only when the new properties folder is missing, so existing
	    // kept data is not overwritten.
	    updateEguideFromOldLocation();
	} else {
	    System.out.println("not keeping properties");
	    backupRename(new File(userDir + "/eGuide/WEB-INF"), "templates");
	    File eGuideDir = new File(userDir + "/eGuide/WEB-INF/properties");
	    if (eGuideDir.isDirectory()) {
		deleteDirectory(eGuideDir);
		// SETUP_REQUIRED is set only when a properties folder existed and was removed; otherwise
		// the variable is left unchanged.
		ip.setVariable("SETUP_REQUIRED", "true");
	    }
	}
    } /* install */

    /* uninstall */
    public void uninstall(final UninstallerProxy up) throws InstallException {

    } /* uninstall */

    public String getInstallStatusMessage() {

	return("");
    } /* getInstallStatusMessage */

    public String getUninstallStatusMessage() {

	return("");
    } /* getUninstallStatusMessage */

    private void deleteDirectory(File dir) {
	String [] childList = dir.list();
	String prefix = dir.getPath() + File.separator;
	// Recurses into subfolders first, because a folder can only be deleted once it is empty.
	for (int i=0; i<childList.length; i++) {
	    File f = new File(prefix+childList[i]);
	    if (f.isDirectory()) {
		deleteDirectory(f);
	    } else {
		f.delete();
	    }
	}
	    
	dir.delete();
    }

    public void renameToOld(File path) {
	System.out.println("Renaming files under language folder");
	String [] childList = path.list();
	for (int i=0; (childList != null && i<childList.length); i++) {
	    File f = new File(path, File.separator+childList[i]);
	    // Appends _old to the full path, so language/en becomes language/en_old in the same
	    // folder.
	    File newFile = new File(f + "_old");
	    f.renameTo(newFile);
	}
    }
    /**
     * Renames name to the first free backup name: name_old, then name_old2, name_old3 and so on.
     * Nothing happens unless name is a directory.
     */
    public void backupRename(File parentDir, String name) {
	String prefix = parentDir.getPath() + File.separator;
	String backupName = name + "_old";
	int i = 1;
	File dir= new File(prefix + name);
	File backupDir= new File(prefix + backupName);
	if (dir.isDirectory()) {
	    // Probes backup names in order: if templates_old and templates_old2 already exist as
	    // folders, templates is renamed to templates_old3.
	    while (true) {
		if (!backupDir.isDirectory())
		    break;
		i++;
		backupName = name + "_old" + i;
		backupDir = new File(prefix + backupName);
	    }
	    dir.renameTo(backupDir);
	}
    }
	
    void deleteSerFiles(File dir) {
	String [] childList = dir.list(new SerFilter());
	for (int i=0; (childList != null && i<childList.length); i++) {
	    String prefix = dir.getPath() + File.separator;
	    File file = new File(prefix + childList[i]);
	    if (file.isFile()) {
		file.delete();
	    }
	}
    }

    private void copyDirectory( File fromDir, File toDir ) {
	
	// Copies only when the target is absent, and only the top-level entries of fromDir, each read
	// as a file; an entry that cannot be opened reports its IOException and the loop goes on.
	if( !toDir.exists() ) {
	    System.out.println("Old eGuide Found, lets copy the files");
	    FileOutputStream out = null;
	    FileInputStream in = null;
	    String [] childList = fromDir.list();
	    for (int i=0; (childList != null && i<childList.length); i++) {
		File outFile = new File(toDir, File.separator+childList[i]);
		File inFile = new File(fromDir, File.separator+childList[i]);
		try {
		    toDir.mkdirs();
		    in = new FileInputStream(inFile);
		    out = new FileOutputStream(outFile);
		    byte [] buf = new byte [1024];
		    int len = 0;
		    while( (len = in.read( buf )) != -1 ) {
			out.write( buf, 0, len );
		    }
		    in.close();
		    out.close();
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
	    }
	}
    }
    
    public void updateEguideFromOldLocation() {
	
    	File oldDir = new File("sys:/webapps/eGuide/WEB-INF/properties");
    	File newDir = new File(userDir +"/eGuide/WEB-INF/properties");
	String version = System.getProperty("os.version");
	// Runs only for version strings starting with 6. other than 6.00, for example 6.50; 6.00 and
	// 5.70 skip the copy.
	if( version.startsWith("6.") && !(version.equalsIgnoreCase("6.00")) ) {
	    if( oldDir.exists() && !newDir.exists() ) {
		copyDirectory( oldDir, newDir );
		deleteSerFiles( newDir );
		File oldLang = new File("sys:/webapps/eGuide/WEB-INF/classes/com/novell/eguide/language");
		File newLang = new File(userDir + "/eGuide/WEB-INF/classes/com/novell/eguide/language");
		// The old language files are renamed before the copy, so the copies in the new folder
		// carry the _old suffix too.
		renameToOld(oldLang);
		copyDirectory( oldLang, newLang);
	    }
	}
    }
}
