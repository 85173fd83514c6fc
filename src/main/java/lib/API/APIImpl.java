package lib.API;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import lib.Communication.ClientSession;
import lib.Communication.ServerSession;
import lib.Communication.Transport;
import lib.DataCallBackInterface;
import lib.InputUtils;
import lib.Util.Logger;
import lib.deck.Card;

/**
 * Dispatches decoded messages to overridable on* handlers and sends commands over a client or
 * server transport. The blocking request methods allow one outstanding request, released when the
 * matching response handler runs.
 */
public abstract class APIImpl implements DataCallBackInterface {
    private Transport _mTransport = null;
    private boolean _mIsRegistered = false;
	private boolean _mInNetworkThread = true;
	private boolean _mGotExit = false;

    private ArrayList<APIParser> _mPendingAPI = new ArrayList<APIParser>();
	
	private Object syncObject = new Object();

    private int nChannel = -1;
	
	/**
	 * In asynchronous mode the message is queued and the owner is notified. It must then call
	 * processPendingRequests on its own thread.
	 */
	@Override
	final public void processData(APIParser api) {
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

    protected abstract void notifyRequestPending();
	
    public void setAsynchronousMode() {
        _mInNetworkThread = false;
    }

    /**
     * Drains the queue in arrival order while holding its lock, so messages that arrive during
     * draining wait. Returns true once a dropped connection was seen.
     */
    final public boolean processPendingRequests(){
        synchronized(_mPendingAPI){
            while(_mPendingAPI.size() > 0){
                APIParser api = _mPendingAPI.get(0);
                processAPI(api);
                // remove(Object) drops the first equal entry, which is index 0 unless the parser
                // type defines its own equals.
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
            while(waitingForResponse) {
                try {
                    syncObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            waitingForResponse = true;
        }
    }
    private boolean waitingForResponse;

    /**
     * Loops to cover spurious wakeups. It returns only after a response handler clears the flag.
     */
    private void waitForResponse() throws InterruptedException {
        // wait for the response
        synchronized (syncObject) {
            while (waitingForResponse) {
                syncObject.wait();
            }
        }
    }

    private void onReceivedClientResponse() {
        synchronized(syncObject){
            waitingForResponse = false;
            syncObject.notifyAll();
        }
    }

    /**
     * Each case reads its arguments in the order the sender wrote them. Changing read order or
     * types here without matching the sender misreads the remaining bytes. Unknown codes are
     * ignored.
     */
    private void processAPI(APIParser api) {
        switch (api.getCommand()) {
            case 0:
                onSendKeepAlive();
                break;
            case 100:
                onIdentifyPlayer();
                break;
            case 40:
                onSendBroadcast(api.getString());
                break;
            case 5:
                onJoinSession(api.getString(), api.getString());
                break;
            case 2:
                onQuitGame(api.getInt(), api.getString());
                break;
            case 999:
                onInvalidLogin(api.getString());
                break;
            case 108:
                onPreGamePos(api.getInt());
                break;
            case 103:
                onTeamBroadcast(api.getStringList());
                break;
            case 102:
                onMyPos(api.getInt(), api.getInt(), api.getInt());
                break;
            case 104:
                onGetGameParams(api.getIntegerList());
                break;
            case 12:
                onKeptTrump(api.getBoolean());
                break;
            case 113:
                onNextBid(api.getInt(), api.getInt(), api.getBoolean());
                break;
            case 115:
                onBidMade(api.getInt(), api.getInt());
                break;
            case 117:
                onFinalBidComm(api.getInt(), api.getInt());
                break;
            case 11:
                onGameBid(api.getInt());
                break;
            case 128:
                onTrumpOut();
                break;
            case 109:
                onSetDealer(api.getInt());
                break;
            case 112:
                // Card lists arrive as a count followed by that many card ints, the same layout
                // APIBuilder uses for lists.
                ArrayList<Card> cards = new ArrayList<Card>();
                int nCards = api.getInt();

                for (int i = 0; i < nCards; i++) {
                    cards.add(new Card(api.getInt()));
                }

                onDealHand(cards);

                break;
            case 120:
                onPlayerSelect(api.getInt(), api.getInt(), api.getInt());
                break;
            case 121:
                onPlayedCard(api.getInt(), api.getInt(), api.getBoolean());
                break;
            case 122:
                onTrickComplete(api.getInt());
                break;
            case 123:
                onTrickStart();
                break;
            case 134:
                onCountedCard(api.getInt(), new Card(api.getInt()), api.getInt());
                break;
            case 29:
                onAskTrump();
                break;
            case 125:
                onShowTrump(api.getInt());
                break;
            case 118:
                onKeptTrumpNotify(api.getInt(), api.getBoolean());
                break;
            case 114:
                onKeepTrump(api.getBoolean());
                break;
            case 126:
                onShowTrumpNotify(api.getInt());
                break;
            case 127:
                onRemoveTrump(api.getInt());
                break;
            case 131:
                onAnnounceBlacks(api.getInt(), api.getInt());
                break;
            case 132:
                onSendGameScore(api.getInt(), api.getInt());
                break;
            case 133:
                onSendGameResult(api.getString());
                break;
            case 42:
                onSendEmoji(api.getInt(), api.getInt());
                break;
            case 43:
                onSendEmojiList(api.getStringList());
                break;
            case 105:
                onActivatePlayer(api.getInt());
                break;
            case 106:
                onDealerSelect();
                break;
            case 10:
                onShuffleDealSelect(api.getInt());
                break;
            case 101:
                onAssignTeam(api.getInt());
                break;
            case 124:
                onCallCourt(api.getString());
                break;
            case 49:
                onHoldTableRequest();
                break;
            case 161:
                onHoldTableNotification(api.getInt(), api.getString());
                break;
            case 164:
                onGamePredictor(api.getString(), api.getIntegerList());
                break;
            case 162:
                onGetKodiMessage(api.getInt(), api.getInt());
                break;
            case 152:
                onSendEmojiNotif(api.getInt(), api.getInt(), api.getInt());
                break;
            case 899:
                onSendPanicException(api.getString());
                break;
            case 107:
                onPlayerUpdate(api.getStringList());
                break;
            case 163:
                onSendGameStats(api.getIntegerList());
                break;
            case 165:
                onSendGameStatsPlayers(api.getInt(), api.getStringList());
                break;
            case 166:
                onSendGameStatsHeaders(api.getStringList());
                break;
            case 796:
                onSendGameList(api.getRowsOfStrings());
                break;
            case 799:
                onSaveGame();
                break;
            case 798:
                onLoadGame(api.getInt());
                break;
            case 797:
                onGetGameList();
                break;
            case 998:
                onLoginSuccess(api.getInt());
                break;
            case 997:
                onAddUser(api.getString(), api.getString(), api.getString());
                break;
            case 995:
                onAddUserSuccessful(api.getBoolean(), api.getString());
                break;
            case 1:
                onSendAck();
                break;
            case 996:
                onErrUserExists(api.getString());
                break;
            case 16:
                onPlayCard(api.getInt());
                break;
            case 994:
                onSetPassword(api.getString(), api.getString(), api.getString());
                break;
            case 991:
                onForgotPassword(api.getString());
                break;
            case 993:
                onOtpVerificationResponse(api.getBoolean());
                break;
            case 41:
                // requestChat and broadcastChat share the code: a client's request reaches the
                // server, the server's broadcast reaches the clients.
                if (nChannel == -1) {
                    onBroadcastChat(api.getInt(), api.getInt());
                } else {
                    onRequestChat();
                }
                break;

            default:
                break;
        }
    }

    @Override
    final public ByteBuffer getReadBuffer(){
        return _mReadBuffer;
    }

    /**
     * Holds 4096 bytes, twice the builder's 2048, so one full outgoing message fits.
     */
    private ByteBuffer _mReadBuffer = ByteBuffer.allocate(4096);

    /**
     * Always false here. Subclasses may override it.
     */
    @Override
    public boolean isLinkedUp() {
        return false;
    }

	/**
	 * Wraps the stack trace as a 899 message and handles it locally through processData. Nothing
	 * is sent.
	 */
	@Override
	final public void onPanicException(Throwable ex) {
		Logger.log("Panic. Panic");
		
		StringWriter errors = new StringWriter();
		ex.printStackTrace(new PrintWriter(errors));
		
		sendPanicException(errors.toString());
	}

    final public void register(ClientSession session) {
        _mTransport = session;
        _mIsRegistered = true;
    }

    /**
     * A channel other than -1 makes makeAPICommandv2 use the server session for that channel.
     */
    final public void register(int channel, ServerSession session) {
        nChannel = channel;

        _mTransport = session;
        _mIsRegistered = true;
    }

    /**
     * Throws NumberFormatException when the text before the first colon is not an integer.
     */
    public int getCommand(String cmd) {
        String[] pieces = cmd.split(":");

        return Integer.parseInt(pieces[0]);
    }

    /**
     * Returns only the text between the first and second colons. Any later pieces are dropped.
     */
    public String getParams(String cmd) {
        String[] pieces = cmd.split(":");

        if (pieces.length > 1) {
            return pieces[1];
        }

        return "";
    }

    /**
     * Does nothing until register has been called. Channel -1 assumes the transport is a
     * ClientSession, otherwise a ServerSession. The wrong session type throws ClassCastException.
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
        // The null adds no payload, so the message holds only the command code.
        makeAPICommandv2(0, (Object) null);
    }

    private void sendPanicException(String stackTrace) {
        int nAPICode = 899;
		
        APIParser api = new APIParser(new APIBuilder(nAPICode)
									  .add(stackTrace)
									  .build());
		
		processData(api);
    }

    public final void idenifyPlayer() {
        makeAPICommandv2(100, (Object) null);
    }

    public final void invalidLogin(String username) {
        makeAPICommandv2(999, username);
    }
	
    public final void loginSuccess(int nUID) {
        makeAPICommandv2(998, nUID);
    }

    public final void preGamePos(int position) {
        makeAPICommandv2(108, position);
    }

    public final void sendEmojiList(ArrayList<String> emojis) {
        makeAPICommandv2(43, emojis);
    }

    public final void playerUpdate(ArrayList<String> playerNames) {
        makeAPICommandv2(107, playerNames);
    }

    public final void joinSession(String strPlayer, String pwd){
        makeAPICommandv2(5, strPlayer, pwd);
    }

    public final void quitGame(int nPlayerID) {
        quitGame(nPlayerID, "");
    }

    public final void quitGame(int nPlayerID, String player) {
        makeAPICommandv2(2, nPlayerID, player);
    }

    public final void assignTeam(int teamNum) {
        makeAPICommandv2(101, teamNum);
    }

    public final void addUser(String pwd1, String pwd2, String phone_number) {
        makeAPICommandv2(997, pwd1, pwd2, phone_number);
    }

    public final void setPassword(String phone_number, String otp, String pwd) {
        makeAPICommandv2(994, phone_number, otp, pwd);
    }

    public final void forgotPassword(String phone_number) {
        makeAPICommandv2(991, phone_number);
    }

    public final void errUserExists(String phone_number) {
        makeAPICommandv2(996, phone_number);
    }

    public final void sendCountedCard(int position, Card card, int remainingCards) {
        makeAPICommandv2(134, position, card, remainingCards);
    }

    public final void addUserSuccssful(boolean bSent, String message) {
        makeAPICommandv2(995, bSent, message);
    }

    public final void otpVerificationResponse(boolean bVerified) {
        makeAPICommandv2(993, bVerified);
    }

    public final void getGameParams(ArrayList<Integer> params) {
        makeAPICommandv2(104, params);
    }

    public final void getKodiMessage(int playerID, int nMessage) {
        makeAPICommandv2(162, playerID, nMessage);
    }

    public final void dealHand(ArrayList<Card> cards) {
        makeAPICommandv2(112, cards);
    }

    public final void requestChat() {
        // The empty string still writes its encoded length and bytes into the message.
        makeAPICommandv2(41, "");
    }

    public final void broadcastChat(int player, int nID) {
        makeAPICommandv2(41, player, nID);
    }

    public final void sendEmoji(int player, int nID) {
        makeAPICommandv2(42, player, nID);
    }

    public final void sendEmojiNotif(int playerFrom, int playerTo, int nID) {
        makeAPICommandv2(152, playerFrom, playerTo, nID);
    }

    public final void sendGameStats(ArrayList<Integer> stats) {
        makeAPICommandv2(163, stats);
    }

    public final void sendGameStatsPlayers(int row, ArrayList<String> headers) {
        makeAPICommandv2(165, row, headers);
    }

    public final void gamePredictor(String text, ArrayList<Integer> indices) {
        makeAPICommandv2(164, text, indices);
    }

    /**
     * Inserts each comma-separated id into a copy of orig using getPosition. For example, adding
     * 1005 to [1009, 1002] gives [1009, 1005, 1002] when orig is sorted by value mod 1000, highest
     * first. A blank or non-numeric id throws NumberFormatException.
     */
    public ArrayList<Card> getCards(String str, ArrayList<Card> orig) {
        ArrayList<Card> cards = new ArrayList<Card>();

        if (orig.size() > 0) {
            cards.addAll(orig);
        }

        String[] cardIDs = str.split(",");

        for (int i = 0; i < cardIDs.length; i++) {
            Card card = new Card(Integer.parseInt(cardIDs[i]));

            int pos = getPosition(card, cards);

            cards.add(pos, card);
        }

        return cards;
    }

    public final void myPos(int team, int player, int seat) {
        makeAPICommandv2(102, team, player, seat);
    }

    public final void trickComplete(int player) {
        makeAPICommandv2(122, player);
    }

    public final void trickStart() {
        makeAPICommandv2(123, "");
    }

    public final void teamBroadcast(ArrayList<String> teams) {
        makeAPICommandv2(103, teams);
    }

    public final void playedCard(int player, int cardID, boolean already_won) {
        makeAPICommandv2(121, player, cardID, already_won);
    }

    // index of the first card whose value (mod 1000) is lower than the given card's
    private int getPosition(Card card, ArrayList<Card> cards) {
        // Returns cards.size() when no card is lower, so the new card goes at the end.
        int i;
        int cID = card.getCard() % 1000;

        for (i = 0; i < cards.size(); i++) {
            if (cID > cards.get(i).getCard() % 1000) {
                break;
            }
        }

        return i;
    }

    public final void finalBidComm(int player, int bid) {
        makeAPICommandv2(117, player, bid);

    }

    public final void activatePlayer(int player) {
        makeAPICommandv2(105, player);
    }

    private int _mCardPlayed;
    /**
     * Blocks until onPlayCard stores the response. -3 is returned if the wait ends without one
     * setting the value.
     */
    public final synchronized int playerSelect(int time, int round, int teamScore) throws InterruptedException {
        acquireLock();

        // Reset after taking the lock, so a stale value from an earlier request cannot be
        // returned.
        _mCardPlayed = -3;

        makeAPICommandv2(120, time, round, teamScore);
        waitForResponse();

        return _mCardPlayed;
    }

    private int _mCurBid;
    /**
     * Blocks until onGameBid stores the response. Returns -3 if none was stored.
     */
    public final synchronized int nextBid(int currentBid, int trumpCardID, boolean indi) throws InterruptedException {
        acquireLock();

        _mCurBid = -3;

        makeAPICommandv2(113, currentBid, trumpCardID, indi);
        waitForResponse();

        return _mCurBid;
    }

    public final void bidMade(int player, int bid) {
        makeAPICommandv2(115, player, bid);
    }

    public final void keptTrumpNotify(int player, boolean kept) {
        makeAPICommandv2(118, player, kept);
    }

    public final void showTrumpNotify(int time) {
        makeAPICommandv2(126, time);
    }

    public final void removeTrump(int player) {
        makeAPICommandv2(127, player);
    }

    public final void announceBlacks(int firstTeam, int scoreTeam1) {
        makeAPICommandv2(131, firstTeam, scoreTeam1);
    }

    public final void sendGameResult(String string) {
        makeAPICommandv2(133, string);
    }

    public final void callCourt(String player) {
        makeAPICommandv2(124, player);
    }

    public final void sendAck() {
        makeAPICommandv2(1, (Object) null);
    }

    protected void onSendAck() {}

    private int _mTrumpCardShown;
    /**
     * Blocks until onShowTrump stores the response. Returns -3 if none was stored.
     */
    public final synchronized int askTrump() throws InterruptedException {
        acquireLock();

        _mTrumpCardShown = -3;

        makeAPICommandv2(29, (Object) null);
        waitForResponse();

        return _mTrumpCardShown;
    }

    public final void trumpOut() {
        makeAPICommandv2(128, (Object) null);
    }

    protected void onTrumpOut() {}

    public final void sendGameScore(int tricks, int score) {
        makeAPICommandv2(132, tricks, score);
    }

    public final void holdTableRequest() {
        makeAPICommandv2(49, "");
    }

    public final void holdTableNotification(int nNotif, String message) {
        makeAPICommandv2(161, nNotif, message);
    }

    private boolean _mShuffleOrDeal;
    /**
     * Blocks until onShuffleDealSelect stores the response. Returns false if none was stored.
     */
    public final synchronized boolean dealerSelect() throws InterruptedException {
        acquireLock();
        _mShuffleOrDeal = false;

        makeAPICommandv2(106, (Object)null);
        waitForResponse();

        return _mShuffleOrDeal;
    }

    public final void setDealer(int player) throws InterruptedException {
        makeAPICommandv2(109, player);
    }

    public final void shuffleDealSelect(int shuffle) {
        makeAPICommandv2(10, shuffle);
    }

    /**
     * Any positive value counts as true.
     */
    protected void onShuffleDealSelect(int _shuffle) {
        _mShuffleOrDeal = _shuffle > 0;

        onReceivedClientResponse();
    }

    public final void showTrump(int time) {
        makeAPICommandv2(125, time);
    }

    /**
     * Final so the value is always stored and the waiting askTrump is always released.
     */
    protected final void onShowTrump(int _nTrump) {
        _mTrumpCardShown = _nTrump;

        onReceivedClientResponse();
    }

    /**
     * Reads from the console until the bid is 0 or at least the current bid. An input of -1 also
     * asks again.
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
        makeAPICommandv2(16, card);
    }
	
	/**
	 * Overriding without calling super leaves playerSelect blocked.
	 */
	protected void onPlayCard(int _card) {
		_mCardPlayed = _card;

        onReceivedClientResponse();
    }

    public final void gameBid(int bid) {
        makeAPICommandv2(11, bid);
    }

    protected void onGameBid(int _bid){
        _mCurBid = _bid;

        onReceivedClientResponse();
    }

    protected void onSendKeepAlive() {
    }

    public final void sendBroadcast(String str) {
        makeAPICommandv2(40, str);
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
     * Blocks until onKeptTrump stores the response. Returns false if none was stored.
     */
    protected synchronized boolean keepTrump(boolean onlyKeep) throws InterruptedException {
        acquireLock();
        _mNoTrumpCalled = false;

        makeAPICommandv2(114, onlyKeep);
        waitForResponse();

        return _mNoTrumpCalled;
    }

    private boolean _mNoTrumpCalled;
    public final void keptTrump(boolean indi) {
        makeAPICommandv2(12, indi);
    }

    protected void onKeptTrump(boolean indi) {
        _mNoTrumpCalled = indi;

        onReceivedClientResponse();
    }

    protected void onKeepTrump(boolean trump){
    }

    protected void onTrickStart() {

    }

    public final void saveGame() {
        makeAPICommandv2(799, (Object)null);
    }

    protected void onSaveGame() {

    }

    public final void loadGame(int gameID) {
        makeAPICommandv2(798, gameID);
    }

    protected void onLoadGame(int gameID) {

    }

    public final void getGameList() {
        makeAPICommandv2(797, (Object)null);
    }

    protected void onGetGameList() {

    }

    public final void sendGameList(ArrayList<ArrayList<String>> games) {
        makeAPICommandv2(796, games);
    }

    protected void onSendGameList(ArrayList<ArrayList<String>> games) {

    }

    public final void sendGameStatsHeaders(ArrayList<String> headers) {
        makeAPICommandv2(166, headers);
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

    protected void onPlayerSelect(int time, int round, int bidAmount) {

    }

    protected void onPlayedCard(int player, int cardPlayed, boolean winningsecured) {

    }

    protected void onTrickComplete(int winner) {

    }

    protected void onCountedCard(int time, Card card, int otherCard) {

    }

    protected void onShowTrumpNotify(int time) {

    }

    protected void onRemoveTrump(int player) {

    }

    protected void onAnnounceBlacks(int firstTeam, int scoreTeam1) {

    }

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

    protected void onAddUser(String pwd1, String pwd2, String phone_number){

    }

    protected void onSetPassword(String phone_number, String otp, String pwd) {

    }

    protected void onForgotPassword(String phone_number) {
        
    }

    protected void onAddUserSuccessful(boolean bSent, String message) {

    }

    protected void onOtpVerificationResponse(boolean bVerified) {
        
    }

    protected void onErrUserExists(String phone_number) {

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

    protected void onGamePredictor(String text, ArrayList<Integer> indices){

    }

    protected void onSendGameStats(ArrayList<Integer> stats) {

    }

    protected void onIdentifyPlayer(){

    }

    protected void onSendPanicException(String stackTrace) {

    }

    protected void onDealerSelect() {

    }

}
