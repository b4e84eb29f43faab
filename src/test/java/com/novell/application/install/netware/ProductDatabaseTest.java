/*
 * Checks the product database as install and uninstall leave it, and as NInPDB walks it. Install
 * registers an entry from the installer variables and can blank the entry it replaces. Uninstall
 * blanks the entry that its install log names. Every test starts from an empty database file.
 */
package com.novell.application.install.netware;

import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import runner.Runner;

/** Runs in the surefire working directory, where SYS:\SYSTEM\Products.Dat resolves. */
class ProductDatabaseTest {
    @BeforeAll
    static void loadStandIn() throws Exception {
        // Must run before any NInPDB call so that its native methods link; when no library file is
        // built beside the classes, nothing is loaded.
        Runner.loadNInPDatB();
    }

    @BeforeEach
    void emptyDatabase() throws Exception {
        // Backslashes are not separators on Linux, so this is one file in the working directory;
        // deleting it keeps entries from leaking between tests.
        Files.deleteIfExists(Path.of("SYS:\\SYSTEM\\Products.Dat"));
    }

    static InstallerProxy install(String id, String removeId) throws Exception {
        // A mutable copy, since Map.of is immutable and the remove id may still be added.
        Map<String, String> vars = new HashMap<>(Map.of("NW_PRODUCT_ID", id, "NW_PRODUCT_VERSION", "2.5",
                "NW_PRODUCT_DESCRIPTIION", "eGuide " + id, "NW_UNINSTALL_CMD", "uninstall " + id));
        if (removeId != null) {
            vars.put("NW_REMOVE_PRODUCT_ID", removeId);
        }
        InstallerProxy proxy = new InstallerProxy(vars, null);
        new UpdateProductDatabase().install(proxy);
        return proxy;
    }

    /** The entry's version, description and uninstall command, blank when removed. */
    static String entry(String id) {
        NInPDB pdb = new NInPDB();
        assertEquals(0, pdb.open());
        assertEquals(0, pdb.getProductInfo(id));
        assertEquals(id, pdb.getCurProductID().trim());
        // A blanked entry is still found but its fields are blank, so the outer trim turns the two
        // joining spaces into "".
        String entry = (pdb.getProductVersion().trim() + " " + pdb.getProductDescription().trim() + " "
                + pdb.getUninstallNLM().trim()).trim();
        assertEquals(0, pdb.close());
        return entry;
    }

    @Test
    void installRegistersTheProductAfterBlankingTheOneItReplaces() throws Exception {
        install("EGUIDE25", null);
        assertEquals("2.5 eGuide EGUIDE25 uninstall EGUIDE25", entry("EGUIDE25"));

        install("EGUIDE26", "EGUIDE25");
        // Each link under /proc/self/fd resolves to a file this process holds open, so none may
        // end in Products.Dat once install returns.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("Products.Dat"), "the database is left open");
        }
        assertEquals("", entry("EGUIDE25"));
        assertEquals("2.5 eGuide EGUIDE26 uninstall EGUIDE26", entry("EGUIDE26"));
    }

    @Test
    void uninstallBlanksTheLoggedEntry() throws Exception {
        install("EGUIDE24", null);
        InstallerProxy proxy = install("EGUIDE25", null);
        new UpdateProductDatabase().uninstall(new UninstallerProxy(proxy.getLog()));
        assertEquals("", entry("EGUIDE25"));
        assertEquals("2.5 eGuide EGUIDE24 uninstall EGUIDE24", entry("EGUIDE24"));
    }

    @Test
    void entriesAreWalkedInOrderAndLookedUpById() {
        NInPDB pdb = new NInPDB();
        assertEquals(0, pdb.open());
        for (String id : new String[] {"FIRST", "SECOND"}) {
            pdb.setCurProductID(id);
            // Versions follow the id length: FIRST gets 1.5 and SECOND gets 1.6.
            pdb.setProductVersion("1." + id.length());
            assertEquals(0, pdb.updateProductInfo());
        }
        // Two passes show that reset rewinds the walk: each pass lands on FIRST, then on SECOND
        // with no id after it, and a third step returns 9.
        for (int pass = 0; pass < 2; pass++) {
            assertEquals(0, pdb.getProductInfo(""));
            assertEquals("FIRST", pdb.getCurProductID().trim());
            assertEquals("SECOND", pdb.getNextProductID().trim());
            assertEquals(0, pdb.getProductInfo(null));
            assertEquals("SECOND 1.6", pdb.getCurProductID().trim() + " " + pdb.getProductVersion().trim());
            assertEquals("", pdb.getNextProductID().trim());
            assertEquals(9, pdb.getProductInfo(""));
            assertEquals(0, pdb.reset());
        }
        assertEquals(0, pdb.getProductInfo("FIRST"));
        assertEquals("1.5 SECOND", pdb.getProductVersion().trim() + " " + pdb.getNextProductID().trim());
        assertEquals(4, pdb.getProductInfo("ABSENT"));
        assertEquals(0, pdb.close());
    }
}
