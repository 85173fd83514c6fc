/*
 * Bridges a network session and the game screen. Each overridden handler from APIImpl passes its
 * arguments unchanged to the same-named ActivityAPIInterface method, except that
 * onSendPanicException becomes onPanicException. connectToServer creates a ClientSession, connects
 * it with this object passed along, and only on success switches both this object and the session
 * to asynchronous mode and registers the session. disconnect shuts that session down. Only the
 * panic handler checks the activity for null; every other handler relies on a non-null activity
 * from the constructor.
 */
package in.b202.card28.Team;

import in.b202.card28.Interfaces.ActivityAPIInterface;

import java.util.ArrayList;

import lib.API.APIImpl;
import lib.Communication.ClientSession;
import lib.deck.Card;

//Is a two way comm channel.

public class PlayerComm extends APIImpl {
    /**
     * Set once in the constructor and never replaced; a null here makes every handler except
     * onSendPanicException throw NullPointerException.
     */
    private ActivityAPIInterface _mActivity;
    /**
     * Null until connectToServer runs; a failed connect resets it to null, a successful one keeps
     * it.
     */
    private ClientSession _mTransport;

    /**
     * The activity given here is the fixed target of every handler below; no transport exists
     * until connectToServer is called.
     */
    public PlayerComm(ActivityAPIInterface apii) {
        _mActivity = apii;
    }

    /**
     * Reports the link as up unconditionally, whatever the state of _mTransport.
     */
    @Override
    public boolean isLinkedUp() {
        return true;
    }

    @Override
    protected void onSendEmojiList(ArrayList<String> emojiList) {
        _mActivity.onSendEmojiList(emojiList);
    }

    /**
     * The only handler guarding against a null activity, and the only one whose outgoing method
     * name differs from its own.
     */
    @Override
    public void onSendPanicException(String stackTrace) {
        if (_mActivity != null) {
            _mActivity.onPanicException(stackTrace);
        }
    }

    @Override
    protected void onPlayerUpdate(ArrayList<String> select) {
        _mActivity.onPlayerUpdate(select);
    }

    @Override
    protected void onIdentifyPlayer() {
        _mActivity.onIdentifyPlayer();
    }

    @Override
    protected void onInvalidLogin(String msg) {
        _mActivity.onInvalidLogin(msg);
    }

    /**
     * The value named status here arrives at the activity as its userid argument.
     */
    @Override
    protected void onLoginSuccess(int status) {
        _mActivity.onLoginSuccess(status);
    }

    @Override
    protected void onSendBroadcast(String data) {
        _mActivity.onSendBroadcast(data);
    }

    @Override
    protected void onGetGameParams(ArrayList<Integer> msg) {
        _mActivity.onGetGameParams(msg);
    }

    @Override
    protected void onTeamBroadcast(ArrayList<String> data) {
        _mActivity.onTeamBroadcast(data);
    }

    @Override
    protected void onMyPos(int playerIndex, int startTeam, int myPartner) {
        _mActivity.onMyPos(playerIndex, startTeam, myPartner);
    }

    @Override
    protected void onDealerSelect() {
        _mActivity.onDealerSelect();
    }

    @Override
    protected void onSetDealer(int dealer) {
        _mActivity.onSetDealer(dealer);
    }

    @Override
    protected void onActivatePlayer(int pos) {
        _mActivity.onActivatePlayer(pos);
    }

    @Override
    protected void onDealHand(ArrayList<Card> cards) {
        _mActivity.onDealHand(cards);
    }

    /**
     * prevBid and raise are passed positionally into the activity's val and isFinal parameters.
     */
    @Override
    protected void onNextBid(int pos, int prevBid, boolean raise) {
        _mActivity.onNextBid(pos, prevBid, raise);
    }

    @Override
    protected void onBidMade(int pos, int bid) {
        _mActivity.onBidMade(pos, bid);
    }

    @Override
    protected void onTrumpOut() {
        _mActivity.onTrumpOut();
    }

    @Override
    protected void onOtpVerificationResponse(boolean res) {
        _mActivity.onOtpVerificationResponse(res);
    }

    @Override
    protected void onGetKodiMessage(int kodiPlayer, int card) {
        _mActivity.onGetKodiMessage(kodiPlayer, card);
    }

    @Override
    protected void onGamePredictor(String msgType, ArrayList<Integer> winPercentage) {
        _mActivity.onGamePredictor(msgType, winPercentage);
    }

    @Override
    protected void onCountedCard(int pos, Card card, int count) {
        _mActivity.onCountedCard(pos, card, count);
    }

    @Override
    protected void onPreGamePos(int playerPos) {
        _mActivity.onPreGamePos(playerPos);
    }

    @Override
    protected void onSendGameStatsHeaders(ArrayList<String> stats) {
        _mActivity.onSendGameStatsHeaders(stats);
    }

    @Override
    protected void onSendGameStats(ArrayList<Integer> stats) {
        _mActivity.onSendGameStats(stats);
    }

    @Override
    protected void onSendGameStatsPlayers(int pos, ArrayList<String> values) {
        _mActivity.onSendGameStatsPlayers(pos, values);
    }

    @Override
    protected void onKeepTrump(boolean canKeep) {
        _mActivity.onKeepTrump(canKeep);
    }

    @Override
    protected void onKeptTrumpNotify(int pos, boolean kept) {
        _mActivity.onKeptTrumpNotify(pos, kept);
    }

    @Override
    protected void onSendGameList(ArrayList<ArrayList<String>> gameList) {
        _mActivity.onSendGameList(gameList);
    }

    @Override
    protected void onFinalBidComm(int pos, int val) {
        _mActivity.onFinalBidComm(pos, val);
    }

    @Override
    protected void onRemoveTrump(int pos) {
        _mActivity.onRemoveTrump(pos);
    }

    @Override
    protected void onTrickComplete(int pos) {
        _mActivity.onTrickComplete(pos);
    }

    @Override
    protected void onTrickStart() {
        _mActivity.onTrickStart();
    }

    @Override
    protected void onHoldTableNotification(int seconds, String requestName) {
        _mActivity.onHoldTableNotification(seconds, requestName);
    }

    /**
     * Card identity stays an integer ID here rather than being turned into a Card.
     */
    @Override
    protected void onPlayedCard(int pos, int cardID, boolean trumpCut) {
        _mActivity.onPlayedCard(pos, cardID, trumpCut);
    }

    @Override
    protected void onAskTrump() {
        _mActivity.onAskTrump();
    }

    @Override
    protected void onShowTrumpNotify(int card) {
        _mActivity.onShowTrumpNotify(card);
    }

    /**
     * Source and destination positions map onto the activity's myPos and pos, in that order.
     */
    @Override
    protected void onSendEmojiNotif(int srcPos, int destPos, int key) {
        _mActivity.onSendEmojiNotif(srcPos, destPos, key);
    }

    @Override
    protected void onSendGameScore(int teamIndex, int teamScore) {
        _mActivity.onSendGameScore(teamIndex, teamScore);
    }

    @Override
    protected void onPlayerSelect(int playerIndex, int leadSuit, int trumpSuit) {
        _mActivity.onPlayerSelect(playerIndex, leadSuit, trumpSuit);
    }

    @Override
    protected void onCallCourt(String msg) {
        _mActivity.onCallCourt(msg);
    }

    @Override
    protected void onAnnounceBlacks(int teamID, int count) {
        _mActivity.onAnnounceBlacks(teamID, count);
    }

    @Override
    protected void onSendGameResult(String output) {
        _mActivity.onSendGameResult(output);
    }

    @Override
    protected void onAddUserSuccessful(boolean isSuccess, String name) {
        _mActivity.onAddUserSuccessful(isSuccess, name);
    }

    /**
     * quit and msg reach the activity as reason and player.
     */
    @Override
    protected void onQuitGame(int quit, String msg) {
        _mActivity.onQuitGame(quit, msg);
    }

    @Override
    protected void notifyRequestPending() {
        _mActivity.notifyRequestPending();
    }

    /**
     * Connects once; a later call returns true without reconnecting while a connected transport
     * exists, and tries again after a failed one.
     */
    public boolean connectToServer(String srv, int port) {
        if (_mTransport != null) return true;

        // A transport whose connect fails is shut down and dropped, so a later call tries again.
        _mTransport = new ClientSession();
        // status decides the branch below; on false nothing is switched to asynchronous mode and
        // nothing is registered.
        boolean status = _mTransport.connect(srv, port, this);

        if (status) {
            // This object and the session both switch to asynchronous handling before the session
            // is registered, and only after a successful connect.
            setAsynchronousMode();
            _mTransport.setAsynchronousWrite();
            register(_mTransport);
        } else {
            _mTransport.shutdown();
            _mTransport = null;
        }
        return status;
    }

    /**
     * Does nothing when no connection was made.
     */
    public void disconnect() {
        // The guard covers calls made before connectToServer or after a failed attempt, when
        // _mTransport is null.
        if (_mTransport != null) {
            _mTransport.shutdown();
        }
    }

}
