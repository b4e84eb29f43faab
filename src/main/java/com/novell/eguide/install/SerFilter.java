package com.novell.eguide.install;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the serialized .ser files, the only ones DeleteProperties deletes from
 * WEB-INF/properties.
 */
public class SerFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return name.endsWith(".ser");
    }
}
