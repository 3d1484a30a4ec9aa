/*
 * Translates between the integer request, notify and send-command codes used by the BLE client and
 * the GATT service and characteristic UUIDs of the peer, in one of two modes chosen by the newCA
 * flag. In legacy mode, five services each own a few characteristics. In newCA mode only the first
 * service is used, and its characteristics are the same UUID values under other names, so the
 * flag, not the UUID alone, decides what a characteristic means. A write typically flows
 * sendCommandService → requestOfInternalSendCommandService → characteristicUUIDOfCmd and
 * serviceUUIDOfCmd. Incoming reads, writes and notifications are classified back into codes by the
 * ...OfCharacteristicUUID methods. The only state is static lists and strings, which no method
 * here changes.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Holds no instance state; every method is static and can be called without creating an object.
 */
class CCVMBLEP2PClientUtil {

	/**
	 * Request codes 0 to 12 identify a GATT read or write operation; 0 means no request and is
	 * what the lookups below return when nothing matches.
	 */
	public static final int CCVMBLEP2PClientRequestNone = 0;
	public static final int CCVMBLEP2PClientRequestCapability = 1;
	public static final int CCVMBLEP2PClientRequestInfo = 2;
	public static final int CCVMBLEP2PClientRequestCommandVM = 3;
	public static final int CCVMBLEP2PClientRequestCommandBT = 4;
	public static final int CCVMBLEP2PClientRequestCommandCard = 5;
	public static final int CCVMBLEP2PClientRequestResponseCardEmulation = 6;
	public static final int CCVMBLEP2PClientRequestSelectionStatus = 7;
	public static final int CCVMBLEP2PClientRequestDeviceInfo = 8;
	
	/**
	 * Codes 9 to 12 are only produced by the lookups when newCA is true, and all four belong to
	 * the first service UUID.
	 */
	public static final int CCVMBLEP2PClientRequestNewCA_UIOSdkToBt = 9;
	public static final int CCVMBLEP2PClientRequestNewCA_UIOBtToSdk = 10;
	public static final int CCVMBLEP2PClientRequestNewCA_PIO = 11;
	public static final int CCVMBLEP2PClientRequestNewCA_VCARD = 12;
	
	/**
	 * Notify codes start at 1, so None here is 1 rather than 0; compare a result of
	 * notifyOfCharacteristicUUID against this constant, not against zero or the request None.
	 */
	public static final int CCVMBLEP2PClientNotifyNone = 1;
	public static final int CCVMBLEP2PClientNotifyResponseVM = 2;
	public static final int CCVMBLEP2PClientNotifyResponseBT = 3;
	public static final int CCVMBLEP2PClientNotifyResponseCard = 4;
	public static final int CCVMBLEP2PClientNotifySelectionStatus = 5;
	public static final int CCVMBLEP2PClientNotifyRequestCardEmulation = 6;
	public static final int CCVMBLEP2PClientNotifyServerResponseCardEmulation = 7;
	public static final int CCVMBLEP2PClientNotifyRequestDisconnect = 8;
	
	/**
	 * These share the numbers 9 to 12 with the newCA request codes but form a separate code space;
	 * notifyOfCharacteristicUUID and readRequestOfCharacteristicUUID pick one or the other for the
	 * same characteristic.
	 */
	public static final int CCVMBLEP2PClientNotifyNewCA_UIOSdkToBt = 9;
	public static final int CCVMBLEP2PClientNotifyNewCA_UIOBtToSdk = 10;
	public static final int CCVMBLEP2PClientNotifyNewCA_PIO = 11;
	public static final int CCVMBLEP2PClientNotifyNewCA_VCARD = 12;
	
	/**
	 * Send-command service codes; sendCommandService produces them from a caller's service index
	 * and requestOfInternalSendCommandService turns each into a request code.
	 */
	public static final int CCVMBLEP2PClientSendCommandServiceVM = 1;
	public static final int CCVMBLEP2PClientSendCommandServiceBT = 2;
	public static final int CCVMBLEP2PClientSendCommandServiceCard = 3;
	public static final int CCVMBLEP2PClientSendCommandNewCA = 4;
	
    /**
     * Legacy service list in discovery order; the same five strings are repeated as literals in
     * the lookup methods below, so changing one here does not change them.
     */
    private static List<String> sServiceUUID = Arrays.asList("0A37B48B-BC03-42F6-972F-34A3259DA6EF",
                                                            "688F48CA-8F67-41A6-B05F-9B99F3442FF4",
                                                            "D891B009-BE19-4B54-9D64-384C875C4AA1",
                                                            "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED",
                                                            "BCD01923-4EDA-4E69-A1F4-5755E19E1A73");
                                                            
    /**
     * In newCA mode only the first legacy service string is listed.
     */
    private static List<String> sServiceUUIDNewCA =Arrays.asList("0A37B48B-BC03-42F6-972F-34A3259DA6EF");
    
	/**
	 * Several characteristic values below appear twice under different names: the legacy and newCA
	 * names reuse one UUID, and the mode flag passed to each method picks the meaning.
	 */
	public static final String CCVMBLEP2PClientCharacteristicCapability = "11BD772D-1FC7-4F8A-B9D2-E3DCA06FD308";
	public static final String CCVMBLEP2PClientCharacteristicInfo = "2B2A5CC3-83E7-4C86-9435-4F8793DC0678";
	public static final String CCVMBLEP2PClientCharacteristicSendCommandVM = "4A0E5843-55A0-4593-84E7-BA7F7D3CA3C3";
	public final static String CCVMBLEP2PClientCharacteristicResponseVM = "53AD7331-90A2-4626-9A26-66C49C926C37";
	public final static String CCVMBLEP2PClientCharacteristicSelectionStatus = "9711CDE0-F312-4DA1-AF8F-EDE99972A3BF";
	public final static String CCVMBLEP2PClientCharacteristicRequestDisconnect = "6C125A15-DABE-42BC-9840-5FDA81198DF9";
	public final static String CCVMBLEP2PClientCharacteristicSendCommandBT = "79D4CE25-1E76-4E90-90AF-EEB5379F089B";
	public final static String CCVMBLEP2PClientCharacteristicResponseBT = "9930B4E8-8A4E-4B40-8A56-00D8650C421E";
	public final static String CCVMBLEP2PClientCharacteristicSendCommandCard = "C8F0D6B0-7E1C-4B4B-B2BC-2738CEA476A7";
	public final static String CCVMBLEP2PClientCharacteristicResponseCard = "D460C964-D27F-45F7-9610-BE0093CA7A56";
	public final static String CCVMBLEP2PClientCharacteristicRequestCardEmulation = "775033F4-53D1-4191-829D-37E7A27E7618";
	public final static String CCVMBLEP2PClientCharacteristicResponseCardEmulation = "827A230D-E143-46CF-98A2-DF5297A877F8";
	/**
	 * VCard_U has the same value as RequestCardEmulation, and VCard_D the same as
	 * ResponseCardEmulation.
	 */
	public final static String CCVMBLEP2PClientCharacteristicVCard_U = "775033F4-53D1-4191-829D-37E7A27E7618";
	public final static String CCVMBLEP2PClientCharacteristicVCard_D = "827A230D-E143-46CF-98A2-DF5297A877F8";
	public final static String CCVMBLEP2PClientCharacteristicServerResponseCardEmulation = "A132E283-22F6-4459-878C-085EB06541BD";
	public final static String CCVMBLEP2PClientCharacteristicDeviceInfo = "9DDCFD98-D104-4AF5-943D-A0F18753401B";
	
    /**
     * Each UIO constant equals a legacy one: D_COM is Capability, D_RSLT is ResponseVM, U_COM is
     * SendCommandVM and U_RSLT is Info.
     */
    public final static String CCVMBLEP2PClientCharacteristicUIO_D_COM = "11BD772D-1FC7-4F8A-B9D2-E3DCA06FD308";
	public final static String CCVMBLEP2PClientCharacteristicUIO_D_RSLT = "53AD7331-90A2-4626-9A26-66C49C926C37";
	public final static String CCVMBLEP2PClientCharacteristicUIO_U_COM = "4A0E5843-55A0-4593-84E7-BA7F7D3CA3C3";
	public final static String CCVMBLEP2PClientCharacteristicUIO_U_RSLT = "2B2A5CC3-83E7-4C86-9435-4F8793DC0678";
	
    /**
     * PIO_D equals SelectionStatus and PIO_U equals SendCommandBT.
     */
    public final static String CCVMBLEP2PClientCharacteristicPIO_D = "9711CDE0-F312-4DA1-AF8F-EDE99972A3BF";
    public final static String CCVMBLEP2PClientCharacteristicPIO_U = "79D4CE25-1E76-4E90-90AF-EEB5379F089B";
    
	/**
	 * These lists are fixed-size Arrays.asList views that characteristicUUIDsForServiceUUIDString
	 * returns directly, so every caller shares them; a set call by any caller would change them
	 * for all later lookups.
	 */
	private final static List<String> sCharacteristicUUIDsVMINFO = Arrays.asList (
            CCVMBLEP2PClientCharacteristicCapability,CCVMBLEP2PClientCharacteristicInfo
		);
    
    private final static List<String> sCharacteristicUUIDsOPVM = Arrays.asList(
           CCVMBLEP2PClientCharacteristicSelectionStatus, CCVMBLEP2PClientCharacteristicSendCommandVM, CCVMBLEP2PClientCharacteristicResponseVM
        );
    
    private final static List<String> sCharacteristicUUIDsOPBT = Arrays.asList(
            CCVMBLEP2PClientCharacteristicRequestDisconnect, CCVMBLEP2PClientCharacteristicSendCommandBT, CCVMBLEP2PClientCharacteristicResponseBT
        );

    /**
     * The card list starts with the VCard names, which hold the RequestCardEmulation and
     * ResponseCardEmulation values.
     */
    private final static List<String> sCharacteristicUUIDsCARD = Arrays.asList(
            CCVMBLEP2PClientCharacteristicVCard_U, CCVMBLEP2PClientCharacteristicVCard_D, CCVMBLEP2PClientCharacteristicServerResponseCardEmulation, 
            CCVMBLEP2PClientCharacteristicSendCommandCard, CCVMBLEP2PClientCharacteristicResponseCard
        );
    
    private final static List<String> sCharacteristicUUIDsDEVICEINFO = Arrays.asList(
            CCVMBLEP2PClientCharacteristicDeviceInfo
        );
 
    /**
     * Same order as the newCA list built in characteristicUUIDsForServiceUUID, so the string and
     * UUID lookups agree element by element.
     */
    private final static List<String> sCharacteristicUUIDsVMINFONewCA = Arrays.asList(
            CCVMBLEP2PClientCharacteristicUIO_D_COM, CCVMBLEP2PClientCharacteristicUIO_U_RSLT, CCVMBLEP2PClientCharacteristicUIO_U_COM, 
            CCVMBLEP2PClientCharacteristicUIO_D_RSLT,
            CCVMBLEP2PClientCharacteristicPIO_D, CCVMBLEP2PClientCharacteristicPIO_U,
            CCVMBLEP2PClientCharacteristicVCard_D, CCVMBLEP2PClientCharacteristicVCard_U
        );

    public CCVMBLEP2PClientUtil() {
    }

    /**
     * Maps a caller's service index to a send-command service code. With newCA the index is
     * ignored and the result is always SendCommandNewCA (4). Otherwise index 0 gives VM (1) and
     * index 1 gives BT (2). Any other index, including 2, leaves 0, which no send-command constant
     * uses and which requestOfInternalSendCommandService turns into RequestNone.
     */
    public static int sendCommandService(int service, boolean newCA) {
		
		int sendCmd = 0;
		
		if( newCA ) {
			sendCmd = CCVMBLEP2PClientUtil.CCVMBLEP2PClientSendCommandNewCA;
		}
		else {
			switch (service) {
			case 0:
				sendCmd = CCVMBLEP2PClientUtil.CCVMBLEP2PClientSendCommandServiceVM;
				break;
			case 1:
				sendCmd = CCVMBLEP2PClientUtil.CCVMBLEP2PClientSendCommandServiceBT;
				break;
			}
		}
		
		return sendCmd;
		
	} // public static int sendCommandService(int service, boolean newCA)
	
    
	public static String characteristicName(UUID uuid, boolean containServiceName) {
		
		return "";
		
	} // public static String characteristicName(UUID uuid, boolean containServiceName)
	
	
	/**
	 * Returns the characteristic that a request code is sent to or read from. For the newCA codes
	 * it picks the _D member of each pair, e.g. NewCA_UIOBtToSdk (10) gives UIO_D_RSLT.
	 * RequestNone and unknown codes return null, so callers check before building a GATT
	 * operation.
	 */
	public static UUID characteristicUUIDOfCmd( int cmd ) {
        
        UUID charUUID = null;

        switch (cmd) {
        case CCVMBLEP2PClientRequestCapability:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicCapability);
            break;
        case CCVMBLEP2PClientRequestInfo:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicInfo);
            break;
        case CCVMBLEP2PClientRequestCommandVM:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandVM);
            break;
        case CCVMBLEP2PClientRequestCommandBT:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandBT);
            break;
        case CCVMBLEP2PClientRequestCommandCard:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandCard);
            break;
        case CCVMBLEP2PClientRequestResponseCardEmulation:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicResponseCardEmulation);
            break;
        case CCVMBLEP2PClientRequestSelectionStatus:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicSelectionStatus);
            break;
        case CCVMBLEP2PClientRequestDeviceInfo:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicDeviceInfo);
            break;
        case CCVMBLEP2PClientRequestNewCA_UIOSdkToBt:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicUIO_D_COM);
            break;
        case CCVMBLEP2PClientRequestNewCA_UIOBtToSdk:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicUIO_D_RSLT);
            break;
        case CCVMBLEP2PClientRequestNewCA_PIO:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicPIO_D);
            break;
        case CCVMBLEP2PClientRequestNewCA_VCARD:
        	charUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicVCard_D);
            break;
        default:
            break;
        }

        return charUUID;
    } // public static UUID characteristicUUIDOfCmd( int cmd )
	
	/**
	 * Builds a new mutable list of the characteristic UUIDs expected under a service. A null or
	 * unknown service returns null, so null means unsupported rather than empty. The newCA flag
	 * matters only for the first service and is ignored for the other four. Example: the first
	 * service yields eight UUIDs with newCA true and two (Capability, Info) with newCA false.
	 */
	public static List<UUID> characteristicUUIDsForServiceUUID( UUID serviceUUID, boolean newCA ) {
        
        if( serviceUUID == null ) {
            return null;
        }
        
        List<UUID> charUUIDs = new ArrayList<UUID>();
        
        // For UUIDs, compareTo returning 0 is the same test as equals, comparing both 64-bit
        // halves.
        if( serviceUUID.compareTo( UUID.fromString( "0A37B48B-BC03-42F6-972F-34A3259DA6EF" )) == 0 ) {

        	if( newCA ){
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicUIO_D_COM ));
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicUIO_U_RSLT ));
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicUIO_U_COM ));
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicUIO_D_RSLT ));
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicPIO_D ));
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicPIO_U ));
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicVCard_D ));
        		charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicVCard_U ));
        	}
        	else {
            	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicCapability ));
            	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicInfo ));
        	}

        } else if( serviceUUID.compareTo( UUID.fromString( "688F48CA-8F67-41A6-B05F-9B99F3442FF4" )) == 0 ) {
            
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicSelectionStatus ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandVM ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicResponseVM ));

        } else if( serviceUUID.compareTo( UUID.fromString( "D891B009-BE19-4B54-9D64-384C875C4AA1" )) == 0 ) {

        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicRequestDisconnect ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandBT ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicResponseBT ));

        } else if( serviceUUID.compareTo( UUID.fromString( "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED" )) == 0 ) {

        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicVCard_U ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicVCard_D ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicServerResponseCardEmulation ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandCard ));
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicResponseCard ));

        } else if( serviceUUID.compareTo( UUID.fromString( "BCD01923-4EDA-4E69-A1F4-5755E19E1A73" )) == 0 ) {
        	
        	charUUIDs.add( UUID.fromString( CCVMBLEP2PClientCharacteristicDeviceInfo ));
            
        } else {
            // Discards the empty list so that an unknown service is reported as null, matching the
            // null-service case.
            charUUIDs = null;
        }
		
		return charUUIDs;
	} // public static List<UUID> characteristicUUIDsForServiceUUID( UUID serviceUUID, boolean newCA )
	
	/**
	 * String counterpart of characteristicUUIDsForServiceUUID; it returns the shared static lists
	 * rather than new ones. Null or unknown input returns null.
	 */
	public static List<String> characteristicUUIDsForServiceUUIDString(String serviceUUID, boolean newCA) {
		
		List<String> charUUIDs;
		
        if( serviceUUID == null ) {
            return null;
        }
        
        // compareToIgnoreCase lets a lower-case string, such as one produced by UUID.toString,
        // match the upper-case literals.
        if( serviceUUID.compareToIgnoreCase( "0A37B48B-BC03-42F6-972F-34A3259DA6EF" ) == 0 ) {

        	if( newCA ){
				charUUIDs = CCVMBLEP2PClientUtil.sCharacteristicUUIDsVMINFONewCA;
			}
			else {
				charUUIDs = CCVMBLEP2PClientUtil.sCharacteristicUUIDsVMINFO;
			}
        } else if( serviceUUID.compareToIgnoreCase( "688F48CA-8F67-41A6-B05F-9B99F3442FF4" )==0 ) {
			charUUIDs = CCVMBLEP2PClientUtil.sCharacteristicUUIDsOPVM;
        } else if( serviceUUID.compareToIgnoreCase( "D891B009-BE19-4B54-9D64-384C875C4AA1" )==0 ) {
			charUUIDs = CCVMBLEP2PClientUtil.sCharacteristicUUIDsOPBT;
        } else if( serviceUUID.compareToIgnoreCase( "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED" )==0 ) {
			charUUIDs = CCVMBLEP2PClientUtil.sCharacteristicUUIDsCARD;
        } else if( serviceUUID.compareToIgnoreCase( "BCD01923-4EDA-4E69-A1F4-5755E19E1A73" )==0 ) {
			charUUIDs = CCVMBLEP2PClientUtil.sCharacteristicUUIDsDEVICEINFO;
        } else {
			charUUIDs = null;
		}
        
		return charUUIDs;
		
	} // public static List<String> characteristicUUIDsForServiceUUIDString(String serviceUUID, boolean newCA)

	/**
	 * Classifies an incoming notification by service and characteristic into a notify code,
	 * returning NotifyNone (1) when nothing matches. Precondition: both UUIDs are non-null, since
	 * compareTo is called on them directly.
	 */
	public static int notifyOfCharacteristicUUID(UUID serviceUuid, UUID uuid, boolean newCA) {

        int notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyNone;
        
    	// Under the first service only newCA characteristics are recognised; with newCA false this
    	// service always produces NotifyNone.
    	if( serviceUuid.compareTo(UUID.fromString("0A37B48B-BC03-42F6-972F-34A3259DA6EF"))==0 ) {
        	if( newCA ) {
		    	// UIO_U_RSLT shares its value with Info, so this characteristic is classified only
		    	// when newCA is true.
		    	if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicUIO_U_RSLT))==0) {
		    		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyNewCA_UIOSdkToBt;
		    	}
		    	else if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicUIO_U_COM))==0) {
		    		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyNewCA_UIOBtToSdk;
		    	}
		    	else if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicPIO_U))==0) {
		    		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyNewCA_PIO;
		    	}
		    	else if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicVCard_U))==0) {
		    		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyNewCA_VCARD;
		    	}     		
        	}
    	}
        else if( serviceUuid.compareTo(UUID.fromString("688F48CA-8F67-41A6-B05F-9B99F3442FF4"))==0 ) {
        	if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicSelectionStatus))==0) {
        		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifySelectionStatus;
        	}
        	else if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicResponseVM))==0) {
        		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyResponseVM;
        	}
        }
        else if( serviceUuid.compareTo(UUID.fromString("D891B009-BE19-4B54-9D64-384C875C4AA1"))==0 ) {
        	if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicRequestDisconnect))==0) {
        		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyRequestDisconnect;
        	}
        	else if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicResponseBT))==0) {
        		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyResponseBT;
        	}
        }
        else if( serviceUuid.compareTo(UUID.fromString("5B74EAB6-F06B-4D84-B85F-E90AF679E6ED"))==0 ) {
        	// RequestCardEmulation has the same value as VCard_U, so here it counts as card
        	// emulation, while under the first service with newCA the same UUID yields
        	// NotifyNewCA_VCARD.
        	if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicRequestCardEmulation))==0) {
        		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyRequestCardEmulation;
        	}
        	else if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicServerResponseCardEmulation))==0) {
        		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyServerResponseCardEmulation;
        	}
        	else if (uuid.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicResponseCard))==0) {
        		notify = CCVMBLEP2PClientUtil.CCVMBLEP2PClientNotifyResponseCard;
        	}
        }
        return notify;
        
    } // public static int notifyOfCharacteristicUUID(UUID serviceUuid, UUID uuid, boolean newCA)
	
    /**
     * Maps a read of a characteristic to a request code; null input or no match gives RequestNone
     * (0). The argument order is characteristic then service, the reverse of
     * notifyOfCharacteristicUUID. Example: Info under the first service gives RequestInfo (2) with
     * newCA false but NewCA_UIOSdkToBt (9) with newCA true, because Info and UIO_U_RSLT share one
     * UUID.
     */
    public static int readRequestOfCharacteristicUUID(UUID characteristicUUID, UUID serviceUUID, boolean newCA) {
        
        int readRequest = CCVMBLEP2PClientRequestNone;

        if( characteristicUUID == null || serviceUUID == null ) {
            return readRequest;
        }

        // Only the first, VM and device-info services have readable entries here; reads under the
        // BT or card service fall through and return 0.
        if( serviceUUID.compareTo( UUID.fromString( "0A37B48B-BC03-42F6-972F-34A3259DA6EF" )) == 0 ) {
        
        	if( newCA ) {
		    	if( characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientCharacteristicUIO_U_RSLT ))==0) {
		            readRequest = CCVMBLEP2PClientRequestNewCA_UIOSdkToBt;
		    	}
		    	else if (characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientCharacteristicUIO_U_COM))==0) {
		    		readRequest = CCVMBLEP2PClientRequestNewCA_UIOBtToSdk;
		    	}
		    	else if (characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientCharacteristicPIO_U))==0) {
		    		readRequest = CCVMBLEP2PClientRequestNewCA_PIO;
		    	}
		    	else if (characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientCharacteristicVCard_U))==0) {
	        		readRequest = CCVMBLEP2PClientRequestNewCA_VCARD;
		    	}
        	} 
        	else {
                if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientCharacteristicCapability )) == 0 ) {
                    readRequest = CCVMBLEP2PClientRequestCapability;
                } else if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientCharacteristicInfo )) == 0 ) {
                    readRequest = CCVMBLEP2PClientRequestInfo;
                }     		
        	}

            
        } else if( serviceUUID.compareTo( UUID.fromString( "688F48CA-8F67-41A6-B05F-9B99F3442FF4" )) == 0 ) {
            
            if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientCharacteristicSelectionStatus )) == 0 ) {
                readRequest = CCVMBLEP2PClientRequestSelectionStatus;
            }

        } else if( serviceUUID.compareTo( UUID.fromString( "BCD01923-4EDA-4E69-A1F4-5755E19E1A73" )) == 0 ) {
            
            if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientCharacteristicDeviceInfo )) == 0 ) {
                readRequest = CCVMBLEP2PClientRequestDeviceInfo;
            }
        }
        return readRequest;
        
    } // public static int readRequestOfCharacteristicUUID(UUID characteristicUUID, UUID serviceUUID, boolean newCA) 
    
    /**
     * Chooses the characteristic for a raw command value. With newCA, 0x82 through 0x87 go to
     * UIO_D_RSLT and every other value goes to UIO_D_COM, so the result is never null.
     */
    public static UUID requestCharacteristicUUIDOfRawCmd(int rawCmd, boolean newCA) {
    	
    	UUID characteristicUUID = null;
    	
    	if (newCA) {
    		switch (rawCmd) {
    		case 0x82:
    		case 0x83:
    		case 0x84:
    		case 0x85:
    		case 0x86:
    		case 0x87:
    			characteristicUUID = UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicUIO_D_RSLT);
    			break;
    		default:
    			characteristicUUID = UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicUIO_D_COM);
    			break;
    		}
    	}
    	else {
    	
	    	// Without newCA, 1, 2, 6 and 7 give PIO_U (the SendCommandBT value), 3, 4, 5, 9, 10
	    	// and 11 give UIO_U_COM (the SendCommandVM value), and 8 gives SendCommandCard.
	    	// Anything else, including 0, leaves null.
	    	switch( rawCmd ) {
	
	            case 1:
	            case 2:
	            case 6:
	            case 7:
	            	characteristicUUID = UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicPIO_U);
	    			break;	
	            case 3:
	            case 4:
	            case 5:
	            case 9:
                case 10:
                case 11:
	            	characteristicUUID = UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicUIO_U_COM);
	    			break;	
	            case 8:
	            	characteristicUUID = UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicSendCommandCard);
	    			break;
	            default:
	    			break;
	    	}
    	}

    	return characteristicUUID;
    	
	} // public static UUID requestCharacteristicUUIDOfRawCmd(int rawCmd, boolean newCA)

	/**
	 * Returns the send-command characteristic of a service, used to pair a response with the
	 * service it came from. Only the VM, BT and card services have one; null, the first service
	 * and the device-info service give null, as the annotation states.
	 */
	@Nullable
	public static UUID requestCharacteristicUUIDOfResponse(UUID serviceUUID) {

		if ( serviceUUID == null ) { return null; }
		UUID characteristicUUID = null;
		
		if ( serviceUUID.compareTo(UUID.fromString( "688F48CA-8F67-41A6-B05F-9B99F3442FF4" )) == 0 ) {
			characteristicUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandVM);
		} else if ( serviceUUID.compareTo(UUID.fromString( "D891B009-BE19-4B54-9D64-384C875C4AA1" )) == 0 ) {
			characteristicUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandBT);
		} else if ( serviceUUID.compareTo(UUID.fromString( "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED" )) == 0 ) {
			characteristicUUID = UUID.fromString( CCVMBLEP2PClientCharacteristicSendCommandCard);
		} else {
			characteristicUUID = null;
		}
			
		return characteristicUUID;
	} // public static UUID requestCharacteristicUUIDOfResponse(UUID serviceUUID)
	
	/**
	 * Turns a send-command service code into the request code used to write it. Example:
	 * SendCommandServiceBT (2) gives RequestCommandBT (4), whose characteristic from
	 * characteristicUUIDOfCmd is SendCommandBT, and SendCommandNewCA (4) gives NewCA_UIOSdkToBt
	 * (9). Any other value, including the 0 that sendCommandService returns for an unknown index,
	 * gives RequestNone.
	 */
	public static int requestOfInternalSendCommandService(int waitDataService) {
	    
	    int request = CCVMBLEP2PClientRequestNone;
	    
	    switch( waitDataService ) {
        case CCVMBLEP2PClientSendCommandServiceVM:
            request = CCVMBLEP2PClientRequestCommandVM;
            break;
            
        case CCVMBLEP2PClientSendCommandServiceBT:
            request = CCVMBLEP2PClientRequestCommandBT;
            break;
            
        case CCVMBLEP2PClientSendCommandServiceCard:
            request = CCVMBLEP2PClientRequestCommandCard;
            break;

       case CCVMBLEP2PClientSendCommandNewCA:
       	request = CCVMBLEP2PClientRequestNewCA_UIOSdkToBt;
            break;
            
        default:
            break;
        }

        return request;
    } // public static int requestOfInternalSendCommandService(int waitDataService) 

	/**
	 * Finds the service that owns a request code. With newCA every code, RequestNone included,
	 * maps to the first service, so the result is never null. Without newCA, RequestNone and
	 * unknown codes give null, and the newCA codes 9 to 12 still map to the first service.
	 */
	public static UUID serviceUUIDOfCmd(int cmd, boolean newCA) {
		
        UUID serviceUUID = null;

        if( newCA ) {
        	serviceUUID = UUID.fromString( "0A37B48B-BC03-42F6-972F-34A3259DA6EF" );
        }
        else {
	        switch (cmd) {
	        case CCVMBLEP2PClientRequestCapability:
	        case CCVMBLEP2PClientRequestInfo:
	        	serviceUUID = UUID.fromString( "0A37B48B-BC03-42F6-972F-34A3259DA6EF" );
	            break;
	        case CCVMBLEP2PClientRequestCommandVM:
	        case CCVMBLEP2PClientRequestSelectionStatus:
	        	serviceUUID = UUID.fromString( "688F48CA-8F67-41A6-B05F-9B99F3442FF4" );
	            break;
	        case CCVMBLEP2PClientRequestCommandBT:
	        	serviceUUID = UUID.fromString( "D891B009-BE19-4B54-9D64-384C875C4AA1" );
	            break;
	        case CCVMBLEP2PClientRequestCommandCard:
	        case CCVMBLEP2PClientRequestResponseCardEmulation:
	        	serviceUUID = UUID.fromString( "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED" );
	            break;
	        case CCVMBLEP2PClientRequestDeviceInfo:
	        	serviceUUID = UUID.fromString( "BCD01923-4EDA-4E69-A1F4-5755E19E1A73" );
	            break;
	        case CCVMBLEP2PClientRequestNewCA_UIOSdkToBt:
	        case CCVMBLEP2PClientRequestNewCA_UIOBtToSdk:
	        case CCVMBLEP2PClientRequestNewCA_PIO:
	        case CCVMBLEP2PClientRequestNewCA_VCARD:
	        	serviceUUID = UUID.fromString( "0A37B48B-BC03-42F6-972F-34A3259DA6EF" );
	            break;
            default:
                break;
	        }
        }
        
        return serviceUUID;
    } // public static UUID serviceUUIDOfCmd(int cmd, boolean newCA)

	
	/**
	 * Returns the shared static list itself, one service for newCA and five otherwise, so callers
	 * must not modify it.
	 */
	public static List<String> serviceUUIDStringsWithNewCA(boolean newCA) {
		
		List<String> serviceUUIDs;
		
        if( newCA ) {
            serviceUUIDs = sServiceUUIDNewCA;
        } else {
            serviceUUIDs = sServiceUUID;
        }
        
		return serviceUUIDs;
		
	} // public static List<String> serviceUUIDStringsWithNewCA(boolean newCA)

	
	/**
	 * Builds a fresh list on each call in the same order as sServiceUUID; the first service is
	 * always present, and the other four are added only in legacy mode.
	 */
	public static List<UUID> serviceUUIDsWithNewCA(boolean newCA) {
        
        List<UUID> serviceUUIDs = new ArrayList<UUID>();
        
        serviceUUIDs.add( UUID.fromString( "0A37B48B-BC03-42F6-972F-34A3259DA6EF" ));
        
        if( !newCA ) {
            serviceUUIDs.add( UUID.fromString( "688F48CA-8F67-41A6-B05F-9B99F3442FF4" ));
            serviceUUIDs.add( UUID.fromString( "D891B009-BE19-4B54-9D64-384C875C4AA1" ));
            serviceUUIDs.add( UUID.fromString( "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED" ));
            serviceUUIDs.add( UUID.fromString( "BCD01923-4EDA-4E69-A1F4-5755E19E1A73" ));
        }
        
        return serviceUUIDs;
        
    } // public static List<UUID> serviceUUIDsWithNewCA(boolean newCA)

	/**
	 * Returns 0 for RequestNone and for any code outside 0 to 12, since type starts at 0 and the
	 * default case leaves it unchanged. Example: RequestDeviceInfo (8) gives 3 and
	 * RequestNewCA_PIO (11) gives 2; every newCA code falls in the 2 group.
	 */
	public static int waitProcessInfoTypeFromRequest(int request) {
		
		int type = 0;
		
		switch (request) {
			case CCVMBLEP2PClientRequestNone:
				type = 0;
				break;
			// write, read 兼用のもの
			case CCVMBLEP2PClientRequestCapability:
			case CCVMBLEP2PClientRequestInfo:
			case CCVMBLEP2PClientRequestDeviceInfo:
			case CCVMBLEP2PClientRequestSelectionStatus:
			    type = 3;
				break;
		    // write のみのもの
			case CCVMBLEP2PClientRequestCommandVM:
			case CCVMBLEP2PClientRequestCommandBT:
			case CCVMBLEP2PClientRequestCommandCard:
			case CCVMBLEP2PClientRequestResponseCardEmulation:
			case CCVMBLEP2PClientRequestNewCA_UIOSdkToBt:
			case CCVMBLEP2PClientRequestNewCA_UIOBtToSdk:
			case CCVMBLEP2PClientRequestNewCA_PIO:
			case CCVMBLEP2PClientRequestNewCA_VCARD:
			    type = 2;
		        break;
			default:
				break;
		} // switch

		return type;

	} // public static int waitProcessInfoTypeFromRequest(int request)

	/**
	 * Maps a write to a characteristic into a request code; null input or no match gives
	 * RequestNone (0). Without newCA only the VM, BT and card services are checked, so writes
	 * under the first or device-info service return 0. Example: SendCommandBT under the BT service
	 * gives RequestCommandBT (4).
	 */
	public static int writeRequestOfCharacteristicUUID(UUID characteristicUUID, UUID serviceUUID, boolean newCA) {
        
        int writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestNone;

        if( characteristicUUID == null || serviceUUID == null ) {
            return writeRequest;
        }
        
        
        // Unlike readRequestOfCharacteristicUUID, the flag is tested before the service, so with
        // newCA a write under any service other than the first returns RequestNone, and only the
        // four _D characteristics are recognised.
        if( newCA ) {
        	if( serviceUUID.compareTo(UUID.fromString("0A37B48B-BC03-42F6-972F-34A3259DA6EF"))==0 ) {
		    	if (characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicUIO_D_COM))==0) {
		    		writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestNewCA_UIOSdkToBt;
		    	}
		    	else if (characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicUIO_D_RSLT))==0) {
		    		writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestNewCA_UIOBtToSdk;
		    	}
		    	else if (characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicPIO_D))==0) {
		    		writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestNewCA_PIO;
		    	}
		    	else if (characteristicUUID.compareTo(UUID.fromString(CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicVCard_D))==0) {
	        		writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestNewCA_VCARD;
		    	}
        	} 
        }
        else {
            if( serviceUUID.compareTo( UUID.fromString( "688F48CA-8F67-41A6-B05F-9B99F3442FF4" )) == 0 ) {
            
                if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicSendCommandVM )) == 0 ) {
                    writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestCommandVM;
                }
    
            } else if( serviceUUID.compareTo( UUID.fromString( "D891B009-BE19-4B54-9D64-384C875C4AA1" )) == 0 ) {
                
                if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicSendCommandBT )) == 0 ) {
                    writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestCommandBT;
                }
    
            } else if( serviceUUID.compareTo( UUID.fromString( "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED" )) == 0 ) {
                
                if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicSendCommandCard )) == 0 ) {
                    writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestCommandCard;
                } else if( characteristicUUID.compareTo( UUID.fromString( CCVMBLEP2PClientUtil.CCVMBLEP2PClientCharacteristicResponseCardEmulation )) == 0 ) {
                    writeRequest = CCVMBLEP2PClientUtil.CCVMBLEP2PClientRequestResponseCardEmulation;
                }
            }
        }

        return writeRequest;
        
    } // public static int writeRequestOfCharacteristicUUID(UUID characteristicUUID, UUID serviceUUID, boolean newCA) 

}
