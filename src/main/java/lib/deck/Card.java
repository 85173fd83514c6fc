package lib.deck;

import lib.Util.CardMapping;
import lib.Util.SuitMapping;

/**
 * 
 * Represents 1 Card. Contains basic information about the card. This information is created with the
 * Card. It should not be modified after its creation
 * 
 *
 */
public class Card {
	protected int _faceValue;
	protected int _suit;
	private int _pointValue; // The point value of the card
	// Represents the level in hierarchy
	private int _hierarchy;
	private int _mDeckID;
	private int posInDeck ;

    /**
     * Card ID
     * <p>Last 2 digits represent the face value of a card
     * <p>The digit before them represents the suit of the card
     * <p>The remaining leading digits represent the deck ID when playing with multiple decks
     */
	private int _cardID;

	/*
	 * Creates a card from its ID. Suit, face value and deck ID are derived from the ID,
	 * the remaining values stay -1.
	 */
	public Card(int cardId){
		_faceValue = -1;
		_suit = -1;
		_pointValue = -1;
		_hierarchy = -1;
		_mDeckID = -1;
		posInDeck = -1;
		// The ID must be set before the getters below, because suit and face value are decoded
		// from it.
		_cardID = cardId;
		_suit = getSuit();
		_mDeckID = _cardID / 1000;
		_faceValue = getFaceValue();
	}

	public Card(int deckId, int faceValue, int suit, int pointValue, int hierachy){
		this.posInDeck = -1;
		this._faceValue = faceValue;
		this._suit = suit;
		this._pointValue = pointValue;
		this._hierarchy = hierachy;
		this._mDeckID = deckId;
		// Packs the fields into the ID, e.g. deck 2, suit 3, face 12 gives (2*10+3)*100+12 = 2312.
		// Face values must stay within 0-99 and suits within 0-9, or the digits overlap and
		// decoding returns other values.
		this._cardID = (deckId * 10 + suit) * 100 + faceValue;
	}

	public boolean isValid(){
		return _faceValue != -1;
	}

	/**
	 * Read from the ID rather than _faceValue, e.g. 2312 % 100 = 12.
	 */
	public int getFaceValue() { return _cardID % 100;}

	public void setPosInDeck(int index) {
		posInDeck = index;
	}

	public int getPosInDeck(){
		return posInDeck;
	}

	/**
	 * For 2312, 2312 / 100 = 23, and 23 % 10 = 3.
	 */
	public int getSuit() { return _cardID / 100 % 10;}

	public int getPointValue() { return _pointValue;}

	public int getHierarchy() { return _hierarchy;}

	public int getDeckID() { return _mDeckID;}

	public String getPrintable(){
		String printable = CardMapping.getCard(getFaceValue()) + SuitMapping.getSuit(getSuit()) + " ";
		return printable;
	}

	public void printCard(){
		System.out.print(getPrintable());
	}

	public int getCard(){
		return _cardID;
	}
}
