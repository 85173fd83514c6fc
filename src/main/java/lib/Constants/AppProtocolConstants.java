/*
 * Integer message codes shared by server and client, grouped by block comments into server
 * protocol, client state, card transfer, stats and error sections. The class also holds game
 * timing values, buffer sizes, and the separators and text encoding for string commands. All
 * members are public static final, so callers read them without an instance.
 */
package lib.Constants;

public class AppProtocolConstants {


    /*
    Server protocol handling
     */
    public static final int KEEP_ALIVE = 0x00;
    public static final int ACK = 0x01;
    public static final int QUIT_GAME = 0x02;
    public static final int JOIN_SESSION = 0x05;

    public static final int SEND_MESSAGE = 0x28;
    public static final int BROADCAST_MESSAGE = 0x28;
    public static final int CHAT_MESSAGE_INIT = 0x29;
    public static final int CHAT_MESSAGE_BROADCAST = 0x29;
    public static final int HOLD_TABLE_REQUEST = 0x31;
    public static final int SEND_EMOJI = 0x2A;
    public static final int EMOJI_LIST = 0x2B;

    /**
     * GET_GAME_LIST, LOAD_GAME, SAVE_GAME and SEND_GAME_LIST take four consecutive values, 0x31C
     * to 0x31F.
     */
    public static final int GET_GAME_LIST = 0x31D;

    /**
     * The account and login codes below fill the range 0x3DF to 0x3E7 with one value each.
     */
    public static final int ADD_USER = 0x3E5;
    public static final int FORGOT_PASSWORD = 0x3DF;
    public static final int CHAT_RECEIVER = 0x2000;
    public static final int CHAT_SENDER = 0x1000;
    public static final int CHAT_READY = 0x1001;


    public static final int LOGIN_SUCCESS = 0x3E6;
    public static final int OTP_SEND = 0x3E2;
    public static final int INVALID_LOGIN = 0x3E7;
    public static final int OTP_SUCCESS = 0x3E1;
    public static final int OTP_FAIL = 0x3E0;
    public static final int USER_ALREADY_EXISTS = 0x3E4;
    public static final int ADD_USER_SUCCESSFUL = 0x3E3;


    public static final int SAVE_GAME = 0x31F;
    public static final int LOAD_GAME = 0x31E;
    public static final int SEND_GAME_LIST = 0x31C;

    /*
    Client State identification
     */

    public static final int IDENTIFY_PLAYER = 0x64;
    /**
     * These client-state codes run in steps of one from IDENTIFY_PLAYER at 0x64 up to SET_DEALER
     * at 0x6d.
     */
    public static final int ASSIGN_TEAM = 0x65;
    public static final int MY_POSITION = 0x66;
    public static final int SEATING_ORDER = 0x67;
    public static final int GAME_PARAMS = 0x68;
    public static final int ACTIVATE_PLAYER = 0x69;
    public static final int DEALER_SELECT = 0x6a;
    public static final int PLAYER_UPDATE = 0x6b;
    public static final int PREGAME_POS = 0x6c;
    public static final int SET_DEALER = 0x6d;
    public static final int REMOVE_TRUMP_NOTIF = 0x7f;
    public static final int TRUMP_OUT_NOTIF = 0x80;
    public static final int BLACK_COUNT = 0x83;
    public static final int GAME_SCORE = 0x84;
    public static final int GAME_RESULT = 0x85;
    public static final int COUNTED_CARD = 0x86;

    public static final int SHUFFLE_DECK = 0x9;
    public static final int DEAL_CARDS = 0x0a;
    public static final int GAME_BID = 0x0b;
    public static final int KEPT_TRUMP = 0x0c;
    public static final int PLAY_CARD = 0x10;

    /**
    Card transfer variables
     */
    public static final int BID_MADE = 0x73;
    /**
     * The card-transfer codes share the 0x70 to 0x7E range with the card-play notifications
     * further down.
     */
    public static final int KEPT_TRUMP_NOTIF = 0x76;
    public static final int FINAL_BID = 0x75;
    public static final int KEEP_TRUMP = 0x72;
    public static final int BIDDER_SELECT = 0x71;
    public static final int DEALT_CARDS = 0x70;
    public static final int ASK_TRUMP = 0x1D;

    public static final int PLAYER_SELECT = 0x78;
    public static final int SHOW_TRUMP = 0x7D;
    public static final int SHOW_TRUMP_NOTIF = 0x7E;
    public static final int CARD_PLAYED = 0x79;
    public static final int TRICK_START = 0x7b;
    public static final int TRICK_COMPLETE= 0x7a;
    public static final int COURT_CALLED = 0x7c;

    /*
    GAME MACROS
     */
    public static final int CLIENT_WAIT_TIME = 20;
    /**
     * Units of these game values are not given here; they are plain integers.
     */
    public static final int TRICK_CLAIM_TIMEOUT = 5;


    /**
    Stats handling
     */

    public static final int GAME_STATS = 0xA3;
    public static final int GAME_PREDICTOR = 0xA4;
    public static final int GAME_STATS_TEAM = 0xA5;
    public static final int GAME_STATS_HEADERS = 0xA6;
    public static final int KODI_MESSAGE = 0xA2;
    public static final int HOLD_TABLE_NOTIF  = 0XA1;


    /**
         Error Codes
     */
    public static final int PANIC_EXCEPTION = 0x383;
    /**
     * Server and client timeouts are separate values, and the client has distinct sender and
     * receiver limits.
     */
    public static final int SERVER_SIDE_TIMEOUT = 3000;
    public static final int CLIENT_SIDE_SENDER_TIMEOUT = 15000;

    public static final int CLIENT_SIDE_RECEIVER_TIMEOUT = 10000;

    //Emoji Notifications
    public static final int EMOJI_NOTIF = 0x98;


    /**
     * Constants for setting up communication to write and read strings between
     * the server and client.
     */

    public static final int RECV_BUFSIZE = 4096;

    /**
     * 2048 equals the payload room of TransportTCP's send buffer, which reserves 4 more bytes for
     * the length prefix.
     */
    public static final int CHAT_BUFSIZE = 2048;


    /**
     * Single-character separators for the string form of commands and their parameters.
     */
    public static final String CMD_LIMITER = ":";

    public static final String PARAMS_DELIMITER = ",";

    /**
     * Java's UTF-16 encoder writes a byte-order mark first, so each encoded string gains two
     * bytes, and every character takes at least two bytes.
     */
    public static final String COMM_ENCODING = "UTF-16";
}
