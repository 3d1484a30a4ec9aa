/*
 * Base for the ticket-receiving screens: when resources are released it runs the parent's release
 * first, then releases the friend-search request using the app's one-time token.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.receive;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.ticketpresent.common.TicketPresentCommonBaseActivity;

import unnamed.FriendSearchRequest;

public class ReceiveTicketBaseActivity extends TicketPresentCommonBaseActivity {
	
	
	@Override
	public void releaseResources() {

		super.releaseResources();

		new FriendSearchRequest().release( VmApp.getInstance().getOneTimeToken() );
	}


}
