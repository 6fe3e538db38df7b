/*
 * Holds one contact row's id, display name and photo id.
 */
package com.prinelor.spp.adapter;

public final class ContactItem {  
	  
    public long id;   
  
    public String displayName;   
      
    public long photoId;
    
}
