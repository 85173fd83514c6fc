/*
 * Holds a seated player's absolute position and name, and derives a seat relative to a reference
 * seat plus a team parity; call setPosition before reading getPos, getTeamID or
 * shouldDisplayPoints.
 */
package in.b202.card28.Team;

public class ClientPlayer {
    //Player position and position relative to me
    private int _mPosition, _mRelativePosition;

    //Player's name
    private String _mName;

    private int _mTeamID;

    private boolean me = false;

    public ClientPlayer(int pos, String user) {
        _mPosition = pos;
        _mName = user;
    }

    public void setMe() {
        me = true;
    }

    public boolean isMe() {
        return me;
    }

    public boolean shouldDisplayPoints(int teamID) {
        return _mTeamID == teamID;
    }

    /**
     * Example: position 1, relPos 3, size 4, startTeam 1 gives (1-3+4)%4 = 2 and team (1+2)%2 = 1;
     * adding size keeps the remainder non-negative for relPos below size.
     */
    public void setPosition(int relPos, int size, int startTeam) {
        _mRelativePosition = (_mPosition - relPos + size) % size;
        _mTeamID = (startTeam + _mRelativePosition) % 2;
    }

    public int getPos() {
        return _mRelativePosition;
    }

    public int getTeamID() {
        return _mTeamID;
    }

    public String getName() {
        return _mName;
    }
}
