// Stand-in for the SDK's card server (server D of the project's notes), not part of the app: an
// HTTPS server on 127.0.0.1 that keeps its own cards. The backend stand-in reaches it through
// Backend.cardServer (set where both run) to put the tickets it issues on the user's card.
// Requests are POSTs whose body is Base64 of [u16 command][6-byte card id][u16 length][payload]; replies are Base64 of
// [u8 result][u8 command][6-byte card id][u16 option length][option], result 0x01 meaning done.
// <ul>
// <li>1 auth (SDK code and token, 4 bytes each): a new session id in the X-SessionID header.</li>
// <li>2 create card (32-byte hardware number): the card of that number, made if needed.</li>
// <li>3 publish one-time hardware number: a new 32-byte number for the card of that hardware
// number; the machine names the card by it.</li>
// <li>16 with 0x3A session control (system, service) and 0x3B card access (block, data): the
// card's blocks of the service in session; service 4 holds digital tickets (block 1 the count,
// blocks 2.. one ticket each in three frames).</li>
// </ul>
// Requests with header X-Header BT are the card emulation that the app passes through from a
// vending machine; their body is the machine's own request: [u8 op][32-byte one-time hardware
// number][payload], op 1 a purchase (BCD6 product code, u16 price), op 2 a ticket use (BCD2 block,
// BCD14 serial). The reply is [u8 status, 0 done][u16 count]: purchases on the card, or tickets left.
package stubs.cardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.backend.LocalTls;

public final class CardServerStandIn implements AutoCloseable {

    /** Status of a card emulation reply. */
    public static final int BT_DONE = 0x00;
    public static final int BT_UNKNOWN_CARD = 0x10;
    public static final int BT_TICKET_REFUSED = 0x12;

    private static final int SYSTEM_VENDING = 1;
    private static final int SERVICE_TICKET = 4;

    /** A digital ticket on a card. */
    public static final class Ticket {
        final long serial;
        final long ccjcProductCode;
        final int temperature;
        final int price;
        /** A pass's ticket has its promotion number (1 and up); other tickets 0. */
        long promotionNo;
        boolean used;

        Ticket(long serial, long ccjcProductCode, int temperature, int price) {
            this.serial = serial;
            this.ccjcProductCode = ccjcProductCode;
            this.temperature = temperature;
            this.price = price;
        }
    }

    private static final class Card {
        final byte[] cardId;
        byte[] oneTimeHardwareNo;
        int service;
        int purchases;
        final List<Ticket> tickets = new ArrayList<>();

        Card(byte[] cardId) {
            this.cardId = cardId;
        }
    }

    private final HttpsServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Card> mCards = new HashMap<>();
    private final Set<String> mSessions = new HashSet<>();
    private final List<Integer> mCommands = new ArrayList<>();

    private CardServerStandIn() throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static CardServerStandIn start() throws Exception {
        return new CardServerStandIn();
    }

    public URL url() throws IOException {
        return new URL("https://127.0.0.1:" + mServer.getAddress().getPort() + "/opcard");
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    /** Commands received (1, 2, 3, 0x3A, 0x3B, or 0x100 + op for card emulation), in order. */
    public synchronized List<Integer> commands() {
        return new ArrayList<>(mCommands);
    }

    /** Purchases recorded on the card of this hardware number. */
    public synchronized int purchases(byte[] hardwareNo) {
        Card card = mCards.get(key(hardwareNo));
        return card == null ? 0 : card.purchases;
    }

    /** Gives the card of this hardware number a ticket, as the app's backend does on a campaign. */
    public synchronized void addTicket(byte[] hardwareNo, long serial, long ccjcProductCode, int temperature, int price) {
        cardOf(hardwareNo).tickets.add(new Ticket(serial, ccjcProductCode, temperature, price));
    }

    /** Gives the card a pass's ticket (promotion number promotionNo), exchanged at a machine for a drink. */
    public synchronized void addPassTicket(byte[] hardwareNo, long serial, long promotionNo, long ccjcProductCode, int price) {
        Ticket ticket = new Ticket(serial, ccjcProductCode, 0, price);
        ticket.promotionNo = promotionNo;
        cardOf(hardwareNo).tickets.add(ticket);
    }

    /** Takes a ticket off the card of this hardware number (given to another user). */
    public synchronized void removeTicket(byte[] hardwareNo, long serial) {
        cardOf(hardwareNo).tickets.removeIf(ticket -> ticket.serial == serial);
    }

    public synchronized boolean isTicketUsed(byte[] hardwareNo, long serial) {
        for (Ticket ticket : cardOf(hardwareNo).tickets) {
            if (ticket.serial == serial) {
                return ticket.used;
            }
        }
        return false;
    }

    private static String key(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private Card cardOf(byte[] hardwareNo) {
        return mCards.computeIfAbsent(key(hardwareNo), k -> {
            byte[] id = new byte[6];
            mRandom.nextBytes(id);
            id[0] = 0x01;
            return new Card(id);
        });
    }

    private Card cardById(byte[] cardId) {
        for (Card card : mCards.values()) {
            if (Arrays.equals(card.cardId, cardId)) {
                return card;
            }
        }
        return null;
    }

    private Card cardByOneTimeNo(byte[] oneTimeNo) {
        for (Card card : mCards.values()) {
            if (card.oneTimeHardwareNo != null && Arrays.equals(card.oneTimeHardwareNo, oneTimeNo)) {
                return card;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] request;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
            request = Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            reply(exchange, 400, null);
            return;
        }
        String session = exchange.getRequestHeaders().getFirst("X-SessionID");
        byte[] answer;
        synchronized (this) {
            if ("BT".equals(exchange.getRequestHeaders().getFirst("X-Header"))) {
                if (session == null || session.isEmpty()) {
                    session = UUID.randomUUID().toString();
                }
                exchange.getResponseHeaders().add("X-SessionID", session);
                answer = cardEmulation(request);
            } else if (request.length < 10) {
                answer = null;
            } else {
                ByteBuffer in = ByteBuffer.wrap(request);
                int command = in.getShort() & 0xFFFF;
                byte[] cardId = new byte[6];
                in.get(cardId);
                byte[] payload = new byte[in.getShort() & 0xFFFF];
                in.get(payload);
                if (command == 1) {
                    mCommands.add(1);
                    if (payload.length != 8) {
                        answer = frame(0x11, 1, cardId, new byte[] {0});
                    } else {
                        session = UUID.randomUUID().toString();
                        mSessions.add(session);
                        exchange.getResponseHeaders().add("X-SessionID", session);
                        answer = frame(0x01, 1, cardId, new byte[] {0});
                    }
                } else if (!mSessions.contains(session)) {
                    reply(exchange, 403, null);
                    return;
                } else {
                    answer = sdkCommand(command, cardId, payload);
                }
            }
        }
        reply(exchange, answer == null ? 400 : 200, answer);
    }

    private byte[] sdkCommand(int command, byte[] cardId, byte[] payload) {
        mCommands.add(command == 16 && payload.length > 0 ? payload[0] & 0xFF : command);
        switch (command) {
            case 2:
                if (payload.length != 32) {
                    return frame(0x11, command, cardId, new byte[0]);
                }
                Card created = cardOf(payload);
                return frame(0x01, command, created.cardId, created.cardId);
            case 3: {
                if (payload.length != 32) {
                    return frame(0x11, command, cardId, new byte[0]);
                }
                Card card = cardOf(payload);
                card.oneTimeHardwareNo = new byte[32];
                mRandom.nextBytes(card.oneTimeHardwareNo);
                return frame(0x01, command, card.cardId, card.oneTimeHardwareNo);
            }
            case 16: {
                Card card = cardById(cardId);
                if (card == null || payload.length == 0) {
                    return frame(0x11, command, cardId, new byte[] {0, 0});
                }
                if (payload[0] == 0x3A && payload.length == 4) {
                    card.service = bcd(payload[2]) * 100 + bcd(payload[3]);
                    return frame(0x01, command, cardId, new byte[] {(byte) 0xBA, 0x00});
                }
                if (payload[0] == 0x3B && payload.length == 8) {
                    return frame(0x01, command, cardId, cardAccess(card, payload[2], bcd(payload[5]), bcd(payload[6])));
                }
                return frame(0x11, command, cardId, new byte[] {0, 0});
            }
            default:
                return frame(0x11, command, cardId, new byte[0]);
        }
    }

    /** Blocks of the service in session: block 0 asks for all, data 0 for every frame of a block. */
    private byte[] cardAccess(Card card, byte sequence, int block, int data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xBB);
        out.write(0x00);
        out.write(sequence);
        out.write(0x03);
        out.write(0x00);
        List<Ticket> tickets = new ArrayList<>();
        if (card.service == SYSTEM_VENDING * 100 + SERVICE_TICKET) {
            for (Ticket ticket : card.tickets) {
                if (!ticket.used) {
                    tickets.add(ticket);
                }
            }
        }
        if (block <= 1) {
            entry(out, 1, 1, new byte[] {toBcd(tickets.size() + 1)});
        }
        for (int i = 0; i < tickets.size(); i++) {
            int blockNo = i + 2;
            if (block != 0 && block != blockNo) {
                continue;
            }
            Ticket ticket = tickets.get(i);
            ByteBuffer head = ByteBuffer.allocate(18);
            head.put(toBcd(1)).putShort((short) 1).put(bcdBytes(ticket.serial, 7)).putShort((short) ticket.price)
                    .putShort((short) 0).putShort((short) 0).put(toBcd(1)).put((byte) 0);
            ByteBuffer product = ByteBuffer.allocate(17);
            product.put((byte) 1).put((byte) (ticket.promotionNo >> 16)).put((byte) (ticket.promotionNo >> 8))
                    .put((byte) ticket.promotionNo).put(new byte[3]).put((byte) 0).put((byte) 0)
                    .put(bcdBytes(ticket.ccjcProductCode, 7)).put((byte) ticket.temperature);
            byte[][] frames = {head.array(), product.array(), {1}};
            for (int frame = 1; frame <= 3; frame++) {
                if (data == 0 || data == frame) {
                    entry(out, blockNo, frame, frames[frame - 1]);
                }
            }
        }
        return out.toByteArray();
    }

    private byte[] cardEmulation(byte[] request) {
        if (request.length < 33) {
            return new byte[] {(byte) BT_UNKNOWN_CARD, 0, 0};
        }
        int op = request[0] & 0xFF;
        mCommands.add(0x100 + op);
        Card card = cardByOneTimeNo(Arrays.copyOfRange(request, 1, 33));
        if (card == null) {
            return new byte[] {(byte) BT_UNKNOWN_CARD, 0, 0};
        }
        if (op == 1) {
            card.purchases++;
            return new byte[] {BT_DONE, (byte) (card.purchases >> 8), (byte) card.purchases};
        }
        if (op == 2 && request.length == 33 + 8) {
            long serial = bcdValue(Arrays.copyOfRange(request, 34, 41));
            int left = 0;
            boolean done = false;
            for (Ticket ticket : card.tickets) {
                if (!done && !ticket.used && ticket.serial == serial) {
                    ticket.used = true;
                    done = true;
                } else if (!ticket.used) {
                    left++;
                }
            }
            return new byte[] {(byte) (done ? BT_DONE : BT_TICKET_REFUSED), (byte) (left >> 8), (byte) left};
        }
        return new byte[] {(byte) BT_TICKET_REFUSED, 0, 0};
    }

    private static void entry(ByteArrayOutputStream out, int block, int frame, byte[] data) {
        out.write(toBcd(block));
        out.write(toBcd(frame));
        out.write(toBcd(data.length));
        out.write(data, 0, data.length);
    }

    private static byte[] frame(int result, int command, byte[] cardId, byte[] option) {
        ByteBuffer out = ByteBuffer.allocate(10 + option.length);
        out.put((byte) result).put((byte) command).put(cardId).putShort((short) option.length).put(option);
        return out.array();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        byte[] text = body == null ? new byte[0] : Base64.getEncoder().encode(body);
        exchange.sendResponseHeaders(status, text.length == 0 ? -1 : text.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(text);
        }
    }

    static int bcd(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    static byte toBcd(int value) {
        return (byte) (((value / 10) % 10) << 4 | (value % 10));
    }

    /** Big-endian BCD of value in the given number of bytes. */
    static byte[] bcdBytes(long value, int bytes) {
        byte[] out = new byte[bytes];
        for (int i = bytes - 1; i >= 0; i--) {
            out[i] = toBcd((int) (value % 100));
            value /= 100;
        }
        return out;
    }

    static long bcdValue(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = value * 100 + bcd(b);
        }
        return value;
    }
}
