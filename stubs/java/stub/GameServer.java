// Stand-in for the game server, which is not part of this code and is not rebuilt. It is made of
// lib's own server half and holds no game rules: the person at its console plays the server.
// Every message a client sends is printed; a command line is the name of an APIImpl send method
// and its arguments, sent to every client, or to one when the line starts with @ and its
// connection number. Lists are comma-separated, the rows of a game list separated by ';'.
// For example: identifyPlayer | @0 loginSuccess 1 | playerUpdate Ann,Bob | nextBid 0 14 false
package stub;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import lib.API.APIImpl;
import lib.Communication.ServerSession;
import lib.Constants.GameConstants;
import lib.InputUtils;
import lib.UnhandledDataInterface;
import lib.deck.Card;

public class GameServer implements UnhandledDataInterface {
    private final ServerSession _mSession = new ServerSession();
    private final Map<Integer, Client> _mClients = new TreeMap<>();
    private final Consumer<String> _mOut;

    public GameServer(Consumer<String> out) {
        _mOut = out;
    }

    public static void main(String[] args) {
        GameServer server = new GameServer(System.out::println);
        if (!server.listen(GameConstants.GAME56_PORT)) {
            System.out.println("Cannot listen on port " + GameConstants.GAME56_PORT);
            System.exit(1);
        }
        System.out.println("Listening on port " + GameConstants.GAME56_PORT);
        while (true) {
            server.command(InputUtils.getInput());
        }
    }

    public boolean listen(int port) {
        return _mSession.register(port, this);
    }

    public synchronized Client getClient(int connID) {
        return _mClients.get(connID);
    }

    @Override
    public synchronized void newConnection(int connID, int port) {
        Client client = new Client(connID);
        client.register(connID, _mSession);
        _mSession.registerCallBack(connID, client);
        _mClients.put(connID, client);
        _mOut.accept(connID + " connected");
    }

    @Override
    public synchronized void deleteConnection(int connID) {
        _mClients.remove(connID);
        _mOut.accept(connID + " closed");
    }

    @Override
    public void onPanicException(Throwable e) {
        _mOut.accept("panic " + e);
    }

    /**
     * Runs one console line. A request that waits for the client's answer runs on its own thread
     * and prints the answer.
     */
    public void command(String line) {
        String[] words = line.trim().split(" ", 2);
        ArrayList<Client> targets = new ArrayList<>();
        synchronized (this) {
            if (words[0].startsWith("@")) {
                targets.add(_mClients.get(Integer.parseInt(words[0].substring(1))));
                words = words.length > 1 ? words[1].split(" ", 2) : new String[] {""};
            } else {
                targets.addAll(_mClients.values());
            }
        }
        // the message is identifyPlayer, its send method idenifyPlayer
        String name = words[0].equals("identifyPlayer") ? "idenifyPlayer" : words[0];
        String rest = words.length > 1 ? words[1] : "";
        try {
            Method method = findMethod(name, rest);
            Type[] types = method.getGenericParameterTypes();
            String[] values = Arrays.copyOf(rest.isEmpty() ? new String[0] : rest.split(" ", types.length), types.length);
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                params[i] = parse(types[i], values[i] == null ? "" : values[i]);
            }
            for (Client client : targets) {
                if (method.getReturnType() == void.class) {
                    method.invoke(client, params);
                } else {
                    new Thread(() -> {
                        try {
                            _mOut.accept(client._mConnID + " " + name + " -> " + method.invoke(client, params));
                        } catch (ReflectiveOperationException e) {
                            _mOut.accept(name + " failed: " + e.getCause());
                        }
                    }).start();
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            _mOut.accept("Cannot send " + line + ": " + e);
        }
    }

    // The send method of that name; with overloads, the one with as many parameters as words.
    private static Method findMethod(String name, String rest) throws NoSuchMethodException {
        int nWords = rest.isEmpty() ? 0 : rest.split(" ").length;
        Method found = null;
        for (Method m : APIImpl.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && !Modifier.isPrivate(m.getModifiers())
                    && (found == null || m.getParameterCount() == nWords)) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(name);
        }
        found.setAccessible(true);
        return found;
    }

    private static Object parse(Type type, String value) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value.trim());
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == Card.class) {
            return new Card(Integer.parseInt(value.trim()));
        } else if (type instanceof ParameterizedType) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            ArrayList<Object> list = new ArrayList<>();
            String separator = item instanceof ParameterizedType ? ";" : ",";
            for (String piece : value.isEmpty() ? new String[0] : value.split(separator)) {
                list.add(parse(item, piece));
            }
            return list;
        }
        return value;
    }

    /**
     * One connected client, as the server half of lib sees it.
     */
    public class Client extends APIImpl {
        private final int _mConnID;

        Client(int connID) {
            _mConnID = connID;
        }

        @Override
        protected void notifyRequestPending() {
        }

        private void report(String message, Object... args) {
            StringBuilder line = new StringBuilder(_mConnID + " " + message);
            for (Object arg : args) {
                line.append(' ').append(arg);
            }
            _mOut.accept(line.toString());
        }

        @Override
        protected void onJoinSession(String userName, String pwd) {
            report("joinSession", userName, pwd);
        }

        @Override
        protected void onQuitGame(int nPlayerID, String strPlayer) {
            report("quitGame", nPlayerID, strPlayer);
        }

        @Override
        protected void onAddUser(String userName, String firstName, String lastName) {
            report("addUser", userName, firstName, lastName);
        }

        @Override
        protected void onSetPassword(String userName, String otp, String pwd) {
            report("setPassword", userName, otp, pwd);
        }

        @Override
        protected void onForgotPassword(String userName) {
            report("forgotPassword", userName);
        }

        @Override
        protected void onShuffleDealSelect(int shuffle) {
            report("shuffleDealSelect", shuffle);
            super.onShuffleDealSelect(shuffle);
        }

        @Override
        protected void onGameBid(int bid) {
            report("gameBid", bid);
            super.onGameBid(bid);
        }

        @Override
        protected void onKeptTrump(boolean indi) {
            report("keptTrump", indi);
            super.onKeptTrump(indi);
        }

        @Override
        protected void onPlayCard(int card) {
            report("playCard", card);
            super.onPlayCard(card);
        }

        @Override
        protected void onRequestChat() {
            report("requestChat");
        }

        @Override
        protected void onSendEmoji(int player, int nID) {
            report("sendEmoji", player, nID);
        }

        @Override
        protected void onHoldTableRequest() {
            report("holdTableRequest");
        }

        @Override
        protected void onSaveGame() {
            report("saveGame");
        }

        @Override
        protected void onLoadGame(int gameID) {
            report("loadGame", gameID);
        }

        @Override
        protected void onGetGameList() {
            report("getGameList");
        }

        @Override
        protected void onSendPanicException(String stackTrace) {
            report("panic", stackTrace);
        }
    }
}
