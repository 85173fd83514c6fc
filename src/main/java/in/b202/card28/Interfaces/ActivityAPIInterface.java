/*
 * Callback contract between the network layer and the game screen. PlayerComm forwards each
 * incoming server event by calling the matching method here with the same arguments in the same
 * order, so an implementation gets one call per event. This type itself holds no state and
 * enforces no call order.
 */
package in.b202.card28.Interfaces;

import java.util.ArrayList;

import lib.deck.Card;

public interface ActivityAPIInterface {
    void onGetGameParams(ArrayList<Integer> msg);
    void onSendGameScore(int teamIndex, int teamScore);
    void onIdentifyPlayer();
    void onDealerSelect();
    /**
     * Receives the same list object PlayerComm was handed, since the forwarding passes the
     * reference along without building a new list.
     */
    void onDealHand(ArrayList<Card> msg);
    void onAskTrump();
    void onSendBroadcast(String msg);
    void onSendGameResult(String msg);
    void onMyPos(int playerIndex, int startTeam, int myPartner);
    void onTeamBroadcast(ArrayList<String> name);
    void onShowTrumpNotify(int card);
    void onPlayerUpdate(ArrayList<String> name);
    void onSendGameStatsHeaders(ArrayList<String> msg);
    void onSendGameStats(ArrayList<Integer> msg);
    void onSendGameStatsPlayers(int pos, ArrayList<String> msg);
    /**
     * Fed by PlayerComm.onSendPanicException, which skips the call entirely when PlayerComm was
     * built with a null activity.
     */
    void onInvalidLogin(String msg);
    void onLoginSuccess(int userid);
    void onSendGameList(ArrayList<ArrayList<String>> gameList);
    void onNextBid(int pos, int val, boolean isFinal);
    void onBidMade(int pos, int val);
    void onFinalBidComm(int pos, int val);
    void onRemoveTrump(int pos);
    /**
     * Cards arrive as integer IDs here and in onShowTrumpNotify, but as Card objects in onDealHand
     * and onCountedCard.
     */
    void onPlayedCard(int pos, int cardId, boolean trumpCut);
    void onActivatePlayer(int pos);
    void onTrickStart();
    void onTrickComplete(int pos);
    void onSetDealer(int pos);
    void onAddUserSuccessful(boolean isSuccess, String name);
    void onKeepTrump(boolean isTrump);
    void onKeptTrumpNotify(int pos, boolean isTrump);
    void onCallCourt(String msg);
    void onAnnounceBlacks(int teamID, int blackCount);
    void onPanicException(String error);
    void onHoldTableNotification(int seconds, String requestName);
    void onSendEmojiList(ArrayList<String> emojis);
    void onSendEmojiNotif(int myPos, int pos, int key);
    void onTrumpOut();
    void onOtpVerificationResponse(boolean status);
    void onQuitGame(int reason, String player);
    void onGetKodiMessage(int kodiPlayer, int card);
    void onCountedCard(int playerID, Card card, int count);
    void onGamePredictor(String msgType, ArrayList<Integer> winPercentage);
    void onPreGamePos(int pos);
    void notifyRequestPending();
    void onPlayerSelect(int playerIndex, int leadSuit, int trumpSuit);
}
