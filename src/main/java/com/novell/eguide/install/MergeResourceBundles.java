package com.novell.eguide.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Installer action that copies values from each "_old" resource bundle in the language directory
 * into the matching upgraded bundle, then deletes the "_old" files.
 */
public class MergeResourceBundles extends CustomCodeAction {

    /**
     * For each file in the language directory which ends in "_old" 
     * property name-value pairs in the old file are put into the 
     * corresponding new file, then the "_old" files are deleted.
     */
    public void install( InstallerProxy proxy )
    throws InstallException {

        String eGuideDir = proxy.substitute("$USER_INSTALL_DIR$");
        String languageDirPath = File.separator +
                                 "/eGuide/WEB-INF/classes/com/novell/eguide/language";

        // The merge must run before cleanOutLanguageDir, because the cleanup deletes the "_old"
        // files that the merge reads from.
        mergeResourceBundles(eGuideDir);

        File languageDir = new File( eGuideDir, languageDirPath );

        cleanOutLanguageDir( languageDir );
    }

    public void mergeResourceBundles( String eGuideDir) {
        
        System.out.println("Entering mergeResourceBundles method.....");
        
        String languageDirPath = eGuideDir + 
       		"/eGuide/WEB-INF/classes/com/novell/eguide/language"; 
        File languageDir = new File( languageDirPath );
        String prefix = languageDir.getPath() + File.separator;
        String[] files = null;

        // Get the list of files in the language directory
        System.out.println("Files in: " + languageDir);
        // list() returns null if the directory is missing or unreadable; the loop condition treats
        // that as no files.
        files = languageDir.list();

        // For each file in the language directory which ends in "_old"
        // property name-value pairs in the old file are put into the 
        // corresponding new file 
        for ( int i = 0; files != null && i < files.length; ++i ) {

            String file = files[ i ];
            System.out.println( "\t" + file );

            //Check for a likely bundle filename
            if ( file.endsWith( "_old" ) )  {

                //Derive the upgraded filename by removing last 4 chars.
                int fileLength = file.length();
                // Dropping the four characters of "_old" gives the bundle to update, e.g.
                // "Strings_de.properties_old" becomes "Strings_de.properties".
                String upgradedFile = files[ i ].substring( 0, fileLength-4 );
                File oldResourceFile = new File( prefix + file );
                File upgradedResourceFile = new File( prefix + upgradedFile );

                // The code below takes each property from the old resource bundle and
                // updates the property value in the upgraded resource file
                Properties oldProperties = new Properties();

                // Load old resource name-value pairs
                try {
                    FileInputStream propFileInputStream = new FileInputStream( oldResourceFile );
                    oldProperties.load( propFileInputStream );
                    propFileInputStream.close();
                } catch ( FileNotFoundException ex ) {
                    System.out.println( "File: " + oldResourceFile + " not found." );
                } catch ( IOException ex ) {
                    System.out.println( "Unable to read from " + oldResourceFile );
                }

                //Load upgraded resource name-value pairs
                Properties upgradedProperties = new Properties();
                // A read failure is only logged. An unreadable old file leaves its Properties
                // empty and copies nothing. A missing or unreadable upgraded file is left as it
                // is, and the next file is taken.
                try {
                    FileInputStream propFileInputStream = new FileInputStream( upgradedResourceFile );
                    upgradedProperties.load( propFileInputStream );
                    propFileInputStream.close();
                } catch ( FileNotFoundException ex ) {
                    System.out.println( "File: " + upgradedResourceFile + " not found." );
                    continue;
                } catch ( IOException ex ) {
                    System.out.println( "Unable to read from " + upgradedResourceFile );	
                    continue;
                }

                //Overwrite new name-value pairs with the old name-value pairs
                Enumeration oldKeys = oldProperties.propertyNames();
                while ( oldKeys.hasMoreElements() ) {
                    Object key = oldKeys.nextElement();
                    Object oldProperty = oldProperties.get( key );
                    // Only keys that are already in the upgraded bundle take the old value. Keys
                    // dropped from the new bundle are not carried over, and new keys keep their
                    // shipped values.
                    if ( upgradedProperties.containsKey( key ) ) {

                        // This code keeps the property value present in the
                        // old resource file. The old file may have a customer
                        // edit that differs from the eguide supplied default value.
                        // Properties missing from the upgraded bundle are skipped.
                        upgradedProperties.put( key, oldProperty );
                    }
                }

                // store rewrites the whole upgraded file, so its original comments and key order
                // are not kept.
                try {
                    // Write out the resulting combined resource file
                    FileOutputStream propFileOutputStream = new FileOutputStream( upgradedResourceFile );
                    upgradedProperties.store( propFileOutputStream, "" );
                    propFileOutputStream.close();
                } catch ( FileNotFoundException ex ) {
                    System.out.println("Could not write out " + oldResourceFile );
                } catch ( IOException ex ) {
                    System.out.println("Could not write out " + oldResourceFile );
                }
                
            }
            else {
               	System.out.println("The file didn't end in _old");
            }
        }
    }

    public void uninstall( UninstallerProxy uninstallerProxy )
    throws InstallException {
    }

    /**
     * Delete files ending in "_old" after updating the new files with the 
     * merged name-value pairs
     */
    public void cleanOutLanguageDir( File languageDir ) {
        String[] files = null;
        files = languageDir.list();
        // Every "_old" file is deleted, whether or not its merge wrote successfully. A failed
        // delete is only logged.
        for ( int i = 0; files != null && i < files.length; ++i ) {
            if ( files[ i ].endsWith( "_old" ) )  {
                File file = new File( languageDir, File.separator + files[ i ] );
                if ( !file.delete() ) {
                    System.out.println( "Error deleting " + file.getName() );	
                }
            }
        }
    }

    public String getInstallStatusMessage() {
        return "";
    }

    public String getUninstallStatusMessage() {
        return "";
    }

}
