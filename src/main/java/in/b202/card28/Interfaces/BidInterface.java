package in.b202.card28.Interfaces;

//Callback for dialogFragment
public interface BidInterface {
    /**
     * bid holds the chosen value; noBidCalled is the pass path instead.
     */
    void bidMade(int bid);
    void noBidCalled();
}
