/*
 * Handles taps on one of the four SIM data toggles, identified by a zero-based index that becomes
 * the one-based SIM number sent to the device. Turning a SIM off broadcasts a disable request for
 * it. Turning one on first broadcasts a disable request for every other SIM marked on, then an
 * enable request, so at most one SIM stays marked on in the owner's shared simEnabled array. Each
 * request carries an APN byte buffer chosen from the first five characters of the SIM code, and
 * the toggle background and array entry are updated after each broadcast.
 */
package com.prinelor.spp.widget;

import android.content.Intent;
import android.view.View;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.NetworkEnableRequest;

/** Switches mobile data on the SIM at the given index; only one SIM is enabled at a time */
final class SimToggleClickListener implements View.OnClickListener
{
    final TabSettingView owner;
    /**
     * Zero-based position in the owner's simToggles and simEnabled arrays; index 2 is sent to the
     * device as SIM 3.
     */
    private int simIndex;

    public SimToggleClickListener( TabSettingView owner, int index )
    {
	this.owner = owner;
        this.simIndex = 0;
	this.simIndex = index;
    }


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v)
    {
	if ( owner.simEnabled[this.simIndex] ) 			
	{
	    byte[] target = owner.deviceManager.getSimCode((byte)(this.simIndex+1));
	    String apnStr = "";
	    String apnS = "";
	    // Sixteen zero bytes. A matched prefix overwrites only the leading characters, so a code
	    // that is null, shorter than five characters or unmatched is sent with the buffer
	    // unfilled.
	    byte[] apn = new byte[16];
	    // Choose the APN from the first five characters of the SIM code
	    if(target != null){
		apnStr = new String(target);
		if(apnStr.length()>=5){
		    apnS = apnStr.substring(0, 5);
		    Logger.logDebug("   apnStr="+apnStr+"   apnS="+apnS);
		    if(apnS.equals("46001"))
		    {
			apn[0] = 'u';
			apn[1] = 'n';
			apn[2] = 'i';
			apn[3] = 'n';
			apn[4] = 'e';
			apn[5] = 't';
		    }
		    else if(apnS.equals("46000")||apnS.equals("46002")||apnS.equals("46007"))
		    {
			apn[0] = 'c';
			apn[1] = 'm';
			apn[2] = 'n';
			apn[3] = 'e';
			apn[4] = 't';
		    }
		}
	    }
	    
	    Logger.logDebug("##############disable sim:"+(this.simIndex+1));
	    owner.simToggles[this.simIndex].setBackgroundResource(R.drawable.settings_off);
	    Intent appIntent = NetworkEnableRequest.buildIntent((byte)(this.simIndex+1), false, apn);
	    owner.context.sendBroadcast(appIntent);
	    owner.simEnabled[this.simIndex] = false;
	}
	else
	{		
	    // Disable every other SIM that is currently enabled
	    for(int i=0; i<owner.simEnabled.length; i++){
		// Skips the SIM being switched on and any SIM already off, so only SIMs currently marked
		// on get a disable broadcast.
		if(owner.simEnabled[i] && i!=this.simIndex){
		    byte[] target = owner.deviceManager.getSimCode((byte)(i+1));
		    String apnStr = "";
		    String apnS = "";
		    byte[] apn = new byte[16];
		    if(target != null){
			apnStr = new String(target);
			if(apnStr.length()>=5){
			    apnS = apnStr.substring(0, 5);
			    Logger.logDebug("   apnS="+apnS);
			    if(apnS.equals("46001"))
			    {
				// Unlike the other two branches, a match here replaces the buffer with the name's
				// own bytes, so its length is the name's length rather than 16.
				apn = "uninet".getBytes();
			    }
			    else if(apnS.equals("46000")||apnS.equals("46002")||apnS.equals("46007"))
			    {
				apn = "cmnet".getBytes();
			    }
			}
		    }

		    Logger.logDebug("##############disable:"+i);
		    Intent appIntent = NetworkEnableRequest.buildIntent((byte)(i+1), false, apn);
		    owner.context.sendBroadcast(appIntent);
		    owner.simToggles[i].setBackgroundResource(R.drawable.settings_off);
		    owner.simEnabled[i] = false;
		}
	    }

	    byte[] target = owner.deviceManager.getSimCode((byte)(this.simIndex+1));
	    String apnStr = "";
	    String apnS = "";
	    byte[] apn = new byte[16];
	    if(target != null){
		apnStr = new String(target);
		if(apnStr.length()>=5){
		    apnS = apnStr.substring(0, 5);
		    Logger.logDebug("   apnStr="+apnStr+"   apnS="+apnS);
		    if(apnS.equals("46001"))
		    {
			apn[0] = 'u';
			apn[1] = 'n';
			apn[2] = 'i';
			apn[3] = 'n';
			apn[4] = 'e';
			apn[5] = 't';
		    }
		    else if(apnS.equals("46000")||apnS.equals("46002")||apnS.equals("46007"))
		    {
			apn[0] = 'c';
			apn[1] = 'm';
			apn[2] = 'n';
			apn[3] = 'e';
			apn[4] = 't';
		    }
		}
	    }
	    
	    Logger.logDebug("##############enable sim:"+(this.simIndex+1));
	    Intent appIntent = NetworkEnableRequest.buildIntent((byte)(this.simIndex+1), true, apn);
	    owner.context.sendBroadcast(appIntent);
	    owner.simToggles[this.simIndex].setBackgroundResource(R.drawable.settings_on);
	    // Every other entry was set false in the loop above, so after this line at most one SIM is
	    // marked on.
	    owner.simEnabled[this.simIndex] = true;
	}
    }

}
