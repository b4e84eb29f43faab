package com.novell.application.install.netware;

import java.util.StringTokenizer;

/**
 * The NInPDB class gives access to the Products.Dat product database
 * through native calls.
 */
public class NInPDB {
	/**
	 * Indicates position block size, in bytes.
	 */
	public static final int POSITION_BLOCK_SIZE = 128;
	/**
	 * Indicates Product ID size, in bytes.
	 */
	public static final int PRODUCT_ID_SIZE = 8;
	/**
	 * Indicates Product Version size, in bytes.
	 */
	public static final int PRODUCT_VERSION_SIZE = 11;
	/**
	 * Indicates Product Description size, in bytes.
	 */
	public static final int PRODUCT_DESCRIPTION_SIZE = 61;
	/**
	 * Indicates Load Command Line size, in bytes.
	 */
	public static final int LOAD_COMMAND_LINE_SIZE = 256;

	/**
	 * Length of btrvClientID, which is handed to every native call along with positionBlock.
	 */
	private static final int BTRV_CLIENT_ID_SIZE = 16;
	private static final int BTRV_NLMID_OFFSET = 12;
	private static final int BTRV_NLMCLIENT_OFFSET = 14;

	private static final int START_AT_OFFSET_ZERO = 0;
	private static final int GET_FIRST = 0;
	private static final int GET_EQUAL = 1;

	/**
	 * Static, so all instances share one counter. Each constructor call advances it, and open()
	 * passes the current value to OpenPDB.
	 */
	private static short PID = 0;

	private static final String defaultDBName = "SYS:\\SYSTEM\\Products.Dat";

	static {
      // Check the version of netware and load library
		try {
      // Get NetWare version and set library path
			String osVersion = System.getProperty("os.version");
			// The version is split on dots. For example "6.5" gives major 6 and minor 5, which
			// selects the nis30 library, while "6.00" and "5.70" select the update library.
			// Missing parts stay 0.
			StringTokenizer version = new StringTokenizer(osVersion, ".");
			int major = 0;
			int minor = 0;
      
			if( version.hasMoreTokens() ) {
				String majorString = version.nextToken();
				major = Integer.parseInt(majorString);
			}
			
			if( version.hasMoreTokens() ) {
				String minorString = version.nextToken();
				minor = Integer.parseInt(minorString);
			}
			
      // For major 6 and up with a minor above 0, load the native lib from nis30
			if(major >= 6 && ( minor > 0 )){
				System.loadLibrary("sys:/ni/nis30/bin/NInPDatB");
			} else{
				System.loadLibrary("sys:/ni/update/bin/NInPDatB");
			}
		}catch( UnsatisfiedLinkError ule ) {
			// The class still initializes when the library is missing. Each later native call then
			// throws UnsatisfiedLinkError.
			System.out.println( "****************************************\n"+
								"* THE NI DYNAMIC LIBRARY NInPDatB CANNOT *\n"+
								"* BE FOUND.  MAKE SURE NInPDB DLL or   *\n"+
								"* NLM IS IN THE SYSTEM DEPENDENT PATH. *\n"+
								"****************************************" );
		}
	}

	/**
	 * Every native call receives these same two arrays, so they carry the database session from
	 * open() through close(). Use one instance per session.
	 */
	private byte [] positionBlock = new byte[ POSITION_BLOCK_SIZE ];
	private byte [] btrvClientID = new byte[BTRV_CLIENT_ID_SIZE];
	private int getType;

	/**
	 * Fixed-size record buffers. GetPDBProductInfo fills them, the setters overwrite them, and
	 * UpdatePDBProductInfo writes them back.
	 */
	private byte [] curProductID = new byte[PRODUCT_ID_SIZE];
	private byte [] nextProductID = new byte[PRODUCT_ID_SIZE];
	private byte [] productVersion = new byte[PRODUCT_VERSION_SIZE];
	private byte [] productDescription = new byte[PRODUCT_DESCRIPTION_SIZE];
	private byte [] configNLM = new byte[LOAD_COMMAND_LINE_SIZE];
	private byte [] configTextFile = new byte[LOAD_COMMAND_LINE_SIZE];
	private byte [] uninstallNLM = new byte[LOAD_COMMAND_LINE_SIZE];

	/**
	 * Constructor for NInPDB.
	 * This creates and sets up the data required to access the product database.
	 */
	public NInPDB() {
		// Advance the process id, wrapping around to 0
		if( ++PID > 65534 ){
			PID = 0;
		}
	}
	
	/**
	 * Open the products DB
	 * @return status of opening DB see BTRV status code
	 */
	public int open(){
		// Always opens the fixed database path defaultDBName.
		return( OpenPDB(positionBlock, btrvClientID, PID, defaultDBName));
	}
	
	/**
	 * Close the products DB
	 * @return status of closing DB see BTRV status code
	 */
	public int close(){
		return( ClosePDB(positionBlock, btrvClientID));
	}
	
	/**
	 * Reset the current position to beginning of DB
	 * @return status of reset see BTRV status code
	 */
	public int reset(){
		return( ResetPDB(positionBlock, btrvClientID));
	}

	/**
	 * Gets information about the next or specific product in the database.
	 * If id is given then it retrieves information about the this client entry.
	 * If id is null or an empty string, then returns information about next
	      entry.
	 * Before calling getProductInfo, must call open.
	 * @return status of query see BTRV status code
	 */
	public int getProductInfo( String id ){
		int status=0;

		// A null or empty id selects GET_FIRST. Otherwise the id becomes the lookup key for
		// GET_EQUAL.
		if( (id != null) && !id.equals("") ){
			getType = GET_EQUAL;
			// The key is cut to 8 bytes and zero-padded, so ids that share their first 8 bytes
			// look up the same record.
			myGetBytes( id, curProductID );
			status = GetPDBProductInfo(
				positionBlock,
				btrvClientID,
				getType,
				curProductID,
				nextProductID,
				productVersion,
				productDescription,
				configNLM,
				configTextFile,
				uninstallNLM );
		}else{
			getType = GET_FIRST;
			status = GetPDBProductInfo(
				positionBlock,
				btrvClientID,
				getType,
				curProductID,
				nextProductID,
				productVersion,
				productDescription,
				configNLM,
				configTextFile,
				uninstallNLM );
		}
		return status;
	}

	/**
	 * Updates information about this product in the database.
	 * Before calling UpdateProductInfo, must call that methods below to 
	 * indicate the changes, then update.
	 * @return status of update see BTRV status code
	 */
	public int updateProductInfo(){
		// Writes whatever the buffers hold, keyed by curProductID. That key comes from a prior
		// getProductInfo or from setCurProductID.
		return( UpdatePDBProductInfo(
				positionBlock,
				btrvClientID,
				curProductID,
				productVersion,
				productDescription,
				configNLM,
				configTextFile,
				uninstallNLM ));
	}
	
	/**
	 * remove a the designated product from the products dat
	 * @param productId product id of product to remove from product.dat
	     file
	 * @return status of update see BTRV status code
	 */
	public int removeEntryFromProductsDat( String productId ){
		int retVal = 0;
		
		// Steps run in order: open, look up, blank the fields, update, close. Each step runs only
		// if the previous one returned 0. The first non-zero status is returned. A failed close is
		// only printed.
		if( (retVal = open()) == 0 ){
			// A null or empty productId fetches the first record instead, and that record is the
			// one blanked.
			if( (retVal = getProductInfo( productId )) == 0 ){
				// Removal clears every field except the ID and passes the record to update.
				setProductVersion("");
				setProductDescription("");
				setConfigNLM("");
				setConfigTextFile("");
				setUninstallNLM("");
				if( (retVal = updateProductInfo()) != 0 ){
					System.out.println("NInPDB.removeEntryFromProductsDat: "+productId+" remove failed for Products.Dat database.");
				}else{
					System.out.println("NInPDB.removeEntryFromProductsDat:removed: "+productId);
				}
			}else{
				System.out.println("NInPDB.removeEntryFromProductsDat: "+productId+" not found in Products.Dat database.");
			}
			// Close is attempted whenever open succeeded, even after a failed lookup or update.
			if( close() != 0 ){
				System.out.println("NInPDB.removeEntryFromProductsDat: "+productId+" close failed for Products.Dat database.");
			}
		}else{
			System.out.println("NInPDB.removeEntryFromProductsDat: "+productId+" open failed for Products.Dat database.");
		}
		return retVal;
	}

	/**
	 * Gets the product ID of the current entry in the database.
	 * @return String containing Product ID
	 */
	public String getCurProductID(){
		// The whole buffer is decoded in the default charset, so the string keeps any trailing
		// zero bytes as '\0' characters. The getters below do the same.
		return( new String(curProductID));
	}

	/**
	 * Gets the product ID of the next entry in the database.
	 * @return String containing Product ID
	 */
	public String getNextProductID(){
		return( new String(nextProductID));
	}
	/**
	 * Gets the product Version.
	 * @return String containing Product Version
	 */
	public String getProductVersion(){
		return( new String(productVersion));
	}
	/**
	 * Gets the product Description.
	 * @return String containing Product Description
	 */
	public String getProductDescription(){
		return( new String(productDescription));
	}
	/**
	 * Gets the product configuration NLM.
	 * @return String containing Product configuration NLM
	 */
	public String getConfigNLM(){
		return( new String(configNLM));
	}
	/**
	 * Gets the product configuration Text File.
	 * @return String containing Product configuration text file
	 */
	public String getConfigTextFile(){
		return( new String(configTextFile));
	}
	/**
	 * Gets the product uninstall NLM.
	 * @return String containing Product uninstall NLM
	 */
	public String getUninstallNLM(){
		return( new String(uninstallNLM));
	}
	
	/**
	 * Copies at most toBytes.length bytes in the default charset and zero-fills the rest. For
	 * example "ABC" into 8 bytes gives A B C 0 0 0 0 0. A 10-byte string keeps its first 8 bytes
	 * and has no zero terminator. A null fromString throws NullPointerException.
	 */
	void myGetBytes( String fromString, byte toBytes[] ){
		byte tempBytes[] = fromString.getBytes();
		int len = Math.min(tempBytes.length,toBytes.length);
		int i;
		
		for( i=0 ; i < len ; i++ ){
			toBytes[i] = tempBytes[i];
		}
		// Starting at tempBytes.length leaves nothing to clear when the string filled or overran
		// the buffer.
		for( i=tempBytes.length ; i < toBytes.length ; i++ ){
			toBytes[i] = 0;
		}
	}

	/**
	 * The setters only change the local buffers. Nothing reaches the database until
	 * updateProductInfo().
	 */
	public void setCurProductID( String val ){
		myGetBytes( val, curProductID );
	}

	public void setProductVersion( String val ){
	 myGetBytes( val, productVersion );
	}
	public void setProductDescription( String val ){
		myGetBytes( val, productDescription );
	}
	public void setConfigNLM( String val ){
		myGetBytes( val, configNLM );
	}
	public void setConfigTextFile( String val ){
		myGetBytes( val, configTextFile );
	}
	public void setUninstallNLM( String val ){
		myGetBytes( val, uninstallNLM );
	}

	/**
	 * The native methods return BTRV status codes, and this class treats 0 as success.
	 */
	private native int OpenPDB(
		byte []positionBlock,
		byte []btrvClientID,
		int pid,
		String databaseName);

	private native int ClosePDB(
		byte []positionBlock,
		byte []btrvClientID);

	private native int ResetPDB(
		byte [] positionBlock,
		byte [] btrvClientID);

	private native int GetPDBProductInfo(
	   byte [] positionBlock,
	   byte [] btrvClientID,
	   int getType,
	   byte [] curProductID,
	   byte [] nextProductID,
	   byte [] productVersion,
	   byte [] productDescription,
	   byte [] configNLM,
	   byte [] configTextFile,
	   byte [] uninstallNLM);

	private native int UpdatePDBProductInfo(
	   byte [] positionBlock,
	   byte [] btrvClientID,
	   byte [] curProductID,
	   byte [] productVersion,
	   byte [] productDescription,
	   byte [] configNLM,
	   byte [] configTextFile,
	   byte [] uninstallNLM);
}
