/*
 * Stand-in for the card terminal behind the PCL service. It answers the messages Core sends
 * (the command byte is message[1]) with replies in the layouts that the project's parsers read
 * (TerminalInfo, PayReturnData, TransactionReturn, ReadResponse, TicketResponse), computed from
 * the requests: it keeps the terminal id that activation writes, its configuration state, a
 * STAN and an operation number that grow, the last operations, the totals of the accounting
 * session and the receipt of the last operation. Through the dynamic bridge it sends the status
 * text of a payment or reversal to the app's status server on 127.0.0.1.
 *
 * Every reply starts with a 5-byte header: 0x1a, the command byte, two status digits ("00" done,
 * "01" refused, "20" operation not done) and '0'; the fields of the parsers follow from offset 5.
 */
package com.alnolix.pclservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimulatedTerminal implements IPclService {
    public static final String TAG = "SimulatedTerminal";

    /** Test settings: the terminal declines every payment. */
    public static volatile boolean declinePayments = false;
    /** Test settings: payments of at least this many cents are signed by the cardholder (CVM "3"). */
    public static volatile long signatureLimitCents = 5000;
    /** Test settings: the Bluetooth link with the terminal is down. */
    public static volatile boolean offline = false;

    public static final int CMD_START_CONFIGURATION = 0x01;
    public static final int CMD_PAYMENT = 0x04;
    public static final int CMD_REVERSAL = 0x05;
    public static final int CMD_SET_TERMINAL_ID = 0x07;
    public static final int CMD_LAST_PAYMENT_RESULT = 0x0a;
    public static final int CMD_CLOSE_SESSION = 0x0b;
    public static final int CMD_TRANSACTION_STATE = 0x0c;
    public static final int CMD_TERMINAL_INFO = 0x0e;
    public static final int CMD_SELECT_GT = 0x24;
    public static final int CMD_PAYMENT_DESCRIPTION = 0x2e;
    public static final int CMD_PAYMENT_DETAILS = 0x48;
    public static final int CMD_TMS_PARAMS = 0x50;
    public static final int CMD_GET_TICKET = 0x53;

    public static final int STATUS_PORT = 6002;

    public static final String MODEL = "SMART SIM";
    public static final String VERSION = "13.05";
    public static final String SOFTWARE_RELEASE = "2.10.00";
    public static final String MERCHANT_NAME = "NEGOZIO DI PROVA";
    public static final String MERCHANT_ADDRESS = "VIA ROMA 1 MILANO";
    public static final String BANK = "BANCA DI PROVA";
    public static final String ACQUIRER_ID = "00000012345";
    public static final String CARD_TYPE = "VISA";
    public static final String CARD_PAN = "476173******0119";

    /** An operation done on the terminal. */
    static class Operation {
        char type;
        String result;
        String message;
        int stan;
        int operationNumber;
        String operationCode;
        String authorization;
        long cents;
        char cvm;
        Date time;
        String transactionId;
        int batch;
        boolean reversed;
    }

    private final LinkedList<byte[]> replies = new LinkedList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private final Set<Integer> bridges = new HashSet<>();

    private String status = "01";
    private String terminalId = "";
    private String slot = "";
    private int keypad;
    private final String serialNumber;
    private int stan;
    private int operationNumber;
    private int batch = 1;
    private long sessionCents;
    private int sessionCount;
    private Operation lastOperation;
    private Operation lastSale;
    private List<byte[]> ticket;
    private String tmsAddress = "";
    private String tmsPort = "";

    public SimulatedTerminal() {
        serialNumber = String.format(Locale.ROOT, "%010d", (System.identityHashCode(this) & 0x7fffffff) % 1000000000L);
    }

    // -----------------------------------------------------------------
    // IPclService
    // -----------------------------------------------------------------

    @Override
    public boolean sendMessage(byte[] message, int[] len) {
        if (offline || message == null || message.length < 2) {
            len[0] = 0;
            return false;
        }
        final byte[] request = message.clone();
        len[0] = request.length;
        worker.execute(() -> {
            try {
                answer(request);
            } catch (RuntimeException e) {
                PclService.PclLog.e(TAG, "command " + request[1] + " failed: " + e);
                queue(header(request[1], "01"));
            }
        });
        return true;
    }

    @Override
    public boolean receiveMessage(byte[] message, int[] len) {
        byte[] reply;
        synchronized (replies) {
            reply = offline ? null : replies.poll();
        }
        if (reply == null) {
            len[0] = 0;
            return false;
        }
        int n = Math.min(reply.length, message.length);
        System.arraycopy(reply, 0, message, 0, n);
        len[0] = n;
        return true;
    }

    @Override
    public void flushMessages() {
        synchronized (replies) {
            replies.clear();
        }
    }

    @Override
    public boolean serverStatus(byte[] status) {
        status[0] = (byte) (offline ? 0 : 16);
        return true;
    }

    @Override
    public synchronized int addDynamicBridge(int port, int count) {
        bridges.add(port);
        return 0;
    }

    @Override
    public synchronized boolean tmsWriteParam(String address, String port, String identifier, String sslProfile, byte[] result) {
        boolean valid = address != null && address.trim().length() > 0 && port != null && port.trim().matches("\\d{1,5}");
        if (valid) {
            tmsAddress = address.trim();
            tmsPort = port.trim();
        }
        result[0] = (byte) (valid ? 0 : 1);
        return valid;
    }

    /** The TMS the terminal was told to reach: address:port. */
    public synchronized String getTms() {
        return tmsAddress + ":" + tmsPort;
    }

    @Override
    public synchronized boolean doUpdate(byte[] result) {
        // the update needs an activated terminal; it then reaches the TMS, if one was written
        boolean done = terminalId.length() == 8;
        if (done && tmsAddress.length() > 0) {
            PclService.PclLog.d(TAG, "update from TMS " + tmsAddress + ":" + tmsPort);
        }
        result[0] = (byte) (done ? 0 : 1);
        return done;
    }

    // -----------------------------------------------------------------
    // Commands
    // -----------------------------------------------------------------

    private synchronized void answer(byte[] request) {
        int command = request[1] & 0xff;
        PclService.PclLog.d(TAG, "command " + command + " (" + request.length + " bytes)");
        switch (command) {
            case CMD_START_CONFIGURATION:
                if (request.length > 2) {
                    keypad = request[2];
                }
                if (terminalId.length() == 8) {
                    status = "05";
                    queue(header(request[1], "00"));
                } else {
                    queue(header(request[1], "01"));
                }
                break;
            case CMD_SET_TERMINAL_ID:
                setTerminalId(request);
                break;
            case CMD_TERMINAL_INFO:
                queue(terminalInfo(request[1]));
                break;
            case CMD_PAYMENT:
            case CMD_PAYMENT_DESCRIPTION:
                queue(payment(request));
                break;
            case CMD_REVERSAL:
                queue(reversal(request[1]));
                break;
            case CMD_LAST_PAYMENT_RESULT:
                queue(operationReply(request[1], lastOperation));
                break;
            case CMD_TRANSACTION_STATE:
                queue(transactionState(request[1]));
                break;
            case CMD_CLOSE_SESSION:
                queue(closeSession(request[1]));
                break;
            case CMD_SELECT_GT:
                queue(header(request[1], "05".equals(status) ? "00" : "01"));
                break;
            case CMD_PAYMENT_DETAILS:
                queue(header(request[1], terminalId.length() == 8 ? "00" : "01"));
                break;
            case CMD_TMS_PARAMS:
                tmsParams(request);
                break;
            case CMD_GET_TICKET:
                queueTicket(request[1]);
                break;
            default:
                queue(header(request[1], "01"));
                break;
        }
    }

    /** 0x07: terminal id (8) at 2, slot (20) at 10; a new terminal id must download its configuration. */
    private void setTerminalId(byte[] request) {
        String id = text(request, 2, 8);
        if (!id.matches("[0-9A-Za-z]{8}")) {
            queue(header(request[1], "01"));
            return;
        }
        if (!id.equals(terminalId)) {
            status = "03";
        }
        terminalId = id;
        slot = text(request, 10, 20).trim();
        queue(header(request[1], "00"));
    }

    /** 0x50: SSL flag at 2, address (27) at 3, port (5) at 30, SSL profile (10) at 36, identifier (9) at 46. */
    private void tmsParams(byte[] request) {
        String address = text(request, 3, 27).trim();
        String port = text(request, 30, 5).trim();
        if (address.length() == 0 || !port.matches("\\d{5}")) {
            queue(header(request[1], "01"));
            return;
        }
        tmsAddress = address;
        tmsPort = port;
        queue(header(request[1], "00"));
    }

    /** 0x0e reply: status 2, terminal id 8, model 10, version 5, serial 10, software release 8, date ddMMyyHHmm. */
    private byte[] terminalInfo(byte command) {
        byte[] reply = header(command, "00", 58);
        put(reply, 5, 2, status);
        put(reply, 7, 8, terminalId);
        put(reply, 15, 10, MODEL);
        put(reply, 25, 5, VERSION);
        put(reply, 30, 10, serialNumber);
        put(reply, 40, 8, SOFTWARE_RELEASE);
        put(reply, 48, 10, new SimpleDateFormat("ddMMyyHHmm", Locale.ROOT).format(new Date()));
        return reply;
    }

    /** 0x04 / 0x2e: 0x03 at 2, amount in cents (12 digits) at 3, description from 32. */
    private byte[] payment(byte[] request) {
        long cents;
        try {
            cents = Long.parseLong(text(request, 3, 12).trim());
        } catch (NumberFormatException e) {
            cents = 0;
        }
        if (!"05".equals(status) || cents <= 0) {
            return notDone(request[1], "01", "TERMINALE NON PRONTO");
        }
        Operation op = new Operation();
        op.type = 'P';
        op.cents = cents;
        op.time = new Date();
        op.batch = batch;
        op.cvm = cents >= signatureLimitCents ? '3' : '0';
        if (declinePayments) {
            // the host answered: the refusal has its STAN, operation number and receipt, no signature
            sendStatus("INSERIRE CARTA", "CONNESSIONE HOST", "TRANSAZIONE NEGATA");
            op.stan = ++stan;
            op.operationNumber = ++operationNumber;
            op.cvm = '0';
            op.result = "20";
            op.message = "TRANSAZIONE NEGATA";
            op.operationCode = "005";
            op.authorization = "";
            op.transactionId = "";
            lastOperation = op;
            ticket = receipt(op, "PAGAMENTO", description(request));
            return operationReply(request[1], op);
        }
        sendStatus("INSERIRE CARTA", "CONNESSIONE HOST", "TRANSAZIONE ESEGUITA");
        approve(op);
        sessionCents += cents;
        sessionCount++;
        lastSale = op;
        lastOperation = op;
        ticket = receipt(op, "PAGAMENTO", description(request));
        return operationReply(request[1], op);
    }

    /** 0x05: reverses the last approved sale of the session; refused when there is none. */
    private byte[] reversal(byte command) {
        if (!"05".equals(status)) {
            return notDone(command, "01", "TERMINALE NON PRONTO");
        }
        Operation sale = lastSale;
        if (sale == null || sale.reversed) {
            sendStatus("STORNO NON POSSIBILE");
            return notDone(command, "20", "STORNO NON POSSIBILE");
        }
        sendStatus("STORNO IN CORSO", "CONNESSIONE HOST", "STORNO ESEGUITO");
        Operation op = new Operation();
        op.type = 'S';
        op.cents = sale.cents;
        op.time = new Date();
        op.batch = batch;
        op.cvm = '0';
        approve(op);
        op.message = "STORNO ESEGUITO";
        sale.reversed = true;
        sessionCents -= sale.cents;
        sessionCount--;
        lastOperation = op;
        ticket = receipt(op, "STORNO", new ArrayList<String>());
        return operationReply(command, op);
    }

    /** 0x0b: closes the accounting session; the reply carries its totals, which start again from zero. */
    private byte[] closeSession(byte command) {
        if (!"05".equals(status)) {
            byte[] reply = header(command, "01", 49);
            put(reply, 5, 2, "01");
            return reply;
        }
        stan++;
        byte[] reply = header(command, "00", 49);
        put(reply, 5, 2, "00");
        put(reply, 7, 10, String.format(Locale.ROOT, "%010d", sessionCents));
        put(reply, 17, 16, String.format(Locale.ROOT, "%04d%s%04d", batch, terminalId, sessionCount));
        List<String> lines = new ArrayList<>();
        lines.add(MERCHANT_NAME);
        lines.add(MERCHANT_ADDRESS);
        lines.add(String.format(Locale.ROOT, "TERMINALE %14s", terminalId));
        lines.add(new SimpleDateFormat("dd/MM/yy          HH:mm", Locale.ROOT).format(new Date()));
        lines.add("{CHIUSURA CONTABILE");
        lines.add(String.format(Locale.ROOT, "LOTTO %18d", batch));
        lines.add(String.format(Locale.ROOT, "OPERAZIONI %13d", sessionCount));
        lines.add("^" + String.format(Locale.ROOT, "TOTALE EUR %13s", euros(sessionCents)));
        ticket = fragments(lines, false);
        sessionCents = 0;
        sessionCount = 0;
        batch++;
        lastSale = null;
        return reply;
    }

    /**
     * 0x0c reply: result 2, type 1 (P/S), date yyyyMMddHHmm, receipt number 6, merchant number 15,
     * operation id 6, retrieval reference 12, amount 8, card brand 10, terminal id 8, operator 8,
     * CVM 1, transaction id 16, header 24, message 24.
     */
    private byte[] transactionState(byte command) {
        Operation op = lastOperation;
        byte[] reply = header(command, op == null ? "20" : op.result, 158);
        if (op == null) {
            put(reply, 5, 2, "20");
            put(reply, 134, 24, "NESSUNA OPERAZIONE");
            return reply;
        }
        put(reply, 5, 2, op.result);
        put(reply, 7, 1, String.valueOf(op.type));
        put(reply, 8, 12, new SimpleDateFormat("yyyyMMddHHmm", Locale.ROOT).format(op.time));
        put(reply, 20, 6, digits(op.operationNumber));
        put(reply, 26, 15, merchantId());
        put(reply, 41, 6, digits(op.stan));
        put(reply, 47, 12, String.format(Locale.ROOT, "%06d%06d", op.batch, op.stan));
        put(reply, 59, 8, String.format(Locale.ROOT, "%08d", op.cents));
        put(reply, 67, 10, CARD_TYPE);
        put(reply, 77, 8, terminalId);
        put(reply, 85, 8, String.format(Locale.ROOT, "%08d", keypad));
        put(reply, 93, 1, String.valueOf(op.cvm));
        put(reply, 94, 16, op.transactionId);
        put(reply, 110, 24, MERCHANT_NAME);
        put(reply, 134, 24, op.message);
        return reply;
    }

    /**
     * Reply of a payment, reversal or last payment result: result 2, message 24, terminal id 8,
     * merchant id 15, acquirer id 11, operation number 6, STAN 6, operation code 3, authorization 6,
     * PAN 19, card type 10, date ddMMyyHHmm, CVM 1, amount 8, transaction id 16, batch 6, bank 16,
     * merchant name 24. An operation the host never saw carries STAN and operation number 000000.
     */
    private byte[] operationReply(byte command, Operation op) {
        if (op == null) {
            return notDone(command, "20", "NESSUNA OPERAZIONE");
        }
        byte[] reply = header(command, op.result, 196);
        put(reply, 5, 2, op.result);
        put(reply, 7, 24, op.message);
        put(reply, 31, 8, terminalId);
        put(reply, 39, 15, merchantId());
        put(reply, 54, 11, ACQUIRER_ID);
        put(reply, 65, 6, op.stan > 0 ? digits(op.operationNumber) : "000000");
        put(reply, 71, 6, op.stan > 0 ? digits(op.stan) : "000000");
        put(reply, 77, 3, op.operationCode);
        put(reply, 80, 6, op.authorization);
        put(reply, 86, 19, CARD_PAN);
        put(reply, 105, 10, CARD_TYPE);
        put(reply, 115, 10, new SimpleDateFormat("ddMMyyHHmm", Locale.ROOT).format(op.time));
        put(reply, 125, 1, String.valueOf(op.cvm));
        put(reply, 126, 8, String.format(Locale.ROOT, "%08d", op.cents));
        put(reply, 134, 16, op.transactionId);
        put(reply, 150, 6, digits(op.batch));
        put(reply, 156, 16, BANK);
        put(reply, 172, 24, MERCHANT_NAME);
        return reply;
    }

    private byte[] notDone(byte command, String result, String message) {
        byte[] reply = header(command, result, 196);
        put(reply, 5, 2, result);
        put(reply, 7, 24, message);
        put(reply, 31, 8, terminalId);
        put(reply, 65, 6, "000000");
        put(reply, 71, 6, "000000");
        put(reply, 77, 3, "005");
        return reply;
    }

    private void approve(Operation op) {
        stan++;
        operationNumber++;
        op.stan = stan;
        op.operationNumber = operationNumber;
        op.result = "00";
        op.message = "TRANSAZIONE ESEGUITA";
        op.operationCode = "000";
        op.authorization = digits((int) ((stan * 7919L + op.cents * 31L + batch) % 1000000L));
        op.transactionId = String.format(Locale.ROOT, "%04d%s%04d", batch % 10000, terminalId, operationNumber % 10000);
    }

    // -----------------------------------------------------------------
    // Receipt (0x53): header 0x1a 0x53, print flag ('1' when signed), '3' when more fragments follow
    // (else '0'), fragment number; then lines of 24 characters closed by '}' (a leading '{' or '^'
    // styles the line); the last fragment ends with ESC.
    // -----------------------------------------------------------------

    private List<String> description(byte[] request) {
        List<String> lines = new ArrayList<>();
        if (request.length > 32) {
            int end = 32;
            while (end < request.length && request[end] != 0) {
                end++;
            }
            String text = new String(request, 32, end - 32, StandardCharsets.ISO_8859_1)
                    .replaceAll("[^\\x20-\\x7a]|\\^", " ").trim();
            for (int i = 0; i < text.length() && lines.size() < 4; i += 24) {
                lines.add(text.substring(i, Math.min(text.length(), i + 24)));
            }
        }
        return lines;
    }

    private List<byte[]> receipt(Operation op, String title, List<String> saleLines) {
        List<String> lines = new ArrayList<>();
        lines.add(MERCHANT_NAME);
        lines.add(MERCHANT_ADDRESS);
        lines.add(String.format(Locale.ROOT, "TERMINALE %14s", terminalId));
        lines.add(new SimpleDateFormat("dd/MM/yy          HH:mm", Locale.ROOT).format(op.time));
        lines.add("{" + title);
        lines.add(String.format(Locale.ROOT, "%-7s%17s", CARD_TYPE, CARD_PAN));
        lines.add("STAN " + digits(op.stan) + " OPER. " + digits(op.operationNumber));
        lines.add("AUT. " + op.authorization);
        lines.addAll(saleLines);
        lines.add("^" + String.format(Locale.ROOT, "IMPORTO EUR %12s", euros(op.cents)));
        lines.add(op.message);
        if (op.cvm == '3') {
            lines.add("FIRMA DEL TITOLARE");
            lines.add("........................");
        }
        lines.add("GRAZIE E ARRIVEDERCI");
        return fragments(lines, op.cvm == '3');
    }

    private static List<byte[]> fragments(List<String> lines, boolean signed) {
        List<byte[]> result = new ArrayList<>();
        int perFragment = 8;
        for (int first = 0; first < lines.size(); first += perFragment) {
            int last = Math.min(lines.size(), first + perFragment);
            boolean more = last < lines.size();
            byte[] fragment = new byte[5 + (last - first) * 26 + (more ? 0 : 1)];
            fragment[0] = 0x1a;
            fragment[1] = CMD_GET_TICKET;
            fragment[2] = (byte) (signed ? '1' : '0');
            fragment[3] = (byte) (more ? '3' : '0');
            fragment[4] = (byte) ('1' + result.size());
            int p = 5;
            for (int i = first; i < last; i++) {
                String line = lines.get(i);
                if (line.startsWith("{") || line.startsWith("^")) {
                    fragment[p++] = (byte) line.charAt(0);
                    line = line.substring(1);
                }
                byte[] text = String.format(Locale.ROOT, "%-24.24s", line.replaceAll("[{|}~^\\x7f\\x1b]", " "))
                        .getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(text, 0, fragment, p, 24);
                p += 24;
                fragment[p++] = '}';
            }
            if (!more) {
                fragment[p++] = 27;
            }
            result.add(Arrays.copyOf(fragment, p));
        }
        return result;
    }

    private void queueTicket(byte command) {
        if (ticket == null) {
            queue(new byte[] { 0x1a, command, '0', '0', '1', 27 });
            return;
        }
        synchronized (replies) {
            for (byte[] fragment : ticket) {
                replies.add(fragment.clone());
            }
        }
    }

    // -----------------------------------------------------------------
    // Status text through the dynamic bridge
    // -----------------------------------------------------------------

    private void sendStatus(String... lines) {
        synchronized (this) {
            if (!bridges.contains(STATUS_PORT)) {
                return;
            }
        }
        Socket socket = null;
        for (int i = 0; i < 20 && socket == null; i++) {
            try {
                socket = new Socket("127.0.0.1", STATUS_PORT);
            } catch (IOException e) {
                pause(100);
            }
        }
        if (socket == null) {
            PclService.PclLog.w(TAG, "status server not reachable");
            return;
        }
        try {
            OutputStream out = socket.getOutputStream();
            for (String line : lines) {
                out.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                pause(150);
            }
        } catch (IOException e) {
            PclService.PclLog.w(TAG, "status text not sent: " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // -----------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------

    private void queue(byte[] reply) {
        synchronized (replies) {
            replies.add(reply);
        }
    }

    private String merchantId() {
        return "0000000" + terminalId;
    }

    private static byte[] header(byte command, String status) {
        return header(command, status, 5);
    }

    private static byte[] header(byte command, String status, int length) {
        byte[] reply = new byte[length];
        Arrays.fill(reply, (byte) ' ');
        reply[0] = 0x1a;
        reply[1] = command;
        reply[2] = (byte) status.charAt(0);
        reply[3] = (byte) status.charAt(1);
        reply[4] = '0';
        return reply;
    }

    /** Writes value left-aligned in a field of len bytes, padded with spaces. */
    private static void put(byte[] reply, int off, int len, String value) {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.ISO_8859_1);
        Arrays.fill(reply, off, off + len, (byte) ' ');
        System.arraycopy(bytes, 0, reply, off, Math.min(len, bytes.length));
    }

    private static String text(byte[] request, int off, int len) {
        if (request.length <= off) {
            return "";
        }
        return new String(request, off, Math.min(len, request.length - off), StandardCharsets.ISO_8859_1).replace('\0', ' ');
    }

    private static String digits(int value) {
        return String.format(Locale.ROOT, "%06d", value % 1000000);
    }

    private static String euros(long cents) {
        return (cents / 100) + "," + String.format(Locale.ROOT, "%02d", Math.abs(cents % 100));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
