package com.novell.eguide.install;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Static helpers that detect the OS and stop or start the web server. Only NetWare does anything.
 */
public class CheckPlatform{


  private static final String NW_BROWSER_NCF
    = "SYS:/java/nwgfx/viewport.ncf";

  private static final String NW_AUTOEXEC_NCF
    = "SYS:/system/autoexec.ncf";
    
  
  /**
   * @return true if the platform is NetWare
   */
  public static boolean isNetware() {
    // Matches by os.name prefix, so versioned names such as "Windows XP" still count.
    return System.getProperty("os.name").startsWith("NetWare");
  }

  /**
   * @return true if the platform is Windows
   */
  public static boolean isWindows() {
    return System.getProperty("os.name").startsWith("Windows");
  }

  /**
   * @return true if the platform is Linux
   */
  public static boolean isLinux() {
    return System.getProperty("os.name").startsWith("Linux");
  }

  /**  
   * @return true if the platform is Solaris
   */
  public static boolean isSolaris() {
    // Some Solaris JVMs report os.name as "SunOS".
    return System.getProperty("os.name").startsWith("Solaris") ||
	   System.getProperty("os.name").startsWith("SunOS");
  }

  /**  
   * Stop the web server so we can install our custom servlets.
  */
  public static void stopWebServer() throws IOException {
	if( CheckPlatform.isNetware() ){		
		try {
			// Uses the first autoexec.ncf line that starts with "TOMCAT", with "-stop" appended.
			// With no such line the Tomcat step is skipped.
			String cmd = findTextLine(NW_AUTOEXEC_NCF, "TOMCAT");
			if( cmd != null ){
				cmd += " -stop";
				System.out.println( "Stopping tomcat: "+cmd);
				// exec failures propagate to the caller as IOException.
				Process p = Runtime.getRuntime().exec(cmd);
				p.waitFor();
			}

			try {
				System.out.println("Sleeping for 15 seconds");
				// Fixed pause after Tomcat stops and before Apache is handled. An interrupted
				// sleep is ignored.
				Thread.currentThread().sleep(15000);
			} catch (Exception sleepException){}
			
			// The NVXADMUP line is only checked for presence. The command run is always NVXADMDN.
			cmd = findTextLine(NW_AUTOEXEC_NCF, "NVXADMUP");
			if( cmd != null ){
				cmd = "NVXADMDN";
				System.out.println( "Stopping Apache: "+cmd);
				Process p = Runtime.getRuntime().exec(cmd);
				p.waitFor();
			}
		} catch( FileNotFoundException e ){
			throw new IOException("File not found:"+NW_AUTOEXEC_NCF);
		} catch( InterruptedException e ){
			throw new IOException("stopTomcat: interrupted");
		}
	}
  }


  /**  
   * Start the web server again.
  */
  public static void startWebServer() throws IOException {
	if( CheckPlatform.isNetware() ){		
		try {
			// Runs the autoexec.ncf line exactly as written.
			String cmd = findTextLine(NW_AUTOEXEC_NCF, "TOMCAT");
			if( cmd != null ){
				System.out.println( "Starting tomcat: "+cmd);
				Process p = Runtime.getRuntime().exec(cmd);
				p.waitFor();
			}

			try {
				Thread.currentThread().sleep(5000);
			} catch (Exception sleepException){}

			cmd = findTextLine(NW_AUTOEXEC_NCF, "NVXADMUP");
			if( cmd != null ){
				cmd = "NVXADMUP";
				System.out.println( "Starting Apache: "+cmd);
				Process p = Runtime.getRuntime().exec(cmd);
				p.waitFor();
			}
		} catch( FileNotFoundException e ){
			throw new IOException("File not found:"+NW_AUTOEXEC_NCF);
		} catch( InterruptedException e ){
			throw new IOException("startTomcat: interrupted");
		}
	}
  }
	
	/** 
	 * Find a text line that starts with a token.
	 * @param filename file to scan
	 * @param token string at the beginning of the line to find
	 * @return a string containing the text line found, 
	 * null if not found
	 */
	private static String findTextLine(String filename, String token){
		// Returns the first line that starts with token (case-sensitive). Returns null if none
		// matches or the file cannot be read.
		String line = null;
		try {
			BufferedReader reader =
				new BufferedReader(new FileReader(filename));
			while((line = reader.readLine()) != null){
				if(line.startsWith(token)){
					break;
				}
			}
			reader.close();
		} catch(IOException ioe){
			line = null;
		}
		return line;
	}
		
	  
	  
}
