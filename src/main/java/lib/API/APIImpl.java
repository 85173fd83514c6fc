/*
 * Turns method calls into binary messages and incoming messages into hook calls for both ends of
 * the card-game protocol. Send methods pass their values to makeAPICommandv2, which builds them
 * with APIBuilder and hands them to the ClientSession or ServerSession given to register. Incoming
 * messages arrive at processData; processAPI switches on the command, reads the fields in the
 * order the matching send method wrote them and calls a protected on* hook that a subclass
 * overrides. Messages are handled at once on the delivering thread, or, after setAsynchronousMode,
 * queued until processPendingRequests runs. Five blocking methods send a request and wait on
 * syncObject until the hook for the answer stores it and releases them.
 */
package lib.API;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import lib.Communication.ClientSession;
import lib.Communication.ServerSession;
import lib.Communication.Transport;
import lib.Constants.AppProtocolConstants;
import lib.DataCallBackInterface;
import lib.InputUtils;
import lib.Util.Logger;
import lib.deck.Card;

public abstract class APIImpl implements DataCallBackInterface {
    /**
     * Set by register; sends cast it to ClientSession when nChannel is -1, otherwise to
     * ServerSession.
     */
    private Transport _mTransport = null;
    /**
     * Until register sets this, makeAPICommandv2 drops every outgoing message without error.
     */
    private boolean _mIsRegistered = false;
	/**
	 * True means processData handles each message on the thread that delivers it;
	 * setAsynchronousMode clears it and nothing in this class sets it back.
	 */
	private boolean _mInNetworkThread = true;
	/**
	 * Set only by droppedConnection in asynchronous mode and never cleared, so once true every
	 * later processPendingRequests returns true.
	 */
	private boolean _mGotExit = false;

    /**
     * FIFO of messages waiting for processPendingRequests; its own monitor guards every access.
     */
    private ArrayList<APIParser> _mPendingAPI = new ArrayList<APIParser>();
	
	/**
	 * Monitor for waitingForResponse and for the handoff of each answer from a response hook to
	 * the blocked request method.
	 */
	private Object syncObject = new Object();

    /**
     * -1 on the client side; register(int, ServerSession) stores the peer's channel, which selects
     * ServerSession.call and the server branch of the chat case.
     */
    private int nChannel = -1;
	
	@Override
	final public void processData(APIParser api) {
		// In synchronous mode the hook runs right away on the delivering thread; otherwise the
		// message is queued and the subclass is told, both under the queue lock so the add cannot
		// interleave with a drain.
		if(_mInNetworkThread){
			processAPI(api);
		} else {
			synchronized(_mPendingAPI){
				_mPendingAPI.add(api);
				notifyRequestPending();
			}
		}
	}
	
	/**
	 * Synchronous mode reports the drop as a quit with id 1 and an empty name. Otherwise it only
	 * sets the flag that processPendingRequests returns. A request still waiting for its answer
	 * is released and returns -3 (false for dealerSelect and keepTrump).
	 */
	@Override
	final public void droppedConnection(){
		synchronized (syncObject) {
			// Clearing the flag also lets a thread parked in acquireLock go on to send its own
			// request.
			waitingForResponse = false;
			syncObject.notifyAll();
			if (_mInNetworkThread) {
				onQuitGame(1, "");
			} else {
				_mGotExit = true;
				notifyRequestPending();
			}
		}
	}

    /**
     * A subclass wakes whatever thread calls processPendingRequests; this is invoked while the
     * queue lock or syncObject is held, so an implementation that blocks keeps that lock held.
     */
    protected abstract void notifyRequestPending();
	
    /**
     * Call before messages arrive: afterwards no hook runs until processPendingRequests is called.
     */
    public void setAsynchronousMode() {
        _mInNetworkThread = false;
    }

    /**
     * Handlers run on the calling thread in arrival order, and processData on other threads waits
     * until the queue is empty because the lock is held throughout. A handler on this thread that
     * queues a message, as sendPanicException does through processData, re-enters the lock, and
     * that message is handled in the same loop.
     */
    final public boolean processPendingRequests(){
        synchronized(_mPendingAPI){
            while(_mPendingAPI.size() > 0){
                APIParser api = _mPendingAPI.get(0);
                processAPI(api);
                _mPendingAPI.remove(api);
            }

            return _mGotExit;
        }
    }

    /**
     * Waits until no request is outstanding. The request methods are synchronized, so one request
     * runs at a time and reads its own answer before the next one starts.
     */
    private void acquireLock() {
        // only one request at a time may wait for a client response
        synchronized (syncObject) {
            // Loop because notifyAll wakes every waiter and another may take the slot first; an
            // interrupt is printed and the wait resumes.
            while(waitingForResponse) {
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Marks this request outstanding until onReceivedClientResponse or droppedConnection
            // clears it.
            waitingForResponse = true;
        }
    }
    /**
     * True from acquireLock until the answer or a dropped connection arrives; read and written
     * only under syncObject.
     */
    private boolean waitingForResponse;

    /**
     * Returns once the flag is false; an InterruptedException propagates to the request method's
     * caller.
     */
    private void waitForResponse() throws InterruptedException {
        // wait for the response
        synchronized (syncObject) {
            while (waitingForResponse) {
                syncObject.wait();
            }
        }
    }

    /**
     * Response hooks store their answer before calling this, so the woken request method reads the
     * new value rather than its -3 or false default.
     */
    private void onReceivedClientResponse() {
        synchronized(syncObject){
            waitingForResponse = false;
            syncObject.notifyAll();
        }
    }

    /**
     * Each case reads fields with getInt, getString and the list readers in the order its send
     * method passed them; Java evaluates arguments left to right, so onMyPos(team, player, seat)
     * gets the three ints myPos wrote. Changing a send method's argument order needs the same
     * change here.
     */
    private void processAPI(APIParser api) {
        switch (api.getCommand()) {
            case AppProtocolConstants.KEEP_ALIVE:
                onSendKeepAlive();
                break;
            case AppProtocolConstants.IDENTIFY_PLAYER:
                onIdentifyPlayer();
                break;
            case AppProtocolConstants.BROADCAST_MESSAGE:
                onSendBroadcast(api.getString());
                break;
            case AppProtocolConstants.JOIN_SESSION:
                onJoinSession(api.getString(), api.getString());
                break;
            case AppProtocolConstants.QUIT_GAME:
                onQuitGame(api.getInt(), api.getString());
                break;
            case AppProtocolConstants.INVALID_LOGIN:
                onInvalidLogin(api.getString());
                break;
            case AppProtocolConstants.PREGAME_POS:
                onPreGamePos(api.getInt());
                break;
            case AppProtocolConstants.SEATING_ORDER:
                onTeamBroadcast(api.getStringList());
                break;
            case AppProtocolConstants.MY_POSITION:
                onMyPos(api.getInt(), api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.GAME_PARAMS:
                onGetGameParams(api.getIntegerList());
                break;
            case AppProtocolConstants.KEPT_TRUMP:
                onKeptTrump(api.getBoolean());
                break;
            case AppProtocolConstants.BIDDER_SELECT:
                onNextBid(api.getInt(), api.getInt(), api.getBoolean());
                break;
            case AppProtocolConstants.BID_MADE:
                onBidMade(api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.FINAL_BID:
                onFinalBidComm(api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.GAME_BID:
                onGameBid(api.getInt());
                break;
            case AppProtocolConstants.TRUMP_OUT_NOTIF:
                onTrumpOut();
                break;
            case AppProtocolConstants.SET_DEALER:
                onSetDealer(api.getInt());
                break;
            case AppProtocolConstants.DEALT_CARDS:
                // dealHand sends the list as a count, then each card's int from getCard, so the
                // cards are rebuilt one int at a time.
                ArrayList<Card> cards = new ArrayList<Card>();
                int nCards = api.getInt();

                for (int i = 0; i < nCards; i++) {
                    cards.add(new Card(api.getInt()));
                }

                onDealHand(cards);

                break;
            case AppProtocolConstants.PLAYER_SELECT:
                onPlayerSelect(api.getInt(), api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.CARD_PLAYED:
                onPlayedCard(api.getInt(), api.getInt(), api.getBoolean());
                break;
            case AppProtocolConstants.TRICK_COMPLETE:
                onTrickComplete(api.getInt());
                break;
            case AppProtocolConstants.TRICK_START:
                onTrickStart();
                break;
            case AppProtocolConstants.COUNTED_CARD:
                // Matches sendCountedCard: the middle int is a card id and is wrapped in a Card.
                onCountedCard(api.getInt(), new Card(api.getInt()), api.getInt());
                break;
            case AppProtocolConstants.ASK_TRUMP:
                onAskTrump();
                break;
            case AppProtocolConstants.SHOW_TRUMP:
                onShowTrump(api.getInt());
                break;
            case AppProtocolConstants.KEPT_TRUMP_NOTIF:
                onKeptTrumpNotify(api.getInt(), api.getBoolean());
                break;
            case AppProtocolConstants.KEEP_TRUMP:
                onKeepTrump(api.getBoolean());
                break;
            case AppProtocolConstants.SHOW_TRUMP_NOTIF:
                onShowTrumpNotify(api.getInt());
                break;
            case AppProtocolConstants.REMOVE_TRUMP_NOTIF:
                onRemoveTrump(api.getInt());
                break;
            case AppProtocolConstants.BLACK_COUNT:
                onAnnounceBlacks(api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.GAME_SCORE:
                onSendGameScore(api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.GAME_RESULT:
                onSendGameResult(api.getString());
                break;
            case AppProtocolConstants.SEND_EMOJI:
                onSendEmoji(api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.EMOJI_LIST:
                onSendEmojiList(api.getStringList());
                break;
            case AppProtocolConstants.ACTIVATE_PLAYER:
                onActivatePlayer(api.getInt());
                break;
            // DEALER_SELECT asks a player to choose; the choice comes back as DEAL_CARDS and
            // completes dealerSelect through onShuffleDealSelect.
            case AppProtocolConstants.DEALER_SELECT:
                onDealerSelect();
                break;
            case AppProtocolConstants.DEAL_CARDS:
                onShuffleDealSelect(api.getInt());
                break;
            case AppProtocolConstants.ASSIGN_TEAM:
                onAssignTeam(api.getInt());
                break;
            case AppProtocolConstants.COURT_CALLED:
                onCallCourt(api.getString());
                break;
            case AppProtocolConstants.HOLD_TABLE_REQUEST:
                onHoldTableRequest();
                break;
            case AppProtocolConstants.HOLD_TABLE_NOTIF:
                onHoldTableNotification(api.getInt(), api.getString());
                break;
            case AppProtocolConstants.GAME_PREDICTOR:
                onGamePredictor(api.getString(), api.getIntegerList());
                break;
            case AppProtocolConstants.KODI_MESSAGE:
                onGetKodiMessage(api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.EMOJI_NOTIF:
                onSendEmojiNotif(api.getInt(), api.getInt(), api.getInt());
                break;
            case AppProtocolConstants.PANIC_EXCEPTION:
                onSendPanicException(api.getString());
                break;
            case AppProtocolConstants.PLAYER_UPDATE:
                onPlayerUpdate(api.getStringList());
                break;
            case AppProtocolConstants.GAME_STATS:
                onSendGameStats(api.getIntegerList());
                break;
            case AppProtocolConstants.GAME_STATS_TEAM:
                onSendGameStatsPlayers(api.getInt(), api.getStringList());
                break;
            case AppProtocolConstants.GAME_STATS_HEADERS:
                onSendGameStatsHeaders(api.getStringList());
                break;
            case AppProtocolConstants.SEND_GAME_LIST:
                onSendGameList(api.getRowsOfStrings());
                break;
            case AppProtocolConstants.SAVE_GAME:
                onSaveGame();
                break;
            case AppProtocolConstants.LOAD_GAME:
                onLoadGame(api.getInt());
                break;
            case AppProtocolConstants.GET_GAME_LIST:
                onGetGameList();
                break;
            case AppProtocolConstants.LOGIN_SUCCESS:
                onLoginSuccess(api.getInt());
                break;
            case AppProtocolConstants.ADD_USER:
                onAddUser(api.getString(), api.getString(), api.getString());
                break;
            case AppProtocolConstants.ADD_USER_SUCCESSFUL:
                onAddUserSuccessful(api.getBoolean(), api.getString());
                break;
            case AppProtocolConstants.ACK:
                onSendAck();
                break;
            case AppProtocolConstants.USER_ALREADY_EXISTS:
                onErrUserExists(api.getString());
                break;
            case AppProtocolConstants.PLAY_CARD:
                onPlayCard(api.getInt());
                break;
            case AppProtocolConstants.OTP_SEND:
                onSetPassword(api.getString(), api.getString(), api.getString());
                break;
            case AppProtocolConstants.FORGOT_PASSWORD:
                onForgotPassword(api.getString());
                break;
            case AppProtocolConstants.OTP_SUCCESS:
                onOtpVerificationResponse(api.getBoolean());
                break;
            case AppProtocolConstants.CHAT_MESSAGE_INIT:
                // requestChat and broadcastChat share the code: a client's request reaches the
                // server, the server's broadcast reaches the clients.
                if (nChannel == -1) {
                    onBroadcastChat(api.getInt(), api.getInt());
                } else {
                    onRequestChat();
                }
                break;

            // Unknown commands are ignored, leaving their fields unread.
            default:
                break;
        }
    }

    /**
     * One buffer is allocated per instance and returned on every call.
     */
    @Override
    final public ByteBuffer getReadBuffer(){
        return _mReadBuffer;
    }

    private ByteBuffer _mReadBuffer = ByteBuffer.allocate(AppProtocolConstants.RECV_BUFSIZE);

    @Override
    public boolean isLinkedUp() {
        // Fixed at false here; subclasses may override.
        return false;
    }

	@Override
	final public void onPanicException(Throwable ex) {
		// The stack trace is not sent to the peer: sendPanicException feeds it back through
		// processData, so it reaches onSendPanicException locally.
		Logger.log("Panic. Panic");
		
		StringWriter errors = new StringWriter();
		ex.printStackTrace(new PrintWriter(errors));
		
		sendPanicException(errors.toString());
	}

    /**
     * Client registration leaves nChannel at -1, so sends go to ClientSession.call.
     */
    final public void register(ClientSession session) {
        _mTransport = session;
        _mIsRegistered = true;
    }

    /**
     * Server registration binds this instance to one channel; each later send goes to that
     * channel.
     */
    final public void register(int channel, ServerSession session) {
        nChannel = channel;

        _mTransport = session;
        _mIsRegistered = true;
    }

    /**
     * split treats CMD_LIMITER as a regular expression; a non-numeric first piece throws
     * NumberFormatException.
     */
    public int getCommand(String cmd) {
        String[] pieces = cmd.split(AppProtocolConstants.CMD_LIMITER);

        return Integer.parseInt(pieces[0]);
    }

    /**
     * Returns only the second piece, or an empty string when the delimiter is absent; any further
     * pieces are dropped.
     */
    public String getParams(String cmd) {
        String[] pieces = cmd.split(AppProtocolConstants.CMD_LIMITER);

        if (pieces.length > 1) {
            return pieces[1];
        }

        return "";
    }

    /**
     * Calls passing (Object) null send the command int alone, because APIBuilder writes nothing
     * for null. The cast matters: a bare null would be taken as the varargs array itself, and the
     * loop would throw NullPointerException.
     */
    private void makeAPICommandv2(int nAPICode, Object... objects)
	  {
		  if(!_mIsRegistered){
			  return;
		  }
		
		  APIBuilder api = new APIBuilder(nAPICode);
		
        for (Object o : objects) {
            api.add(o);
        }

        if(nChannel == -1){
            ((ClientSession) _mTransport).call(api);
        } else {
            ((ServerSession) _mTransport).call(nChannel, api);
        }
    }

    public final void sendKeepAlive() {
        makeAPICommandv2(AppProtocolConstants.KEEP_ALIVE, (Object) null);
    }

    private void sendPanicException(String stackTrace) {
        APIParser api = new APIParser(new APIBuilder(AppProtocolConstants.PANIC_EXCEPTION)
									  .add(stackTrace)
									  .build());
		
		processData(api);
    }

    public final void idenifyPlayer() {
        makeAPICommandv2(AppProtocolConstants.IDENTIFY_PLAYER, (Object) null);
    }

    public final void invalidLogin(String username) {
        makeAPICommandv2(AppProtocolConstants.INVALID_LOGIN, username);
    }
	
    public final void loginSuccess(int nUID) {
        makeAPICommandv2(AppProtocolConstants.LOGIN_SUCCESS, nUID);
    }

    public final void preGamePos(int position) {
        makeAPICommandv2(AppProtocolConstants.PREGAME_POS, position);
    }

    public final void sendEmojiList(ArrayList<String> emojis) {
        makeAPICommandv2(AppProtocolConstants.EMOJI_LIST, emojis);
    }

    public final void playerUpdate(ArrayList<String> playerNames) {
        makeAPICommandv2(AppProtocolConstants.PLAYER_UPDATE, playerNames);
    }

    public final void joinSession(String strPlayer, String pwd){
        makeAPICommandv2(AppProtocolConstants.JOIN_SESSION, strPlayer, pwd);
    }

    public final void quitGame(int nPlayerID) {
        // An empty name is sent as a zero length followed by no bytes.
        quitGame(nPlayerID, "");
    }

    public final void quitGame(int nPlayerID, String player) {
        makeAPICommandv2(AppProtocolConstants.QUIT_GAME, nPlayerID, player);
    }

    public final void assignTeam(int teamNum) {
        makeAPICommandv2(AppProtocolConstants.ASSIGN_TEAM, teamNum);
    }

    public final void addUser(String userName, String firstName, String lastName) {
        makeAPICommandv2(AppProtocolConstants.ADD_USER, userName, firstName, lastName);
    }

    public final void setPassword(String userName, String otp, String pwd) {
        makeAPICommandv2(AppProtocolConstants.OTP_SEND, userName, otp, pwd);
    }

    public final void forgotPassword(String userName) {
        makeAPICommandv2(AppProtocolConstants.FORGOT_PASSWORD, userName);
    }

    public final void errUserExists(String userName) {
        makeAPICommandv2(AppProtocolConstants.USER_ALREADY_EXISTS, userName);
    }

    public final void sendCountedCard(int position, Card card, int remainingCards) {
        makeAPICommandv2(AppProtocolConstants.COUNTED_CARD, position, card, remainingCards);
    }

    public final void addUserSuccssful(boolean bSent, String message) {
        makeAPICommandv2(AppProtocolConstants.ADD_USER_SUCCESSFUL, bSent, message);
    }

    public final void otpVerificationResponse(boolean bVerified) {
        makeAPICommandv2(AppProtocolConstants.OTP_SUCCESS, bVerified);
    }

    public final void getGameParams(ArrayList<Integer> params) {
        makeAPICommandv2(AppProtocolConstants.GAME_PARAMS, params);
    }

    public final void getKodiMessage(int playerID, int nMessage) {
        makeAPICommandv2(AppProtocolConstants.KODI_MESSAGE, playerID, nMessage);
    }

    public final void dealHand(ArrayList<Card> cards) {
        makeAPICommandv2(AppProtocolConstants.DEALT_CARDS, cards);
    }

    /**
     * The empty string adds a zero-length int that the server branch of CHAT_MESSAGE_INIT does not
     * read.
     */
    public final void requestChat() {
        makeAPICommandv2(AppProtocolConstants.CHAT_MESSAGE_INIT, "");
    }

    public final void broadcastChat(int player, int nID) {
        makeAPICommandv2(AppProtocolConstants.CHAT_MESSAGE_BROADCAST, player, nID);
    }

    public final void sendEmoji(int player, int nID) {
        makeAPICommandv2(AppProtocolConstants.SEND_EMOJI, player, nID);
    }

    public final void sendEmojiNotif(int playerFrom, int playerTo, int nID) {
        makeAPICommandv2(AppProtocolConstants.EMOJI_NOTIF, playerFrom, playerTo, nID);
    }

    public final void sendGameStats(ArrayList<Integer> stats) {
        makeAPICommandv2(AppProtocolConstants.GAME_STATS, stats);
    }

    public final void sendGameStatsPlayers(int row, ArrayList<String> headers) {
        makeAPICommandv2(AppProtocolConstants.GAME_STATS_TEAM, row, headers);
    }

    public final void gamePredictor(String text, ArrayList<Integer> indices) {
        makeAPICommandv2(AppProtocolConstants.GAME_PREDICTOR, text, indices);
    }

    /**
     * Copies orig, then inserts each id from str so the list stays in descending order of id mod
     * 1000. With orig [305, 110] and str "1207", 207 is not above 305 but is above 110, giving
     * [305, 1207, 110]; a card equal to an existing value goes after it. An empty or non-numeric
     * str throws NumberFormatException.
     */
    public ArrayList<Card> getCards(String str, ArrayList<Card> orig) {
        ArrayList<Card> cards = new ArrayList<Card>();

        if (orig.size() > 0) {
            cards.addAll(orig);
        }

        String[] cardIDs = str.split(AppProtocolConstants.PARAMS_DELIMITER);

        for (int i = 0; i < cardIDs.length; i++) {
            Card card = new Card(Integer.parseInt(cardIDs[i]));

            int pos = getPosition(card, cards);

            cards.add(pos, card);
        }

        return cards;
    }

    public final void myPos(int team, int player, int seat) {
        makeAPICommandv2(AppProtocolConstants.MY_POSITION, team, player, seat);
    }

    public final void trickComplete(int player) {
        makeAPICommandv2(AppProtocolConstants.TRICK_COMPLETE, player);
    }

    public final void trickStart() {
        makeAPICommandv2(AppProtocolConstants.TRICK_START, "");
    }

    public final void teamBroadcast(ArrayList<String> teams) {
        makeAPICommandv2(AppProtocolConstants.SEATING_ORDER, teams);
    }

    public final void playedCard(int player, int cardID, boolean already_won) {
        makeAPICommandv2(AppProtocolConstants.CARD_PLAYED, player, cardID, already_won);
    }

    // index of the first card whose value (mod 1000) is lower than the given card's
    private int getPosition(Card card, ArrayList<Card> cards) {
        int i;
        int cID = card.getCard() % 1000;

        // If no card is lower, i ends at the list size and the card is appended.
        for (i = 0; i < cards.size(); i++) {
            if (cID > cards.get(i).getCard() % 1000) {
                break;
            }
        }

        return i;
    }

    public final void finalBidComm(int player, int bid) {
        makeAPICommandv2(AppProtocolConstants.FINAL_BID, player, bid);

    }

    public final void activatePlayer(int player) {
        makeAPICommandv2(AppProtocolConstants.ACTIVATE_PLAYER, player);
    }

    /**
     * Answer slot for playerSelect, written by onPlayCard.
     */
    private int _mCardPlayed;
    /**
     * Blocks until the peer answers PLAYER_SELECT with PLAY_CARD; onPlayCard stores the card and
     * releases this method, and -3 is returned if the connection drops first. The thread that runs
     * processAPI delivers the answer, so calling this from that thread would wait forever.
     */
    public final synchronized int playerSelect(int time, int round, int teamScore) throws InterruptedException {
        acquireLock();

        // Reset before sending so a value left from an earlier request is never returned.
        _mCardPlayed = -3;

        makeAPICommandv2(AppProtocolConstants.PLAYER_SELECT, time, round, teamScore);
        waitForResponse();

        return _mCardPlayed;
    }

    /**
     * Answer slot for nextBid, written by onGameBid.
     */
    private int _mCurBid;
    /**
     * Sends BIDDER_SELECT and waits for the GAME_BID reply, returning -3 if the connection drops.
     */
    public final synchronized int nextBid(int currentBid, int trumpCardID, boolean indi) throws InterruptedException {
        acquireLock();

        _mCurBid = -3;

        makeAPICommandv2(AppProtocolConstants.BIDDER_SELECT, currentBid, trumpCardID, indi);
        waitForResponse();

        return _mCurBid;
    }

    public final void bidMade(int player, int bid) {
        makeAPICommandv2(AppProtocolConstants.BID_MADE, player, bid);
    }

    public final void keptTrumpNotify(int player, boolean kept) {
        makeAPICommandv2(AppProtocolConstants.KEPT_TRUMP_NOTIF, player, kept);
    }

    public final void showTrumpNotify(int time) {
        makeAPICommandv2(AppProtocolConstants.SHOW_TRUMP_NOTIF, time);
    }

    public final void removeTrump(int player) {
        makeAPICommandv2(AppProtocolConstants.REMOVE_TRUMP_NOTIF, player);
    }

    public final void announceBlacks(int firstTeam, int scoreTeam1) {
        makeAPICommandv2(AppProtocolConstants.BLACK_COUNT, firstTeam, scoreTeam1);
    }

    public final void sendGameResult(String string) {
        makeAPICommandv2(AppProtocolConstants.GAME_RESULT, string);
    }

    public final void callCourt(String player) {
        makeAPICommandv2(AppProtocolConstants.COURT_CALLED, player);
    }

    public final void sendAck() {
        makeAPICommandv2(AppProtocolConstants.ACK, (Object) null);
    }

    protected void onSendAck() {}

    /**
     * Answer slot for askTrump, written by onShowTrump.
     */
    private int _mTrumpCardShown;
    /**
     * Sends ASK_TRUMP and waits for SHOW_TRUMP, whose int becomes the result; -3 if the connection
     * drops.
     */
    public final synchronized int askTrump() throws InterruptedException {
        acquireLock();

        _mTrumpCardShown = -3;

        makeAPICommandv2(AppProtocolConstants.ASK_TRUMP, (Object) null);
        waitForResponse();

        return _mTrumpCardShown;
    }

    public final void trumpOut() {
        makeAPICommandv2(AppProtocolConstants.TRUMP_OUT_NOTIF, (Object) null);
    }

    protected void onTrumpOut() {}

    public final void sendGameScore(int tricks, int score) {
        makeAPICommandv2(AppProtocolConstants.GAME_SCORE, tricks, score);
    }

    public final void holdTableRequest() {
        makeAPICommandv2(AppProtocolConstants.HOLD_TABLE_REQUEST, "");
    }

    public final void holdTableNotification(int nNotif, String message) {
        makeAPICommandv2(AppProtocolConstants.HOLD_TABLE_NOTIF, nNotif, message);
    }

    private boolean _mShuffleOrDeal;
    /**
     * Blocks until onShuffleDealSelect stores the response. Returns false if none was stored.
     */
    public final synchronized boolean dealerSelect() throws InterruptedException {
        acquireLock();
        _mShuffleOrDeal = false;

        makeAPICommandv2(AppProtocolConstants.DEALER_SELECT, (Object)null);
        waitForResponse();

        return _mShuffleOrDeal;
    }

    /**
     * Declares InterruptedException but only sends; it never waits.
     */
    public final void setDealer(int player) throws InterruptedException {
        makeAPICommandv2(AppProtocolConstants.SET_DEALER, player);
    }

    public final void shuffleDealSelect(int shuffle) {
        makeAPICommandv2(AppProtocolConstants.DEAL_CARDS, shuffle);
    }

    /**
     * Any positive value means true: 1 gives true, while 0 or -1 give false. An override must keep
     * the onReceivedClientResponse call or dealerSelect stays blocked.
     */
    protected void onShuffleDealSelect(int _shuffle) {
        _mShuffleOrDeal = _shuffle > 0;

        onReceivedClientResponse();
    }

    public final void showTrump(int time) {
        makeAPICommandv2(AppProtocolConstants.SHOW_TRUMP, time);
    }

    /**
     * Final, so no subclass can bypass the askTrump handoff.
     */
    protected final void onShowTrump(int _nTrump) {
        _mTrumpCardShown = _nTrump;

        onReceivedClientResponse();
    }

    /**
     * Console prompt for a bid that repeats until the number is 0 or at least the current bid.
     * With curBid 160, entering 150 prints the error and asks again, while 0 or 170 is returned.
     * An entry of -1 also loops, since -1 is the retry marker.
     */
    public int makeBid(String _curBid) {
        int curBid = Integer.parseInt(_curBid);

        int bid;

        do {
            System.out.print("What is your bid?");
            bid = InputUtils.getInputNumber();

            if (bid != 0 && bid < curBid) {
                System.out.println(bid + " is not a valid bid. Current bid is " + curBid);
                bid = -1;
            }
        } while (bid == -1);

        return bid;
    }

    public final void playCard(int card) {
        makeAPICommandv2(AppProtocolConstants.PLAY_CARD, card);
    }
	
	/**
	 * Completes playerSelect; an override that skips super leaves the waiting request blocked.
	 */
	protected void onPlayCard(int _card) {
		_mCardPlayed = _card;

        onReceivedClientResponse();
    }

    public final void gameBid(int bid) {
        makeAPICommandv2(AppProtocolConstants.GAME_BID, bid);
    }

    /**
     * Completes nextBid the same way; an override must keep the release call.
     */
    protected void onGameBid(int _bid){
        _mCurBid = _bid;

        onReceivedClientResponse();
    }

    /**
     * The empty hooks from here on are defaults; processAPI calls them with the decoded fields,
     * and a subclass overrides those it needs.
     */
    protected void onSendKeepAlive() {
    }

    public final void sendBroadcast(String str) {
        makeAPICommandv2(AppProtocolConstants.BROADCAST_MESSAGE, str);
    }

    protected void onSendBroadcast(String str) {
    }

    protected void onSendEmojiList(ArrayList<String> emojis) {

    }

    protected void onPlayerUpdate(ArrayList<String> playerNames) {

    }

	protected void onActivatePlayer(int _player){
		
	}
	
	protected void onTeamBroadcast(ArrayList<String> teams){
		
	}
	
	/**
	 * Received by the side asked for trump; the asker's askTrump returns only after a SHOW_TRUMP
	 * reply, which showTrump sends.
	 */
	protected void onAskTrump(){
		
	}
	
	protected void onBroadcastChat(int player, int nID) {

    }

    protected void onRequestChat() {

    }

    protected void onSendEmoji(int player, int nID) {

    }

    protected void onSendEmojiNotif(int playerFrom, int playerTo, int nID) {

    }

    protected void onAssignTeam(int team) {

    }

    protected void onCallCourt(String team) {

    }

    /**
     * Sends KEEP_TRUMP and waits for KEPT_TRUMP, whose boolean becomes the result; false if the
     * connection drops. Unlike the other blocking requests it is protected and not final.
     */
    protected synchronized boolean keepTrump(boolean onlyKeep) throws InterruptedException {
        acquireLock();
        _mNoTrumpCalled = false;

        makeAPICommandv2(AppProtocolConstants.KEEP_TRUMP, onlyKeep);
        waitForResponse();

        return _mNoTrumpCalled;
    }

    private boolean _mNoTrumpCalled;
    public final void keptTrump(boolean indi) {
        makeAPICommandv2(AppProtocolConstants.KEPT_TRUMP, indi);
    }

    /**
     * Completes keepTrump; an override must keep the onReceivedClientResponse call.
     */
    protected void onKeptTrump(boolean indi) {
        _mNoTrumpCalled = indi;

        onReceivedClientResponse();
    }

    /**
     * Received by the side asked by keepTrump, which stays blocked until keptTrump sends the
     * answer.
     */
    protected void onKeepTrump(boolean trump){
    }

    protected void onTrickStart() {

    }

    public final void saveGame() {
        makeAPICommandv2(AppProtocolConstants.SAVE_GAME, (Object)null);
    }

    protected void onSaveGame() {

    }

    public final void loadGame(int gameID) {
        makeAPICommandv2(AppProtocolConstants.LOAD_GAME, gameID);
    }

    protected void onLoadGame(int gameID) {

    }

    public final void getGameList() {
        makeAPICommandv2(AppProtocolConstants.GET_GAME_LIST, (Object)null);
    }

    protected void onGetGameList() {

    }

    public final void sendGameList(ArrayList<ArrayList<String>> games) {
        makeAPICommandv2(AppProtocolConstants.SEND_GAME_LIST, games);
    }

    /**
     * Rows come from getRowsOfStrings, matching sendGameList, whose nested lists APIBuilder writes
     * as an outer count, then each row's count and strings.
     */
    protected void onSendGameList(ArrayList<ArrayList<String>> games) {

    }

    public final void sendGameStatsHeaders(ArrayList<String> headers) {
        makeAPICommandv2(AppProtocolConstants.GAME_STATS_HEADERS, headers);
    }

    protected void onSendGameStatsHeaders(ArrayList<String> headers) {

    }

    protected void onSendGameStatsPlayers(int row, ArrayList<String> entries) {

    }

    protected void onMyPos(int team, int player, int seat) {

    }

    protected void onGetGameParams(ArrayList<Integer> time) {

    }

    protected void onKeptTrumpNotify(int player, boolean indi) {

    }

    /**
     * The peer's nextBid is released only by a GAME_BID reply, sent with gameBid.
     */
    protected void onNextBid(int currentBid, int time, boolean indi) {

    }

    protected void onBidMade(int player, int bid) {

    }

    protected void onFinalBidComm(int currentBid, int time) {

    }

    protected void onSetDealer(int dealer) {

    }

    protected void onDealHand(ArrayList<Card> cards) {

    }

    /**
     * The peer's playerSelect is released only by a PLAY_CARD reply, sent with playCard.
     */
    protected void onPlayerSelect(int time, int round, int bidAmount) {

    }

    protected void onPlayedCard(int player, int cardPlayed, boolean winningsecured) {

    }

    protected void onTrickComplete(int winner) {

    }

    /**
     * time receives the position argument of sendCountedCard, and otherCard receives its
     * remainingCards.
     */
    protected void onCountedCard(int time, Card card, int otherCard) {

    }

    protected void onShowTrumpNotify(int time) {

    }

    protected void onRemoveTrump(int player) {

    }

    protected void onAnnounceBlacks(int firstTeam, int scoreTeam1) {

    }

    /**
     * myscore receives the tricks argument of sendGameScore, and theirscore receives its score.
     */
    protected void onSendGameScore(int myscore, int theirscore) {

    }

    protected void onSendGameResult(String winners) {

    }

    protected void onHoldTableRequest() {

    }

    protected void onHoldTableNotification(int nNotif, String player){

    }

    protected void onLoginSuccess(int nUID){

    }

    protected void onAddUser(String userName, String firstName, String lastName){

    }

    protected void onSetPassword(String userName, String otp, String pwd) {

    }

    protected void onForgotPassword(String userName) {
        
    }

    protected void onAddUserSuccessful(boolean bSent, String message) {

    }

    protected void onOtpVerificationResponse(boolean bVerified) {
        
    }

    protected void onErrUserExists(String userName) {

    }

    protected void onGetKodiMessage(int playerID, int nMessage) {

    }

    protected void onInvalidLogin(String username) {

    }

    protected void onQuitGame(int nPlayerID, String strPlayer){

    }

    protected void onJoinSession(String userName, String pwd){

    }

    protected void onPreGamePos(int position) {

    }

    /**
     * The string is read first, then the int list, the order gamePredictor writes them.
     */
    protected void onGamePredictor(String text, ArrayList<Integer> indices){

    }

    protected void onSendGameStats(ArrayList<Integer> stats) {

    }

    protected void onIdentifyPlayer(){

    }

    /**
     * Receives local traces from onPanicException as well as PANIC_EXCEPTION messages from the
     * peer.
     */
    protected void onSendPanicException(String stackTrace) {

    }

    /**
     * The peer's dealerSelect is released only by a DEAL_CARDS reply, sent with shuffleDealSelect.
     */
    protected void onDealerSelect() {

    }

}
