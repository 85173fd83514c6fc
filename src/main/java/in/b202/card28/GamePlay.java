/*
 * Runs the client screen of a networked trick-taking card game. It lays out the player seats,
 * receives server events through the callback interfaces it implements, and turns the user's taps
 * into requests on a PlayerComm connection. onCreate builds the views and listeners.
 * checkForAppUpdates then either starts an immediate Play Core update or calls joinSession, which
 * connects to the server and creates a main-looper Handler that drains pending server requests
 * each time notifyRequestPending fires. Server callbacks arrive as login, team and seat setup
 * (onTeamBroadcast before onMyPos), dealing, bidding and keeping trump, trick play, and finally
 * round scoring in onAnnounceBlacks. Shared fields such as isBidding, isPlaying, _mLeadSuit,
 * _mTrumpSuit and _mTrumpMgmt decide how playedCard handles card taps coming from HandViewAdapter.
 */
package in.b202.card28;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.paris.Paris;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import in.b202.card28.Adapters.EmojiSelectAdapter;
import in.b202.card28.Adapters.GameLoadAdapter;
import in.b202.card28.Adapters.GameStatAdapter;
import in.b202.card28.Adapters.HandViewAdapter;
import in.b202.card28.Adapters.PanicHandler;
import in.b202.card28.Chat.AudioRecordPlayback;
import in.b202.card28.Chat.ChatClientV2;
import in.b202.card28.Deck.BidDisplayHandler;
import in.b202.card28.Deck.BlackManagement;
import in.b202.card28.Deck.ExCard;
import in.b202.card28.Deck.PrefMgr;
import in.b202.card28.Deck.TrickManagement;
import in.b202.card28.Deck.TrumpMgmt;
import in.b202.card28.Fragments.AddUser;
import in.b202.card28.Fragments.ForgotPassword;
import in.b202.card28.Fragments.GameStatFragment;
import in.b202.card28.Fragments.SetPassword;
import in.b202.card28.Fragments.UserName;
import in.b202.card28.Interfaces.ActivityAPIInterface;
import in.b202.card28.Interfaces.AddUserInterface;
import in.b202.card28.Interfaces.AudioReceive;
import in.b202.card28.Interfaces.BidInterface;
import in.b202.card28.Interfaces.CardPlay;
import in.b202.card28.Interfaces.ChatInterface;
import in.b202.card28.Interfaces.GameListInterface;
import in.b202.card28.Interfaces.TrumpMgmtInterface;
import in.b202.card28.Interfaces.UserNameInterface;
import in.b202.card28.Team.ClientPlayer;
import in.b202.card28.Team.PlayerComm;

import java.util.ArrayList;

import lib.deck.Card;

public class GamePlay extends AppCompatActivity
        implements ActivityAPIInterface, CardPlay, BidInterface, UserNameInterface, AudioReceive, AddUserInterface, TrumpMgmtInterface, ChatInterface, GameListInterface {

    //Member variables
    private PlayerComm _mPlayerComm ;
    /**
     * Shuffle and deal are shown only after onDealerSelect. The login button's activated state
     * mirrors the login state, and doLogin uses it to choose between logging in and logging out.
     */
    private ImageButton _mShuffleButton, _mDealButton, _recordButton, _mLoginButton;
    private TextView _mHoldTextView;
    private RecyclerView _mySideCardView, _mEmojiSelectView;
    private String serverAddress;
    /**
     * Seat layout view IDs from ServerConstants, indexed by on-screen seat position rather than by
     * server player index. ClientPlayer.getPos converts a player index into an index here once
     * onMyPos has run.
     */
    private int [] _mBidViewArray;
    /**
     * Created per round in onKeptTrumpNotify and set back to null in onRemoveTrump, so every use
     * outside those two callbacks must check for null first.
     */
    private TrumpMgmt _mTrumpMgmt = null;
    /**
     * Filled by onTeamBroadcast in server order, so a list index is the player index that later
     * callbacks pass in. Reads from it assume onTeamBroadcast has already arrived.
     */
    private ArrayList<ClientPlayer> _cPlayers = new ArrayList<>();
    private HandViewAdapter _handAdapter;
    /**
     * Indexed by team ID: onTrickComplete increments the entry for the trick winner's team.
     * onMyPos attaches index 0 to the myBlackTrick view and index 1 to the oppBlackTrick view.
     */
    private ArrayList<TrickManagement> _mTrickCount = new ArrayList<>();
    /**
     * Empty until onMyPos adds one BlackManagement per team. onAnnounceBlacks indexes it by team
     * ID.
     */
    private ArrayList<BlackManagement> _mBlackCount = new ArrayList<>();

    private AudioRecordPlayback _mAudioHandler;

    private ChatClientV2 _mChatClient = null;
    private View _mCourtView;
    private ImageView _mTrumpSuitView;
    /**
     * When true, cBitMap holds a capture of the hand taken by saveCurrentHandImage.
     * onAnnounceBlacks shares it and resets the flag, and saveCurrentHandImage refuses to take a
     * second capture while the flag is set.
     */
    private boolean shareScreenShot = false;
    private Bitmap cBitMap;
    private AppCompatButton _mNoTrumpButton;
    private Animation _mBlink;

    //Custom message handler
    private Handler _mProcessHandler;
    private BidDisplayHandler _mBidDisplayHandler;
    private ImageButton _infoButton, _mLoadSaveButton;

    private ListView _mGameListView;
    private GameStatFragment _mGameStatFragment;

    //Memory Variables
    private int _mPlayerType = -1, _mLeadSuit = -1, _mTrumpSuit = -1;
    /**
     * Indexed by ClientPlayer.getTeamID(), so team 0 uses AppTheme and team 1 uses
     * AppTheme_Reverse. Each use is followed by setTheme(R.style.AppTheme) to restore the default.
     */
    private int [] themeID = { R.style.AppTheme, R.style.AppTheme_Reverse };
    /**
     * Request code passed to startUpdateFlowForResult. onActivityResult matches on it to recognise
     * the result of the update flow.
     */
    private int MY_REQUEST_CODE = 85;

    private String loginName, loginPassword;

    private CountDownTimer _mCountDownTimer = null;
    private boolean _mChatEnabled = true;

    /**
     * isBidding routes card taps in playedCard to trump selection, and isPlaying routes them to
     * card play. _mNoBidCalled makes onNextBid pass automatically and is reset on every deal.
     * _mGameStarted switches emoji seat mapping from raw indices to ClientPlayer positions.
     */
    private boolean isBidding = false, _mNoBidCalled, _mGameStarted = false;
    /**
     * _mTrumpPlayer marks this client as the one holding a kept trump, which gates court
     * eligibility in onPlayerSelect. _mTrumpAskedInThisTrick makes canPlayCard require a trump
     * once trump has been asked, and it is cleared after a successful play.
     */
    private boolean isPlaying = false, _mTrumpPlayer = false, _mTrumpAskedInThisTrick = false;
    private ImageView _mWinPredict;
    private ImageView _mPlayerRating;
    private ViewGroup _mSaveGameLayout;
    private GameStatAdapter _mGameAdapter;
    private GameLoadAdapter _mGameLoadAdapter;
    private Ringtone _mRingTone;

    private ViewGroup _mTableDummy;

    private UserName _mUserNameFragment;
    private SetPassword _mPassFragment;
    private ForgotPassword _mForgotPasswordFragment;
    private ViewGroup _mInfoLayout, _mPredictLayout;

    private AddUser _mNewUser;
    private ArrayList<String> _mEmojiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // Installed before any other setup, so an uncaught exception on any thread reaches
        // PanicHandler, which is given this activity.
        Thread.setDefaultUncaughtExceptionHandler(new PanicHandler(this));

        setContentView(R.layout.activity_game_play);

        // The completion listener is empty. Ad loading below does not wait for initialization to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The length of this array fixes the seat count used everywhere else, including rotation,
        // clearing loops and the empty-seat reset in onPlayerUpdate.
        _mBidViewArray = ServerConstants.getPlayerIDs();

        int numPlayers = _mBidViewArray.length;

        for (int i = 0; i < numPlayers; i++) {
            View viewLayout = findViewById(_mBidViewArray[i]);
            View viewRot = viewLayout.findViewById(R.id.playerRot);
            // Integer division sets each seat's rotation. With four seats the step is 90, so seats
            // 0 to 3 are turned 0, 90, 180 and 270 degrees.
            viewRot.setRotation((360/numPlayers)*i);

            TextView playerName = viewLayout.findViewById(R.id.pName);

            // Long-pressing a name opens the emoji picker aimed at that seat. The target is read
            // from the name's tag, which onPlayerUpdate and onMyPos set to an Integer player
            // index; the cast assumes such a tag is present.
            playerName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    _mEmojiSelectView.setVisibility(View.VISIBLE);
                    ((EmojiSelectAdapter)_mEmojiSelectView.getAdapter()).setTarget((Integer) v.getTag());
                    return true;
                }
            });

            // Names start disabled and are enabled once onPlayerUpdate or onMyPos fills a seat.
            // handleChat also disables them whenever chat is off.
            playerName.setEnabled(false);
        }

        // The shared recorder/player instance. onCompletion plays back finished audio files
        // through it.
        _mAudioHandler = AudioRecordPlayback.getInstance(this);

        int noOfTricks = ServerConstants.getNoOfTricks();
        _handAdapter = new HandViewAdapter(this, this, noOfTricks);

        _mBidDisplayHandler = new BidDisplayHandler(this, findViewById(R.id.bidLayout));

        // Two entries, one per team, added before onMyPos binds their text views, so
        // onTrickComplete can index them by team ID 0 or 1.
        _mTrickCount.add(new TrickManagement());
        _mTrickCount.add(new TrickManagement());

        _mShuffleButton = findViewById(R.id.shuffle);
        _mDealButton = findViewById(R.id.deal);
        _recordButton = findViewById(R.id.recordAudio);
        _mHoldTextView = findViewById(R.id.holdButton);
        _mLoginButton = findViewById(R.id.loginButton);
        _mySideCardView = findViewById(R.id.handCard);
        _mEmojiSelectView = findViewById(R.id.emojiList);
        _mGameListView = findViewById(R.id.game_load_list);
        _mSaveGameLayout = findViewById(R.id.save_game_layout);
        _mCourtView = findViewById(R.id.courtButton);
        _mTrumpSuitView = findViewById(R.id.trumpSuit);
        _mNoTrumpButton = findViewById(R.id.noTrumpButton);
        _infoButton = findViewById(R.id.info_button);
        _mLoadSaveButton = findViewById(R.id.save_button);
        // Not activated means a long press asks for the saved-game list. onMyPos activates it once
        // seats are assigned, and from then on a long press saves the current game.
        _mLoadSaveButton.setActivated(false);
        _mInfoLayout = findViewById(R.id.info_layout);
        _mPredictLayout = findViewById(R.id.predict_layout);
        _mTableDummy = findViewById(R.id.table_dummy);
        _mWinPredict = findViewById(R.id.winpredictor);
        _mPlayerRating = findViewById(R.id.playerrating);

        // Hidden until onGamePredictor shows it for five seconds.
        _mPredictLayout.setVisibility(View.INVISIBLE);



        View _fullLayout = findViewById(R.id.full_screen);

        // A long press sends a hold-table request and disables the control.
        // onHoldTableNotification re-enables it and restarts the countdown.
        _mHoldTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setEnabled(false);
                _mPlayerComm.holdTableRequest();
                return true;
            }
        });

        // Enabled in onDealHand so the player can capture the hand with a long press, and disabled
        // again after a capture or once a trump has been kept.
        _mTableDummy.setEnabled(false);
        _mTableDummy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveCurrentHandImage();
                return true;
            }
        });

        // Show the stats dialog backed by _mGameAdapter. The button stays disabled until onMyPos.
        _infoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                _mGameStatFragment.show(getSupportFragmentManager(), "Hi");
                return true;
            }
        });
        _infoButton.setEnabled(false);

        _mLoadSaveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The activated state flips this button between saving the current game and
                // listing saved games, as set up above.
                if (v.isActivated()) {
                    _mPlayerComm.saveGame();
                } else {
                    _mPlayerComm.getGameList();
                }
                return true;
            }
        });

        _mySideCardView.setAdapter(_handAdapter);
        _mySideCardView.addItemDecoration(_handAdapter.getDecorator());
        _mEmojiSelectView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // A touch anywhere on the full layout closes the emoji picker and the save/load list. It
        // consumes the event only when it actually closed something, so ordinary touches pass
        // through.
        _fullLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean retValue = false;

                if (_mEmojiSelectView.isShown()) {
                   _mEmojiSelectView.setVisibility(View.INVISIBLE);
                   retValue = true;
                }

                if (_mSaveGameLayout.isShown()) {
                   _mSaveGameLayout.setVisibility(View.INVISIBLE);
                   retValue = true;
                }

                // Returns true only when an overlay was hidden.
                return retValue;
            }
        });

        _mBlink  = AnimationUtils.loadAnimation(this,R.anim.blink);

        // A long press toggles _mChatEnabled. handleChat then updates the button's activated state
        // and which player names accept emoji long presses.
        _recordButton.setEnabled(true);
        _recordButton.setClickable(true);
        _recordButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                _mChatEnabled = !_mChatEnabled;
                handleChat();
                return true;
            }
        });

        _mGameAdapter = new GameStatAdapter(this);
        _mGameLoadAdapter = new GameLoadAdapter(this,this);

        _mGameListView.setAdapter(_mGameLoadAdapter);

        // The hand starts disabled. onKeepTrump and onPlayerSelect enable it only when a tap
        // should do something.
        _handAdapter.disableHand();
        _mTrumpSuitView.setVisibility(View.INVISIBLE);

        // Address for joinSession, read from resources. The port comes from ServerConstants.
        serverAddress = getResources().getString(R.string.server_address);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        _mRingTone = RingtoneManager.getRingtone(getApplicationContext(),notification);

        // The login fragment and the other dialogs below each receive the support FragmentManager
        // before first use so they can show themselves later.
        _mUserNameFragment = new UserName();
        _mUserNameFragment.setFM(getSupportFragmentManager());

        // Preferences must be initialised before onIdentifyPlayer reads the saved login or
        // onLoginSuccess writes it.
        PrefMgr.getInstance().initPrefs(this);

        _mPassFragment = new SetPassword();
        _mPassFragment.setFragmentManager(getSupportFragmentManager());

        _mForgotPasswordFragment = new ForgotPassword();
        _mForgotPasswordFragment.setFragmentManager(getSupportFragmentManager());

        _mGameStatFragment = new GameStatFragment();
        _mGameStatFragment.setAdapter(_mGameAdapter);

        _mNewUser = new AddUser();
        _mNewUser.setFragmentManager(getSupportFragmentManager());

        // Applies the initial chat state, which is enabled. Every name is still disabled here
        // because no tags are set yet.
        handleChat();

        // Runs last, after all views exist. Its success listener is the only place that calls
        // joinSession, and it does so only when no immediate update is started.
        checkForAppUpdates();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_game_play, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the immediate update started in checkForAppUpdates. Both outcomes
        // end in exitGame when the user presses OK.
        if (requestCode == MY_REQUEST_CODE) {
            Toast.makeText(this, "Update activity returned", Toast.LENGTH_SHORT).show();
            if (resultCode == RESULT_OK) {
                showAlertDialog("Update success","App has been update. Kill the app and restart" , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                });
            } else {
                showAlertDialog("Update failed","Please contact developer",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                });
            }
        }
    }

    @Override
    public boolean loadGame(final String timestamp, final int gameID) {

        // Asks for confirmation before loading. OK sends the game ID to the server and Cancel only
        // hides the list; both close the save/load layout.
        showAlertDialog("Confirm", "Load game with timestamp "+ timestamp+" ?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _mPlayerComm.loadGame(gameID);
                _mSaveGameLayout.setVisibility(View.INVISIBLE);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _mSaveGameLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Returns true as soon as the dialog is shown, before the user has chosen.
        return true;
    }

    //Card events from adapter
    @Override
    public boolean playedCard(Card c, boolean isLong) {

        // While playing, a short tap on a legal card sends it to the server, locks the hand,
        // clears the ask-trump flag and hides the court button. A long press or an illegal card
        // changes nothing, and the return value is just canPlayCard's verdict.
        if (isPlaying) {
            boolean goodCard = canPlayCard(c);
            if (!isLong && goodCard)  {
                _mPlayerComm.playCard(c.getCard());
                _handAdapter.disableHand();
                isPlaying = false;

                _mTrumpAskedInThisTrick = false;

                if (_mTrumpMgmt!=null) {
                    _mTrumpMgmt.disableTrump();
                }
                _mCourtView.setVisibility(View.INVISIBLE);
                return true;
            } else {
                // Reports the rule check back to the adapter without sending the card.
                return goodCard;
            }
        } else if (isBidding) {
            // During trump selection a long press is consumed with no effect, and a short tap
            // keeps the tapped card as trump.
            if (isLong){
               return true;
            } else {
                //The card to be kept is clicked
                _handAdapter.keepTrump(c);
                // Keeping a card ends selection: the no-trump option goes away, this client
                // becomes the trump holder, and the server is told a suited trump was kept (false
                // means not no-trump).
                _mNoTrumpButton.setVisibility(View.INVISIBLE);
                isBidding = false;
                _mTrumpPlayer = true;

                _mPlayerComm.keptTrump(false);
                return true;
            }
        }

        // Taps outside both modes are rejected.
        return false;
    }

    /**
     * Forwards a bid chosen in BidDisplayHandler. A value of 0 is shown as "Pass" when it comes
     * back through onBidMade.
     */
    @Override
    public void bidMade(int bidValue) {
        _mPlayerComm.gameBid(bidValue);
    }

    @Override
    public void noBidCalled() {
        _mNoBidCalled = true;
    }

    @Override
    public void askTrump() {
        // The ask-trump request goes out as a playCard with 0 instead of a real card value.
        // Setting _mTrumpAskedInThisTrick makes canPlayCard demand a trump when one is held.
        _mPlayerComm.playCard(0);
        Toast.makeText(this, "Ask Trump pressed. Please wait", Toast.LENGTH_SHORT).show();
        _mTrumpAskedInThisTrick = true;
    }

    @Override
    public void onCompleteShowTrump() {
        _mTrumpMgmt.removeTrump();
    }

    @Override
    public void sendEmoji(int target, int index) {
        _mPlayerComm.sendEmoji(target,index);
    }

    ////////////////CLIENT INTERFACE ///////////////

    @Override
    public void onPanicException(final String error) {
        showAlertDialog("Panic. Panic", error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               exitGame();
            }
        });
    }

    @Override
    public void notifyRequestPending() {
        // Wakes the main-looper Handler created in joinSession, which calls
        // processPendingRequests. Before a successful connection the handler is null and the
        // wake-up is dropped.
        if (_mProcessHandler!=null) {
            _mProcessHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onSendEmojiList(ArrayList<String> emojiList) {
        _mEmojiList = emojiList;
        // The picker adapter is built from the server list, and onSendEmojiNotif later indexes
        // this same list by emoji index.
        _mEmojiSelectView.setAdapter(new EmojiSelectAdapter(this, _mEmojiList));
    }

    @Override
    public void onSendGameStats(ArrayList<Integer> myTeamStats) {
        _mGameAdapter.setValues(myTeamStats);
        _mInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSendGameStatsHeaders(ArrayList<String> myHeader) {
        _mGameAdapter.addTitles(myHeader);
    }

    @Override
    public void onSendGameStatsPlayers(int teamIndex, ArrayList<String> players) {
        _mGameStatFragment.setTeamPlayers(teamIndex, players);
    }

    @Override
    public void onGamePredictor(String message, ArrayList<Integer> stats) {
        // stats holds the win prediction at index 0 and the player rating at index 1. Both are
        // treated as 0–100 values, and a rating of -1 hides the rating view.
        int win_pred = stats.get(0);
        int rating = stats.get(1);

        // Maps 0–100 onto an offset from -191 to +191 around 50. The offset lowers red above 50
        // and lowers green below 50.
        float z_offSet = ((win_pred-50)/50.0f) * 191.0f;
        // With win_pred 75 the offset is 95.5, giving r = 95 and g = 191, a green tint. With
        // win_pred 25 the offset is -95.5, giving r = 191 and g = 95, a red tint. With 50 both
        // stay at 191.
        int r = (int)(191 - (z_offSet < 0 ? 0 : z_offSet));
        int g = (int)(191 + (z_offSet < 0 ? z_offSet : 0));
        _mWinPredict.setColorFilter(Color.rgb(r,g,0));
        // The needle angle runs from 180 degrees at 0% to 0 degrees at 100%. For example, 75 gives
        // (25/100)*180 = 45 degrees.
        _mWinPredict.setRotation(((float) (100 - win_pred) / 100) * 180);

        // -1 means no rating, so that view is hidden. Any other value is tinted with the same
        // colour mapping as the prediction.
        if (rating == -1) {
            _mPlayerRating.setVisibility(View.INVISIBLE);
        } else {
            z_offSet = ((rating-50)/50.0f) * 191.0f;
            r = (int)(191 - (z_offSet < 0 ? 0 : z_offSet));
            g = (int)(191 + (z_offSet < 0 ? z_offSet : 0));
            _mPlayerRating.setColorFilter(Color.rgb(r,g,0));
            _mPlayerRating.setVisibility(View.VISIBLE);
        }
        _mPredictLayout.setVisibility(View.VISIBLE);
        // Hides the whole predictor panel after five seconds. Every call posts its own hide.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _mPredictLayout.setVisibility(View.INVISIBLE);
            }
        }, 5000);
    }

    @Override
    public void onSendGameList(ArrayList<ArrayList<String>> gameList) {
        Log.i("GameList", "Got "+gameList.size() +" games to display");
        // Fills the load list and opens the save/load layout; a touch on the full layout closes it
        // again.
        _mGameLoadAdapter.addList(gameList);
        _mSaveGameLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlayerUpdate(ArrayList<String> pNameList) {
        int i = 0;

        // Seats are filled in list order before positions are known, so name i goes to seat view i
        // and gets the Integer tag i used by emoji targeting and handleChat.
        for (i = 0 ; i < pNameList.size(); i++) {
            TextView playerName = findViewById(_mBidViewArray[i]).findViewById(R.id.pName);
            playerName.setText(pNameList.get(i));
            playerName.setTag(i);
            playerName.setEnabled(true);
        }

        // Any remaining seats are blanked and given a String tag. The Integer cast in handleChat
        // then fails and is caught, which keeps those names disabled.
        for (i = pNameList.size() ; i < _mBidViewArray.length ;  i ++) {
            TextView playerName = findViewById(_mBidViewArray[i]).findViewById(R.id.pName);
            playerName.setText("");
            playerName.setTag("");
            playerName.setEnabled(false);
        }
    }

    @Override
    public void onIdentifyPlayer() {
        // The saved login is a two-element list of name and password. Both must be non-empty to
        // log in automatically; otherwise the login screen stays up for manual entry.
        ArrayList<String> list = PrefMgr.getInstance().getLoginDetails();
        _mUserNameFragment.displayScreen();

        if (list.get(0).length() > 0 && list.get(1).length() > 0) {
            setPlayerName(list.get(0),  list.get(1));
            _mUserNameFragment.endDisplay();
        }
    }

    @Override
    public void onInvalidLogin(String message) {
        _mUserNameFragment.displayScreen();
        _mUserNameFragment.showErrorMessage("Login/password incorrect. Try again");
    }

    @Override
    public void onLoginSuccess(int pLogin) {
        _mUserNameFragment.saveAndFinish();
        // Credentials are kept in setPlayerName and persisted only here, after the server has
        // accepted them.
        PrefMgr.getInstance().saveLoginDetails(loginName, loginPassword);
        displayLoginLogoutButton();

        // Seat 0 is the view whose pName shows "Waiting" until onPlayerUpdate or onMyPos writes
        // real names.
        _mPlayerType = pLogin;
        TextView playerName = findViewById(_mBidViewArray[0]).findViewById(R.id.pName);
        playerName.setText("Waiting");

    }

    @Override
    public void onSendBroadcast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetGameParams(ArrayList<Integer> gameParams) {
        // Index 0 must match the player count this client is built for; otherwise it logs and
        // calls exitGame. Indexes 2, 3 and 4 configure the bid display.
        if (gameParams.get(0) != ServerConstants.getNoOfPlayers()) {
            Log.e("Players", "Incorrect number of players. Exiting");
            exitGame();
        }

        _mBidDisplayHandler.initBidParams(gameParams.get(2), gameParams.get(3), gameParams.get(4));
    }

    @Override
    public void onTeamBroadcast(ArrayList<String> teamData) {
        // Creates one ClientPlayer per entry with its list index as the player index. The list is
        // appended to without being cleared first.
        for (int i = 0; i < teamData.size(); i++) {
            ClientPlayer player = new ClientPlayer(i, teamData.get(i));
            _cPlayers.add(player);
        }
    }

    @Override
    public void onMyPos(int playerIndex, int startTeam, int myPartner) {
        ClientPlayer player = null;
        // Marks this client's player, then each ClientPlayer computes its screen position relative
        // to playerIndex and the starting team.
        _cPlayers.get(playerIndex).setMe();
        _mGameStarted = true;

        for (int i = 0 ; i < _cPlayers.size(); i++) {
            player = _cPlayers.get(i);
            player.setPosition(playerIndex, _cPlayers.size(), startTeam);
            // Seats are addressed by ClientPlayer position, not by server index, so every later
            // lookup must go through getPos.
            ViewGroup seat = findViewById(_mBidViewArray[player.getPos()]);

            TextView pName = seat.findViewById(R.id.pName);
            TextView bidValue = seat.findViewById(R.id.bidVal);

            ViewGroup trumpLayout = seat.findViewById(R.id.trumpCard);
            ViewGroup cardBacks = trumpLayout.findViewById(R.id.card_back);

            setTheme(themeID[player.getTeamID()]);
            Paris.styleBuilder(pName).
                    background(getDrawable(R.drawable.selector_state_player)).
                    textColor(getResources().getColorStateList(R.drawable.selector_pname, getTheme())).apply();

            // Resolves the C3L1 theme attribute under the team theme set above to get the bid text
            // colour.
            TypedValue colorValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.C3L1, colorValue, true);
            Paris.styleBuilder(bidValue).
                    background(getDrawable(R.drawable.selector_state_bid)).
                    textColor(colorValue.data).apply();

            Paris.styleBuilder(cardBacks).
                    backgroundTint(getResources().getColorStateList(R.drawable.trump_selector, getTheme())).apply();

            // The tag switches from the seat index set in onPlayerUpdate to the server player
            // index, which sendEmoji then uses as the target.
            pName.setTag(i);
            pName.setText(player.getName());
            pName.setEnabled(true);
        }

        // From here on, the save/load button saves the current game.
        _mLoadSaveButton.setActivated(true);
        _mSaveGameLayout.setVisibility(View.INVISIBLE);

        _infoButton.setEnabled(true);
        _mInfoLayout.setVisibility(View.INVISIBLE);

        // Trick counters attach to the TextViews inside the two score panels. The black counters
        // are created here, so _mBlackCount is usable only after onMyPos.
        _mTrickCount.get(0).setTextView(findViewById(R.id.myBlackTrick).findViewById(R.id.myTrick));
        _mTrickCount.get(1).setTextView(findViewById(R.id.oppBlackTrick).findViewById(R.id.myTrick));
        _mBlackCount.add(new BlackManagement(findViewById(R.id.myBlackTrick).findViewById(R.id.myBlack)));
        _mBlackCount.add(new BlackManagement(findViewById(R.id.oppBlackTrick).findViewById(R.id.myBlack)));

        setTheme(R.style.AppTheme);
    }

    @Override
    public void onDealerSelect() {
        _mShuffleButton.setVisibility(View.VISIBLE);
        _mShuffleButton.setEnabled(true);
        _mDealButton.setVisibility(View.VISIBLE);
        _mDealButton.setEnabled(true);
    }

    @Override
    public void onSetDealer(int playerIndex) {
        activatePlayer(playerIndex, true);
    }

    @Override
    public void onActivatePlayer(int playerIndex) {
        activatePlayer(playerIndex, false);
    }

    /**
     * Highlights the seat of playerIndex, and clears all others, through the activated state of
     * its name. When setBid is true, as for the dealer, the bid box is highlighted the same way.
     */
    private void activatePlayer(int playerIndex, boolean setBid) {
        for (int i = 0 ; i < _cPlayers.size(); i++) {
            ClientPlayer player = _cPlayers.get(i);
            ViewGroup seat = findViewById(_mBidViewArray[player.getPos()]);
            TextView pName = seat.findViewById(R.id.pName);

            // The loop runs over server indices and uses getPos to find the seat, so only the
            // matching player's views become activated.
            pName.setActivated(i == playerIndex);
            if (setBid) {
                TextView bidTextView = seat.findViewById(R.id.bidVal);
                bidTextView.setActivated(i == playerIndex);
            }
        }
        playNotification();
    }

    @Override
    public void onPreGamePos(int playerIndex) {
    }

    @Override
    public void onTrickStart() {
    }

    @Override
    public void onDealHand(ArrayList<Card> hand) {
        _mySideCardView.setVisibility(View.VISIBLE);

        _handAdapter.addCards(hand);
        // When a trump is already shown, its view is brought to the front after the new cards are
        // added.
        if (_mTrumpMgmt!=null) {
            _mTrumpMgmt.getTrumpForward();
        }

        // Each new deal re-enables manual bidding and hand capture.
        _mNoBidCalled = false;

        _mTableDummy.setEnabled(true);
    }

    @Override
    public void onNextBid(int playerIndex, int bidValue, boolean isBiddable) {
        ClientPlayer player = _cPlayers.get(playerIndex);
        onActivatePlayer(playerIndex);

        // The server broadcasts every turn. Only this client's own turn opens the bid controls,
        // and an earlier no-bid choice turns that turn into an automatic pass.
        if (player.isMe()) {
            if (_mNoBidCalled) {
                _mBidDisplayHandler.doPass();
            } else {
                _mBidDisplayHandler.makeBid(bidValue, isBiddable);
            }
        }
    }

    @Override
    public void onBidMade(int playerIndex, int bidValue) {
        ClientPlayer player = _cPlayers.get(playerIndex);
        int bidPos = player.getPos();

        TextView bidValueView = findViewById(_mBidViewArray[bidPos]).findViewById(R.id.bidVal);
        // A bid of 0 is shown as "Pass"; any other value is shown as its number.
        String textValue = bidValue == 0 ? "Pass" : String.valueOf(bidValue);
        bidValueView.setText(textValue);
    }

    @Override
    public void onKeepTrump(boolean enableNoTrump) {
        // Switches playedCard into trump-selection mode and unlocks the hand so the user can
        // choose the card to keep.
        isBidding = true;
        isPlaying = false;
        nudgeKeepTrump();
        _handAdapter.enableHand();
        // The no-trump button appears only when the server allows it. noTrumpCalled or a kept card
        // hides it again.
        if (enableNoTrump){
            _mNoTrumpButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKeptTrumpNotify(int trumpPlayer, boolean isNotrump) {
        ClientPlayer player = _cPlayers.get(trumpPlayer);
        int playerViewId = player.getPos();
        // A new TrumpMgmt is made for each round and placed at the trump holder's seat. For a
        // no-trump game the shown trump is removed at once.
        _mTrumpMgmt = new TrumpMgmt(this, _mTrumpSuitView, _mBlink);
        _mTrumpMgmt.keepTrump(findViewById(_mBidViewArray[playerViewId]));
        if (isNotrump) {
           showAlertDialog("No Trump", _cPlayers.get(trumpPlayer).getName() + " has bid a NoTrump game and will lead", null);
           _mTrumpMgmt.removeTrump();
        }
        // Once a trump has been kept, capturing the hand is disabled until the next deal.
        _mTableDummy.setEnabled(false);
    }

    @Override
    public void onFinalBidComm(int winningBidPlayer, int bidValue) {
        // Leaves only the winning bid, at the winner's seat, and hides the info panel.
        clearBidDisplay(_cPlayers.get(winningBidPlayer).getPos(), bidValue);
        _mInfoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRemoveTrump(int winningBidPlayer) {
        // Only the holder's hand drops its kept trump and loses trump-holder status. Every client
        // removes the table trump and nulls _mTrumpMgmt.
        if (_cPlayers.get(winningBidPlayer).isMe()) {
            _handAdapter.removeTrump();
            _mTrumpPlayer = false;
        }
        _mTrumpMgmt.removeTrump();
        _mTrumpMgmt = null;
    }

    @Override
    public void onTrickComplete(int trickWinner) {
        Toast.makeText(this, _cPlayers.get(trickWinner).getName() + " has won the trick", Toast.LENGTH_LONG).show();

        ClientPlayer cWinner = _cPlayers.get(trickWinner);
        // The trick is credited to the winner's team counter, the table is cleared, and the
        // winner's seat is highlighted for the next lead.
        int teamID = cWinner.getTeamID();

        _mTrickCount.get(teamID).incrementTrick();

        clearTable();

        onActivatePlayer(trickWinner);
    }

    @Override
    public void onHoldTableNotification(final int seconds, String requestName) {
        // An empty name means no toast, and only the countdown is refreshed.
        if (!requestName.equals("")) {
            Toast.makeText(this, requestName + " wants to see the trick", Toast.LENGTH_SHORT).show();
        }
        // Any running countdown is cancelled so that two timers never write to the same label.
        if (_mCountDownTimer!=null) {
            _mCountDownTimer.cancel();
        }

        _mHoldTextView.setText("  "+seconds);
        _mHoldTextView.setVisibility(View.VISIBLE);
        _mHoldTextView.setEnabled(true);

        // The 1000L keeps the millisecond total in long arithmetic. For 5 seconds the label starts
        // at "  5", ticks down each second, and the control hides and disables at zero.
        _mCountDownTimer = new CountDownTimer(seconds*1000L , 1000) {

            public void onTick(long millisUntilFinished) {
                _mHoldTextView.setText("  " + (millisUntilFinished / 1000));
            }

            public void onFinish() {
                _mHoldTextView.setEnabled(false);
                _mHoldTextView.setVisibility(View.INVISIBLE);
            }
        }.start();

    }

    @Override
    public void onPlayedCard(int playerIndex, int card, boolean anim) {
        // Any card played on the table locks the local hand. onPlayerSelect unlocks it on this
        // client's next turn.
        _handAdapter.disableHand();
        Card c = new Card(card);

        ClientPlayer cPlayer = _cPlayers.get(playerIndex);
        int viewPos = cPlayer.getPos();
        int teamID = cPlayer.getTeamID();
        View seat = findViewById(_mBidViewArray[viewPos]);
        ViewGroup dLayout = seat.findViewById(R.id.played_card);

        // The team theme is active while ExCard builds the card, so the played card uses the
        // player's team colours. The default theme is restored straight after.
        setTheme(themeID[teamID]);
        ExCard mCard = new ExCard(null, dLayout);
        mCard.setCard(c);
        mCard.faceUp(false);
        setTheme(R.style.AppTheme);

        // anim selects between the rotating and non-rotating play animation. The layout becomes
        // visible only in onAnimationEnd.
        AnimationSet cardAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, anim ? R.anim.card_played : R.anim.card_played_norotate);
        cardAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        dLayout.setAnimation(cardAnimation);
    }

    @Override
    public void onAskTrump() {
        _mPlayerComm.showTrump(_handAdapter.getTrumpCard());
        _handAdapter.removeTrump();
    }

    /**
     * Shows the revealed trump for five seconds. The delayed call removes the trump it showed,
     * even if onRemoveTrump has cleared _mTrumpMgmt by then.
     */
    @Override
    public void onShowTrumpNotify(int card) {
        Card trumpCard = new Card(card);
        _mTrumpMgmt.showTrump(trumpCard);
        final TrumpMgmt trumpMgmt = _mTrumpMgmt;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trumpMgmt.removeTrump();
            }
        }, 5000);

    }

    @Override
    public void onSendEmojiNotif(int fromPos, int toPos, int emojiIndex) {
        // When chat is off, incoming emoji are ignored entirely.
        if (_mChatEnabled) {
            int [] fromLoc = {0,0};
            int []  toLoc = {0,0};

            // Before onMyPos, seats match server indices directly, as in onPlayerUpdate. After it,
            // indices are mapped through getPos.
            int from = (_mGameStarted ? _cPlayers.get(fromPos).getPos() : fromPos);
            int to = (_mGameStarted ? _cPlayers.get(toPos).getPos() : toPos);

            final TextView emojiTextView = findViewById(_mBidViewArray[to]).findViewById(R.id.emojiView);
            final TextView fromEmojiView = findViewById(_mBidViewArray[from]).findViewById(R.id.emojiView);
            fromEmojiView.getLocationOnScreen(fromLoc);
            emojiTextView.getLocationOnScreen(toLoc);

            // The flight distance is the difference in screen coordinates. For example, from (100,
            // 800) to (500, 200) it is (400, -600) pixels, used as absolute end offsets.
            int deltaXLoc = toLoc[0] - fromLoc[0];
            int deltaYLoc = toLoc[1] - fromLoc[1];

            // The emoji text goes on the sender's view, which flies to the receiver over two
            // seconds and hides when it lands.
            fromEmojiView.setText(_mEmojiList.get(emojiIndex));
            Animation flight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaXLoc,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, deltaYLoc);

            flight.setDuration(2000);
            flight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    fromEmojiView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    fromEmojiView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            flight.setInterpolator(new LinearInterpolator());

            fromEmojiView.startAnimation(flight);
        }
    }

    @Override
    public void onSendGameScore(int teamIndex, int teamScore) {
        // For each seat, the player who shouldDisplayPoints for teamIndex shows the team score in
        // their bid box.
        for (int i = 0 ; i < _mBidViewArray.length ; i++) {
            ClientPlayer currPlayer = _cPlayers.get(i);

            if (currPlayer.shouldDisplayPoints(teamIndex)) {
                TextView score = findViewById(_mBidViewArray[currPlayer.getPos()]).findViewById(R.id.bidVal);
                score.setText(String.valueOf(teamScore));
            }
        }
    }

    @Override
    public void onPlayerSelect(int playerIndex, int leadSuit, int trumpSuit) {
        ClientPlayer player = _cPlayers.get(playerIndex);
        onActivatePlayer(playerIndex);

        // Only this client's turn stores the lead and trump suits for canPlayCard and checks
        // whether asking for trump is allowed.
        if (player.isMe()){
            _mLeadSuit = leadSuit;
            _mTrumpSuit = trumpSuit;

            // Must run before the hand is enabled, since it decides from the current hand whether
            // the ask-trump control becomes active.
            displayAskTrump(leadSuit, trumpSuit);

            // Court can be called only when leading, holding the kept trump, and holding at least
            // the court-eligibility number of cards.
            if (_mLeadSuit == -1 && _mTrumpPlayer && _handAdapter.getItemCount() >= ServerConstants.getCourtEligibility()) {
                _mCourtView.setVisibility(View.VISIBLE);
                _mCourtView.setEnabled(true);
            }

            isPlaying = true;
            // enableHand returns false when no card is playable, and the client then sends an
            // ask-trump request instead of waiting for a tap.
            if (!_handAdapter.enableHand()) { //There are no playable cards. Ask trump from server
                askTrump();
            }
            if (_mTrumpMgmt!=null) {_mTrumpMgmt.getTrumpForward();}
        }
    }

    @Override
    public void onTrumpOut() {
        // A trump-out replay clears the hand, the table and the trick counts, and hides the trump
        // and the hand until the next deal.
        showAlertDialog("Trump out", "The opponent team has no trumps. Game to be replayed", null);
        _handAdapter.clearHand();
        cleanUpGame();
        _mTrumpSuitView.setVisibility(View.INVISIBLE);
        _mySideCardView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCallCourt(String name) {
        showAlertDialog("Court called", name + " has called court and should win all the remaining tricks", null);
    }

    @Override
    public void onAnnounceBlacks(final  int teamID, int teamBlacks) {
        // The other team of two: team 0 maps to 1 and team 1 maps to 0.
        final int oppTeam = (teamID + 1) % 2;

        _mBlackCount.get(teamID).setBlacks(teamBlacks);

        // The scoring team's blacks stay visible for 10 seconds per black, with at least 10. For
        // example, 3 blacks stay for 30 seconds and 0 blacks for 10.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _mBlackCount.get(teamID).hideBlacks();

            }
        }, Math.max(teamBlacks, 1) * 10 * 1000);

        // The opposing team's display is reset to 0.
        _mBlackCount.get(oppTeam).setBlacks(0);

        // End-of-round reset: trump holder status, bids, table, both trick counts, the trump view
        // and the hand.
        _mTrumpPlayer = false;

        clearBidDisplay();
        clearTable();
        _mTrickCount.get(0).resetTricks();
        _mTrickCount.get(1).resetTricks();
        _mTrumpSuitView.setVisibility(View.INVISIBLE);
        _mySideCardView.setVisibility(View.INVISIBLE);

        // A hand captured during this round is shared now, through a chooser, and the flag is
        // cleared so the next round can capture again.
        if (shareScreenShot) {
            onSendBroadcast("Sharing your hand with others");
            Intent shareIntent = Utils.share_bitMap_to_Apps(getApplication(),cBitMap);
            startActivity(Intent.createChooser(shareIntent, "Choose a Program"));
            shareScreenShot = false;
        }
    }

    @Override
    public void onSendGameResult(String result) {
        showAlertDialog("Game Result", result, null);
        // After the result dialog opens, the adapter is told to stop showing cards.
        _handAdapter.noShowCard();
    }

    @Override
    public void onAddUserSuccessful(boolean isSuccess, String name) {
        // One response serves both the add-user and forgot-password flows. Success closes both and
        // opens the set-password dialog for that name; failure reports the error in whichever
        // dialog is showing.
        if (isSuccess) {
            _mNewUser.endDisplay();
            _mForgotPasswordFragment.endDisplay();
            setPassword(name);
        } else {
            if (_mNewUser.getDialog() != null && _mNewUser.getDialog().isShowing()) {
                _mNewUser.userAlreadyExists();
            }
            if (_mForgotPasswordFragment.getDialog() != null && _mForgotPasswordFragment.getDialog().isShowing()) {
                _mForgotPasswordFragment.userNotFound();
            }
        }
    }

    @Override
    public void onOtpVerificationResponse(boolean isSuccess) {
        // Success closes the set-password dialog and confirms; failure keeps the dialog open with
        // an error.
        if (isSuccess) {
            _mPassFragment.endDisplay();
            showAlertDialog("Set Password", "Password set successfully", null);
        } else {
            _mPassFragment.showError("Error setting password");
        }
    }

    @Override
    public void onQuitGame(final int reason, final String player) {
        // An empty player name is shown as "One player".
        String message = player.length() > 0 ? player : "One player";

        // Reason 1 means the game cannot continue, so OK exits. Any other reason only shows a
        // toast. joinSession's handler uses reason 1 when processPendingRequests asks to quit.
        if (reason == 1) {
            showAlertDialog("Exiting game", message + " has quit. Press OK to exit game", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitGame();
                }
            });
        } else {
            Toast.makeText(this, message + " has left the game", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetKodiMessage(int kodiPlayer, int card) {
        //Show the kodi message
        showAlertDialog("Kodi Kodi Kodi", _cPlayers.get(kodiPlayer).getName() + " is privileged to accept the kodi on behalf of his team. Rojano Rojamana Sobano Sobamana Kalyanaha.", null);
        // The card is drawn face up at the named player's seat and is visible only for the length
        // of the kodi_flying animation.
        int viewPos = _cPlayers.get(kodiPlayer).getPos();

        ViewGroup cardLayout = findViewById(_mBidViewArray[viewPos]).findViewById(R.id.played_card);
        final ExCard allCard = new ExCard(null, cardLayout);
        allCard.setCard(new Card(card));
        allCard.faceUp(false);

        AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.kodi_flying);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cardLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cardLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cardLayout.setAnimation(anim);
    }

    @Override
    public void onCountedCard(int playerID, Card card, int count) {
        // Shows the counted card face up at the player's seat and puts count into that seat's bid
        // box.
        View seat = findViewById(_mBidViewArray[_cPlayers.get(playerID).getPos()]);
        ViewGroup tCard = seat.findViewById(R.id.played_card);
        ExCard newCard = new ExCard(null, tCard);
        newCard.setCard(card);
        newCard.faceUp(false);

        TextView cOwner = seat.findViewById(R.id.bidVal);
        cOwner.setText(String.valueOf(count));

        tCard.setVisibility(View.VISIBLE);
    }
    //////////// END CLIENT INTERFACE ///////////

    /////////// STATIC CONTROLS ////////////////////

    private void cleanUpGame() {
        // A partial reset used for trump out. Bids and blacks are left as they are.
        clearTable();
        _mySideCardView.setVisibility(View.INVISIBLE);
        _mTrickCount.get(0).resetTricks();
        _mTrickCount.get(1).resetTricks();
    }

    /**
     * Disconnects only if a connection was ever created, then closes the activity.
     */
    public void exitGame() {
        if (_mPlayerComm != null) {
            _mPlayerComm.disconnect();
        }
        finish();
    }

    /**
     * After confirmation, court is sent as playCard(-1) and this client stops being the trump
     * holder.
     */
    public void callCourtClick(View v) {
        showAlertDialog("Court Called", "Are you sure you want to call Court", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _mPlayerComm.playCard(-1);
                _mTrumpPlayer = false;
            }
        }, null);
    }

    /**
     * Declares no trump: leaves selection mode and marks this client as trump holder.
     */
    public void noTrumpCalled(View v) {
        _mNoTrumpButton.setVisibility(View.INVISIBLE);

        isBidding = false;
        _mTrumpPlayer = true;

        //Stop blinking
        View trumpCard = findViewById(R.id.player0).findViewById(R.id.trumpCard);
        // Stops the blinking that nudgeKeepTrump started on seat 0's trump card and leaves the
        // card visible.
        trumpCard.clearAnimation();
        trumpCard.setVisibility(View.VISIBLE);

        // true tells the server this is a no-trump game; playedCard sends false for a kept suited
        // trump.
        _mPlayerComm.keptTrump(true);
    }
    /**
     * Shuffle sends 0 and deal sends 1 to the same request. Shuffling leaves the shuffle button
     * visible but disabled; dealing hides both buttons with GONE.
     */
    public void shuffle(View v) {
        _mShuffleButton.setEnabled(false);
        _mDealButton.setEnabled(false);
        _mDealButton.setVisibility(View.INVISIBLE);

        _mPlayerComm.shuffleDealSelect(0);
    }

    public void deal(View v) {
        _mShuffleButton.setVisibility(View.GONE);
        _mDealButton.setVisibility(View.GONE);

        _mPlayerComm.shuffleDealSelect(1);
    }
    /**
     * The activated state, set in displayLoginLogoutButton from the fragment's login state, picks
     * between logout and opening the login screen.
     */
    public void doLogin(View v) {
        if (v.isActivated()) {
            doLogout(v);
        } else {
            _mUserNameFragment.displayScreen();
        }
    }

    /**
     * Confirmed logout clears the stored credentials, refreshes the button, and sends quitGame
     * with 0 to the server.
     */
    public void doLogout(View v) {
        showAlertDialog("Logout", "Do you really want to logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                _mUserNameFragment.userLogout();
                PrefMgr.getInstance().clearLoginDetails();
                displayLoginLogoutButton();
                _mPlayerComm.quitGame(0);
            }
        }, null) ;
    }

    /**
     * The fragment's login state decides the button's activated state, so the same button shows as
     * login or logout.
     */
    private void displayLoginLogoutButton() {
        boolean status = _mUserNameFragment.getLoginState();
        _mLoginButton.setActivated(status);
        _mLoginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stops any card animation in progress before hiding every seat's played card, so no animation
     * shows the card again after the clear.
     */
    private void clearTable() {
        for (int i = 0; i < _mBidViewArray.length; i++) {
            ViewGroup tCard = findViewById(_mBidViewArray[i]).findViewById(R.id.played_card);
            tCard.clearAnimation();
            tCard.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A name accepts emoji long presses only when chat is on and its tag is a non-negative
     * Integer. Empty seats carry a String tag, and the failed cast is caught as disabled.
     */
    private void handleChat() {
        _recordButton.setActivated(_mChatEnabled);

        for (int i = 0 ; i < _mBidViewArray.length; i++) {
            TextView plyView = findViewById(_mBidViewArray[i]).findViewById(R.id.pName);
            boolean enable = false;

            try {
                enable = (Integer) plyView.getTag() >= 0 && _mChatEnabled;
            } catch (Exception e) {
                enable = false;
            }
            plyView.setEnabled(enable);
        }
    }

    private void joinSession() {
        // Connects at most once; later calls return while a PlayerComm exists.
        if (_mPlayerComm != null){
            return;
        }
        _mPlayerComm = new PlayerComm(this);
        // The PlayerComm is kept even when the connect fails. The failure dialog then ends the
        // activity.
        boolean success = _mPlayerComm.connectToServer(serverAddress, ServerConstants.getServerPort());

        if (success) {
            // Bound to the main looper, so processPendingRequests and the callbacks it triggers
            // run on the UI thread whichever thread calls notifyRequestPending.
            _mProcessHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    boolean quit = _mPlayerComm.processPendingRequests();
                    if (quit) {
                        onQuitGame(1, "");
                    }
                }
            };
            displayLoginLogoutButton();
            _mInfoLayout.setVisibility(View.VISIBLE);
        } else {
            // A connection failure offers only OK, which exits.
            showAlertDialog("Unable to connect", "Connect to server failed",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitGame();
                }
            });
        }
    }

    @Override
    public void setPlayerName(String name, String password) {
        // Stored until onLoginSuccess persists them. This assumes joinSession has already created
        // _mPlayerComm.
        loginName = name;
        loginPassword = password;

        this._mPlayerComm.joinSession(name, password);
    }

    /**
     * true opens the add-user dialog; false opens the forgot-password dialog.
     */
    @Override
    public void createNewUser(boolean newUser) {
        if (newUser) {
            this._mNewUser.showDialogScreen();
        } else {
            _mForgotPasswordFragment.showDialogScreen();
        }
    }

    /**
     * The name is passed in before showing, so the set-password request goes out for that user.
     */
    private void setPassword(String name) {
        _mPassFragment.setUserName(name);
        _mPassFragment.showDialogScreen();
    }


    private void nudgeKeepTrump() {
        View trumpCard = findViewById(R.id.player0).findViewById(R.id.trumpCard);
        trumpCard.setVisibility(View.VISIBLE);
        trumpCard.setEnabled(false);
        // Blinks seat 0's trump card until a choice is made. The card is disabled so it only marks
        // where the kept trump goes.
        trumpCard.startAnimation(_mBlink);
        Toast.makeText(this, "Long press on the card to keep as trump", Toast.LENGTH_SHORT).show();
    }

    private boolean canPlayCard(Card c) {
        // A lead suit of -1 means this player leads. Any card may lead except a kept-trump suit
        // card, which is allowed only once the hand holds nothing but trumps.
        if (_mLeadSuit == -1) { //First player
            //cannot lead with a kept trump unless only trumps are left
            return !_handAdapter.isTrumpKept() || c.getSuit() != _handAdapter.getTrumpSuit() || _handAdapter.onlyTrumps();
        }

        //Check for a card of lead suit or trump suit
        if (c.getSuit() == _mLeadSuit) { //card is of lead suit
            // Following the lead suit is always legal.
            return true;
        }

        //Check for cards of lead suit or trump (if informed) in hand
        for (int i = 0 ; i < _handAdapter.getItemCount(); i++) { //If lead suit is present, it should be played
            // Scans the hand for a reason to refuse an off-suit card. For example, with spades led
            // and a spade still in hand, any other suit is refused.
            Card handCard = _handAdapter.getCard(i);
            if (handCard.getSuit() == _mLeadSuit) {
                return false;
            } else {
                // After trump has been asked this trick, a card that is not trump is refused if
                // the hand still holds a trump.
                if (_mTrumpAskedInThisTrick) {
                    if (c.getSuit() != _mTrumpSuit) { //If this card is not trump and hand has a trump card, it cannot be played
                        if (handCard.getSuit() == _mTrumpSuit) {
                            return false;
                        }
                    }
                }
            }
        }

        // The hand has no lead-suit card and no trump that is required, so any card is allowed.
        return true;
    }

    /**
     * Enables the ask-trump control only when the trump suit is unknown (-1), the hand can't
     * follow the lead suit, and a TrumpMgmt exists.
     */
    private void displayAskTrump(int leadSuit, int trumpSuit) {
        if (trumpSuit != -1){
            return;
        }

        //procedure to show/ not show trump
        if (leadSuit == -1) { //First player
            // When leading with cards in hand, asking for trump is not allowed. An empty hand
            // falls through and enables it.
            if (_handAdapter.getItemCount() > 0) {
                return;
            }
        }

        // Holding any card of the lead suit means the player must follow, so the control stays
        // off.
        for (int i = 0 ; i < _handAdapter.getItemCount(); i++) {
            Card handCard = _handAdapter.getCard(i);
            if (handCard.getSuit() == leadSuit) {
                return;
            }
        }

        if (_mTrumpMgmt!=null) {
            _mTrumpMgmt.enableTrump();
        }
    }

    /**
     * -1 matches no seat, so every bid box is emptied and deactivated.
     */
    private void clearBidDisplay() {
        //Clear bid display
        clearBidDisplay(-1,-1);
    }

    private void clearBidDisplay(int winningPlayer, int bid) {
        for (int i = 0; i < _mBidViewArray.length; i++) {
            TextView bidView = findViewById(_mBidViewArray[i]).findViewById(R.id.bidVal);
            // Only the winning seat keeps its text. For example, winningPlayer 2 and bid 20 leave
            // "20" on seat 2 and clear the others.
            String value = String.valueOf(bid);
            bidView.setActivated(false);
            bidView.setText(i == winningPlayer ? value : "");
            bidView.invalidate();
        }
    }

    /**
     * Called when an audio file is ready and plays it through the shared handler.
     */
    @Override
    public void onCompletion(String mDataFile) {
        _mAudioHandler.playFile(mDataFile);
    }

    @Override
    public void onAddUserComplete(String userName, String firstName, String lastName) {
        _mPlayerComm.addUser(userName, firstName, lastName);
    }

    @Override
    public void onChangePassword(String loginName, String otp, String password) {
        _mPlayerComm.setPassword(loginName, otp, password);
    }

    @Override
    public void forgotPassword(String loginName) {
        _mPlayerComm.forgotPassword(loginName);
    }

    /**
     * With a null listener, OK only dismisses the dialog.
     */
    private void showAlertDialog(String title, String message,  DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * The two-button form; a null cancel listener just dismisses.
     */
    private void showAlertDialog(String title, String message,  DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    private void checkForAppUpdates() {
        // Creates instance of the manager.

        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

// Returns a task used to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Only the success path is handled. An available immediate update starts the update flow,
        // and any other answer calls joinSession.
        Toast.makeText(this, "Checking for updates", Toast.LENGTH_SHORT).show();

// Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // The update result returns to onActivityResult under MY_REQUEST_CODE, which exits
                // the game.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Request the update.
                    try {
// Pass the info that is returned by 'getAppUpdateInfo()'.
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
// Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                                AppUpdateType.IMMEDIATE,
// The current activity making the update request.
                                GamePlay.this,
                                MY_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        // If the update flow cannot start, the exception is printed and
                        // joinSession is not called here.
                        e.printStackTrace();
                    }
                } else { //Activate communication
                    joinSession();
                }
            }
        });
    }

    private void saveCurrentHandImage() {
        // Only one capture is allowed per round; onAnnounceBlacks shares it and clears the flag.
        if (shareScreenShot) {
            return;
        }

        // Captures the current hand view as a bitmap; it is shared later, at the end of the round.
        cBitMap = Utils.screenShot(_mySideCardView);
        shareScreenShot = true;

        onSendBroadcast("Your hand will be shared at the end of the game");
        // Disables the capture target until the next onDealHand enables it again.
        _mTableDummy.setEnabled(false);
    }


    private void playNotification() {
    }
}
