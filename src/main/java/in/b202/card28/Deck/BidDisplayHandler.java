/*
 * Drives the bidding panel. makeBid shows it with a starting value, and the plus and minus buttons
 * step that value by the increment within the limits stored by initBidParams. Bid, pass or no-bid
 * hand the result to the BidInterface callback and hide the panel. A pass and a no-bid both report
 * a bid of 0.
 */
package in.b202.card28.Deck;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import in.b202.card28.Interfaces.BidInterface;
import in.b202.card28.R;

public class BidDisplayHandler {
    private int _mMinBid;
    private int _mMaxBid;
    private int _mBidIncr;
    private int _mCurBid;
    private final BidInterface _mCallBack;
    private final ViewGroup _mBidLayout;
    private final Button _mBidButton;
    private final Button _mPassButton;
    private final Button _mNoBidButton;
    private final ImageButton _mPlusButton;
    private final ImageButton _mMinusButton;
    private int _mMinBidThisIter;

    public BidDisplayHandler(BidInterface callBack, ViewGroup layout) {
        _mCallBack = callBack;
        _mBidLayout = layout;
        _mBidButton = layout.findViewById(R.id.bidButton);
        _mPassButton = layout.findViewById(R.id.passButton);
        _mNoBidButton = layout.findViewById(R.id.noBid);
        _mPlusButton = layout.findViewById(R.id.increment);
        _mMinusButton = layout.findViewById(R.id.decrement);

        _mBidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeBid(_mCurBid);
            }
        });

        _mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeBid(0);
            }
        });

        _mNoBidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No-bid first notifies noBidCalled, then reports a pass of 0 through doPass.
                _mCallBack.noBidCalled();
                doPass();
            }
        });

        _mPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps up by the increment; showBidVal then rechecks both step buttons against
                // the limits.
                _mCurBid += _mBidIncr;
                showBidVal(_mCurBid);
            }
        });

        _mMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mCurBid -= _mBidIncr;
                showBidVal(_mCurBid);
            }
        });

        // The panel stays hidden until makeBid is called.
        layout.setVisibility(View.INVISIBLE);
    }

    public void  initBidParams(int minBid, int maxBid, int bidIncr) {
        _mMinBid = minBid;
        _mMaxBid = maxBid;
        _mBidIncr = bidIncr;
    }

    public void makeBid(int defaultBid, boolean mustBid) {
        _mPassButton.setVisibility(View.VISIBLE);
        _mNoBidButton.setVisibility(View.VISIBLE);
        _mBidButton.setEnabled(true);
        _mPlusButton.setEnabled(true);
        _mMinusButton.setEnabled(true);
        _mCurBid = defaultBid;
        // The starting bid is also this round's floor, so minus can never go below it.
        _mMinBidThisIter = defaultBid;
        showBidVal(defaultBid);

        // mustBid hides pass and no-bid, leaving only a real bid.
        if(mustBid) {
            _mPassButton.setVisibility(View.INVISIBLE);
            _mNoBidButton.setVisibility(View.INVISIBLE);
        }

        _mBidLayout.setVisibility(View.VISIBLE);
    }

    public void doPass() {
        completeBid(0);
    }

    private void showBidVal(int curBid) {
        _mBidButton.setText(String.valueOf(curBid));
        setMinusButton(curBid);
        setPlusButton(curBid);
    }

    private void setMinusButton(int curBid) {
        // Minus stays enabled only if one more step keeps the value at or above both the overall
        // minimum and this round's starting bid; with increment 1 and a start of 16, it is off at
        // 16 because 15 < 16.
        boolean lowerless = false;
        if((curBid - _mBidIncr) >= _mMinBid &&
                (curBid - _mBidIncr) >= _mMinBidThisIter)
            lowerless = true;

        _mMinusButton.setEnabled(lowerless);
    }

    private void setPlusButton(int curBid) {
        boolean highdenied = false;
        // Plus is disabled when one more step would pass the maximum; with max 28 and increment 1
        // it turns off at 28.
        if((curBid + _mBidIncr) > _mMaxBid) {
            highdenied = true;
        }
        _mPlusButton.setEnabled(!highdenied);
    }

    private void completeBid(int bidval) {
        // Reports the value before hiding the panel.
        _mCallBack.bidMade(bidval);
        _mBidLayout.setVisibility(View.INVISIBLE);
    }
}
