/*
 * Reads digital tickets from a card through reader emulation and caches them in one static list
 * shared by all callers. getDTickets hands back the cached list at once when it is non-empty.
 * Otherwise it asks the card for the ticket service, reads the ticket count from block 1, entry 1,
 * requires that count to equal the number of returned blocks, and builds one CCDTicket for each
 * other block in ascending block order. The outcome, possibly null, replaces the cache before the
 * listener runs, and clearDTickets makes the next call read the card again.
 */
package jp.co.galrevik.cocacoladigitalticket;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCByteArrayInputStream;
import jp.co.galrevik.cocacolasdk.CCCard;
import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.cocacolasdk.CCException;

public class CCCardDTicketReaderEmulationHelper {
    public interface OnGetDTicketsListener {
        void onGetDTickets(@Nullable List<CCDTicket> list, @Nullable CCError error);
    }

    private static final int DTicketBlockFirstIndex = 2;
    private static final int DTicketCountBlockNo = 1;
    private static final int DTicketCountDataLength = 1;
    private static final int DTicketCountDataNo = 1;
    private static final int DTicketDataFisrtIndex = 1;
    private static final int DTicketDataMax = 3;
    /**
     * Last read result. Every completed card read replaces it, including with null after a
     * failure, so a failed read also empties the cache.
     */
    private static List<CCDTicket> sDTickets;

    /**
     * Decodes the one count byte as two BCD digits, so a byte 0x12 would yield 12. Empty data or a
     * read failure yields 0 rather than an error.
     */
    private static int blockCountFromData(byte[] data) {
        if (data.length == 0) {
            return 0;
        }
        try (CCByteArrayInputStream stream = new CCByteArrayInputStream(data)) {
            return stream.readBigEndianBCDToUInt8(2);
        } catch (IOException e) {
            return 0;
        }
    }

    public static void clearDTickets() {
        sDTickets = null;
    }

    public static void getDTickets(CCCard card, final OnGetDTicketsListener listener) {
        // A null or empty cache both lead to a fresh card read, so a card that holds no tickets is
        // read again on every call.
        if (sDTickets != null && sDTickets.size() > 0) {
            if (listener != null) {
                listener.onGetDTickets(sDTickets, null);
            }
        } else {
            // The system and service ids come from CCDTicketDefine. The outcome arrives only
            // through this callback, so the listener is never called synchronously on this path.
            card.readerEmulation(CCDTicketDefine.COCACOLA_SYSTEMID, CCDTicketDefine.DTICKET_SERVICEID, 0L, 0L, new CCCard.OnReaderEmulationListener() {
                @Override
                public void onReaderEmulation(@Nullable Map<Integer, Map<Integer, byte[]>> map, @Nullable CCError error) {
                    int blockCount;
                    CCError responseError = error;
                    // Four cases set blockCount to 0: an error from the card, a null map (an
                    // invalid-response error), a missing block 1 (no error, so the listener gets
                    // null tickets and a null error), and count data that is not exactly one byte
                    // (an invalid-response error).
                    if (responseError == null) {
                        if (map != null) {
                            // block 1 holds the number of ticket blocks
                            Map<Integer, byte[]> countBlock = map.get(1);
                            if (countBlock != null) {
                                byte[] countData = countBlock.get(1);
                                if (countData == null || countData.length != 1) {
                                    blockCount = 0;
                                    responseError = CCErrorCocacolaDigitalTicketHelper.makeInvalidResponseError("");
                                } else {
                                    blockCount = CCCardDTicketReaderEmulationHelper.blockCountFromData(countData);
                                }
                            } else {
                                blockCount = 0;
                            }
                        } else {
                            blockCount = 0;
                            responseError = CCErrorCocacolaDigitalTicketHelper.makeInvalidResponseError("");
                        }
                    } else {
                        blockCount = 0;
                    }
                    List<CCDTicket> tickets = null;
                    // Tickets are built only with no error and a positive count. Otherwise tickets
                    // stays null.
                    if (responseError == null && blockCount > 0) {
                        List<Integer> blockNumbers = new ArrayList<>(map.keySet());
                        // The count includes block 1 itself. A count of 3 with blocks {1, 2, 3}
                        // gives two tickets, and the same count with blocks {1, 2} gives an
                        // invalid-response error.
                        if (blockCount == blockNumbers.size()) {
                            tickets = new ArrayList<>();
                            // Map key order is not guaranteed, so sorting makes the list follow
                            // block number order.
                            Collections.sort(blockNumbers);
                            for (Integer blockNo : blockNumbers) {
                                // Block 1 holds only the count and is not a ticket.
                                if (!blockNo.equals(1)) {
                                    CCDTicket ticket = null;
                                    try {
                                        Map<Integer, byte[]> ticketData = map.get(blockNo);
                                        if (ticketData != null) {
                                            ticket = new CCDTicket(ticketData, blockNo.intValue());
                                        }
                                    } catch (CCException e) {
                                        e.printStackTrace();
                                    }
                                    // A block that fails to parse, or has no data, still adds a
                                    // null entry, so the list keeps one slot per ticket block and
                                    // may contain nulls.
                                    tickets.add(ticket);
                                }
                            }
                        } else {
                            responseError = CCErrorCocacolaDigitalTicketHelper.makeInvalidResponseError("");
                        }
                    }
                    // The cache is written before the listener runs, so a listener that calls
                    // getDTickets again sees the new result.
                    CCCardDTicketReaderEmulationHelper.sDTickets = tickets;
                    OnGetDTicketsListener resultListener = listener;
                    if (resultListener != null) {
                        resultListener.onGetDTickets(tickets, responseError);
                    }
                }
            });
        }
    }
}
