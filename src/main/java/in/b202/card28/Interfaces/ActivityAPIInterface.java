package in.b202.card28.Interfaces;

import java.util.ArrayList;

import lib.deck.Card;

/**
 * Callbacks raised on the screen side for each message the server sends; PlayerComm forwards them
 * one to one, on the thread that delivers server messages.
 */
public interface ActivityAPIInterface {
    void onGetGameParams(ArrayList<Integer> msg);
    void onSendGameScore(int a, int b);
    void onIdentifyPlayer();
    void onDealerSelect();
    void onDealHand(ArrayList<Card> msg);
    void onAskTrump();
    void onSendBroadcast(String msg);
    void onSendGameResult(String msg);
    void onMyPos(int pos, int size, int teamid);
    void onTeamBroadcast(ArrayList<String> name);
    void onShowTrumpNotify(int pos);
    void onPlayerUpdate(ArrayList<String> name);
    void onSendGameStatsHeaders(ArrayList<String> msg);
    void onSendGameStats(ArrayList<Integer> msg);
    void onSendGameStatsPlayers(int pos, ArrayList<String> msg);
    void onInvalidLogin(String msg);
    void onLoginSuccess(int userid);
    void onSendGameList(ArrayList<ArrayList<String>> gameList);
    void onNextBid(int pos, int val, boolean isFinal);
    void onBidMade(int pos, int val);
    void onFinalBidComm(int pos, int val);
    void onRemoveTrump(int pos);
    /**
     * cardId is an integer id here, while onCountedCard also passes a Card object.
     */
    void onPlayedCard(int pos, int cardId, boolean trumpCut);
    void onActivatePlayer(int pos);
    void onTrickStart();
    void onTrickComplete(int pos);
    void onSetDealer(int pos);
    void onAddUserSuccessful(boolean isSuccess, String otpSrc);
    void onKeepTrump(boolean isTrump);
    void onKeptTrumpNotify(int pos, boolean isTrump);
    void onCallCourt(String msg);
    void onAnnounceBlacks(int pos, int blackCount);
    void onPanicException(String error);
    void onHoldTableNotification(int pos, String ipPort);
    void onSendEmojiList(ArrayList<String> emojis);
    void onSendEmojiNotif(int myPos, int pos, int key);
    void onTrumpOut();
    void onOtpVerificationResponse(boolean status);
    void onQuitGame(int pos, String game);
    void onGetKodiMessage(int pos, int type);
    void onCountedCard(int cardId, Card card, int pos);
    void onGamePredictor(String msgType, ArrayList<Integer> winPercentage);
    void onPreGamePos(int pos);
    void notifyRequestPending();
    /**
     * PlayerComm passes its own arguments through in order, so the values named next, cur and pos
     * arrive here as pos, prev and next.
     */
    void onPlayerSelect(int pos, int prev, int next);
}
