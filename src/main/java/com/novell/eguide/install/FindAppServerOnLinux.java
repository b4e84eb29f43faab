package com.novell.eguide.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Asks rpm about the apache package, then the httpd package, and falls back to the running-process
 * scan.
 */
public class FindAppServerOnLinux extends FindAppServer {
    public void findAppServer() {
        // Ask the rpm database for the httpd.conf file of the
        // installed Apache package and for its version, so it can
        // be displayed.

        String line1 = null;
        String line2 = null;
        try {
            Process proc = Runtime.getRuntime().exec("sh");
            OutputStreamWriter os = new OutputStreamWriter(proc
                    .getOutputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(proc
                    .getInputStream()));

            // The first command prints the httpd.conf path and the second the version, read in
            // that order below.
            os
                    .write("rpm --query -c apache|fgrep httpd.conf\n"
                            + "rpm --query -i apache|fgrep Version|awk '{print $3}'\n");
            os.close();
            // the query commands produce the config file path and
            // the version. Get them both.
            line1 = br.readLine();
            line2 = br.readLine();
            proc.destroy();
            // When the apache package gives no output, the same queries are run against httpd.
            if(line1 == null)
            {
                 // try the httpd package instead
                 proc = Runtime.getRuntime().exec("sh");
                 os = new OutputStreamWriter(proc
                        .getOutputStream());
                 br = new BufferedReader(new InputStreamReader(proc
                        .getInputStream()));
                 os.write("rpm --query -c httpd|fgrep httpd.conf\n"
                        + "rpm --query -i httpd|fgrep Version|awk '{print $3}'\n");
                 os.close();
                 line1 = br.readLine();
                 line2 = br.readLine();
                 proc.destroy();
            }
        } catch (IOException e) {
            System.out.println("got IOException from rpm command");
        }
        // If we found an httpd.conf file, then we need to read
        // it to collect more information.
        if (line1 != null) {
            webServerName = "Apache " + line2;
            // we found the path to httpd.conf - we know the name.
            readApacheConfigFile(line1);
        } else {
            // Reached when rpm gave no config path or failed, so a running httpd is looked for
            // instead.
            findApacheOnUnix();
        }
    }
}
