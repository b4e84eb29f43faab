package com.novell.application.install.netware;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The UpdateProductDatabase class is a CustomAction class that can be used
 * under IA to install a NInP aware product (update the Products.Dat database
 * with new product information).
 */
public class UpdateProductDatabase extends CustomCodeAction {
	/**
	 *
	 * Constructor for UpdateProductDatabase
	 */
	public UpdateProductDatabase(){
	} /* UpdateProductDatabase */
        
	/**
	 * This method is called to perform the install action.
	 */
	public void install(final com.zerog.ia.api.pub.InstallerProxy ip)
	    throws com.zerog.ia.api.pub.InstallException
	{
		// An empty value means there is no old product to remove. Removal uses its own instance,
		// which is opened and closed before the main open below.
		String removeProductID = ip.substitute("$NW_REMOVE_PRODUCT_ID$");
		if( removeProductID.length() > 0 ){
			System.out.println("Removing "+removeProductID+" from PRODUCTS.DAT");
			new NInPDB().removeEntryFromProductsDat(removeProductID);
		}

		NInPDB pdb = new NInPDB();
		pdb.open();

		String productID = ip.substitute("$NW_PRODUCT_ID$");
		// The buffers truncate the values: the ID to 8 bytes, the version to 11, the description
		// to 61.
		pdb.setCurProductID( productID );
		pdb.setProductVersion( ip.substitute("$NW_PRODUCT_VERSION$") );
		pdb.setProductDescription( ip.substitute("$NW_PRODUCT_DESCRIPTIION$") );
		pdb.setConfigNLM( "" );
	    pdb.setConfigTextFile( "" );
	    pdb.setUninstallNLM( ip.substitute("$NW_UNINSTALL_CMD$") );
	    
		System.out.println("Updating product database:");
	    System.out.println("\tproductID="+pdb.getCurProductID());
	    System.out.println("\tproductVersion="+pdb.getProductVersion());
	    System.out.println("\tdescription="+pdb.getProductDescription());
	    System.out.println("\tuninstallNLM="+pdb.getUninstallNLM());
	
		// A non-zero status is only printed. The install action continues without throwing.
		int status = pdb.updateProductInfo();
		
		System.out.println( "updateProductInfo for "+productID+" status="+status );
		pdb.close();
		
		DataOutput out = ip.getLogOutput();
		if( out != null ){
			try{
				// The untruncated ID is logged as the single UTF entry that uninstall reads back
				// with readUTF.
				out.writeUTF( productID );
			}catch( IOException ex ){
				ex.printStackTrace();
			}
		}
	}
        
    
	/**
	 * This method is called to perform the uninstallation action.
	 */
	public void uninstall(final com.zerog.ia.api.pub.UninstallerProxy up)
	    throws com.zerog.ia.api.pub.InstallException
	{
		// Reads the ID written by install(). An empty or missing entry removes nothing, and read
		// failures are only printed.
		DataInput in = up.getLogInput();
		if( in != null ){
			try{
				String productID = in.readUTF();
				if( (productID != null) && (productID.length() > 0) ){
					System.out.println("Removing "+productID+" from PRODUCTS.DAT");
					new NInPDB().removeEntryFromProductsDat(productID);
				}
			}catch( IOException ex ){
				ex.printStackTrace();
			}
		}
	}


	/**
	 * This method returns a message associated with this custom code action. It is displayed on the SI status panel during installation.
	 */
	public String getInstallStatusMessage()
	{
		return("Updating Product Database");
	} /* getInstallStatusMessage */
        
    
	/**
	 * This method returns a message associated with this custom code action. It is displayed on the SU status panel during uninstallation.
	 */
	public String getUninstallStatusMessage()
	{
		return("Updating Product Database");
	} /* getUninstallStatusMessage */
        
} // UpdateProductDatabase
