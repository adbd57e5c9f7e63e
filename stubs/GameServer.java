import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the game server, which is not part of this project: a plain HTTP server on this
 * machine that reads the client's records with the project's TlvEntry and answers each request
 * with the fewest tags the client reads (see Network for the answer's tags). Accounts live in
 * memory, and one client is served at a time.
 *
 * Start: java -cp target/classes:target/test-classes GameServer PORT [NAME PASSWORD]...
 */
public final class GameServer {
  static final int COMMAND = 65537, STATE = 65538, BALANCE = 524292, LABELS = 1835011, LINES = 1835008, ITEM = 131168;
  static final long START_BALANCE = 200000L;

  final HttpServer http;
  final Map<String, String> passwords = new HashMap<>();
  final Map<String, Long> balances = new HashMap<>();
  /** The requests received, oldest first, as the client's records. */
  final java.util.List<TlvEntry> received = new java.util.ArrayList<>();
  String user = null;
  /** Where a newer client is, sent at login when set. */
  String update = null;
  private final SecureRandom random = new SecureRandom();

  GameServer(int port) throws Exception {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::serve);
    http.start();
  }

  void account(String name, String password) {
    passwords.put(name, password);
    balances.put(name, START_BALANCE);
  }

  private synchronized void serve(HttpExchange exchange) throws java.io.IOException {
    InputStream in = exchange.getRequestBody();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    in.transferTo(body);
    TlvEntry request = TlvEntry.decode(body.toByteArray());
    received.add(request);
    byte[] answer = answer(request).encode(1, 1);
    exchange.sendResponseHeaders(200, answer.length);
    OutputStream out = exchange.getResponseBody();
    out.write(answer);
    out.close();
  }

  private TlvEntry answer(TlvEntry request) {
    if (request.tag == 66304) {
      return spin(request);
    }
    String name = text(request, 786433), password = text(request, 786434);
    if (request.tag == 65539) {                     // the registration form sent back
      if (name == null || name.length() == 0 || password == null || password.length() == 0) {
        return message(-1, -115, "New account", "Fill in a name and a password.");
      }
      if (passwords.containsKey(name)) {
        return message(-69, -122, "New account", "The name " + name + " is taken.");
      }
      account(name, password);
    }
    switch (request.tag == 65539 ? 0 : (int) request.number) {
      case 0:                                       // log in
        if (name != null && password != null && password.equals(passwords.get(name))) {
          user = name;
          TlvEntry answer = reply(0, -115, 1);
          answer.appendLong(8, 0L);
          answer.appendLong(BALANCE, balances.get(name));
          answer.appendValue(LABELS, new String[] {"Lobby", "News", "Top players", "Links"});
          if (update != null) {
            answer.appendValue(786437, update);
            answer.appendValue(LINES, new String[] {"Update", "", "A new version is out."});
          }
          return answer;
        }
        return message(-1, -115, "Log in", "Wrong name or password.");
      case 76:                                      // a registration form
        TlvEntry form = reply(0, -115, 4);
        form.appendValue(LINES, new String[] {"New account"});
        field(form, MenuItem.TEXTBOX, 786433, "User name", 0);
        field(form, MenuItem.TEXTBOX, 786434, "Password", '*');
        field(form, MenuItem.LABEL, 65539, "Register", 0);
        return form;
      case 79:                                      // a pick in the lobby (55)
        return lobby((int) request.find(262210).number);
      case 93:                                      // a row picked on a server screen
        return menu(0, 1 | 110 << 8, "News", "", "You picked " + request.find(262210).number + ".");
      default:                                      // 114, 115: back to the login
        return reply(0, 124, -1);
    }
  }

  /** Draws the number, pays every stake that covers it, and keeps the balance. */
  private TlvEntry spin(TlvEntry request) {
    if (user == null) {
      return message(-1, -122, "Error", "Not logged in.");
    }
    int number = random.nextInt(37);
    long staked = 0, win = 0;
    for (TlvEntry entry = request.next; entry != null; entry = entry.next) {
      byte[] stake = (byte[]) entry.value;
      if (entry.tag == 1114881 && stake != null && stake.length == 5) {
        long amount = ((stake[1] & 255L) << 24) | ((stake[2] & 255) << 16) | ((stake[3] & 255) << 8) | (stake[4] & 255);
        staked += amount;
        if (covers(stake[0] & 255, number)) {
          win += amount * (ratio(stake[0] & 255) + 1);
        }
      }
    }
    balances.put(user, balances.get(user) - staked + win);
    TlvEntry answer = reply(0, -5, -1);
    answer.appendLong(66305, number);
    answer.appendLong(262914, win);
    answer.appendLong(BALANCE, balances.get(user));
    return answer;
  }

  /**
   * The board's positions: column above the low three bits, row in them. Numbers lie in columns 2
   * to 24 (even) and rows 3, 5, 7; the cells between them are splits, corners and streets, row 1
   * the dozens, row 0 the even-money bets, column 25 the columns, column 1 the bets with zero.
   */
  static boolean covers(int position, int number) {
    if (number == 0) {
      return position == 5 || (position >> 3 == 1 && (position & 7) >= 2);
    }
    int col = (number + 2) / 3 * 2, row = 3 + 2 * ((number + 2) % 3);
    int pcol = position >> 3, prow = position & 7;
    boolean red = ((1L << number) & 0x154aad52aaL) != 0;
    switch (prow == 0 ? pcol : -1) {
      case 3: return number <= 18;
      case 7: return number % 2 == 0;
      case 11: return !red;
      case 15: return red;
      case 19: return number % 2 == 1;
      case 23: return number > 18;
    }
    if (prow == 1) {
      return (number - 1) / 12 == (pcol - 5) / 8;
    }
    if (pcol == 25) {
      return prow == row;
    }
    if (prow == 2) {
      return Math.abs(pcol - col) <= 1;
    }
    return Math.abs(pcol - col) <= 1 && Math.abs(prow - row) <= 1;
  }

  /** What a position pays to one: 35 a number, 17 a split, 11 a street, 8 a corner, 5 a line. */
  static int ratio(int position) {
    int col = position >> 3, row = position & 7;
    if (row == 0) return 1;
    if (row == 1 || col == 25) return 2;
    if (col == 1) return row == 2 ? 8 : (row & 1) != 0 ? 17 : 11;
    if (row == 2) return (col & 1) != 0 ? 5 : 11;
    if ((row & 1) == (col & 1)) return 17;
    return (col & 1) == 0 ? 35 : 8;
  }

  /**
   * A server screen: screen picks 56 (0), 60 (4) or 54 (5); settings holds the right soft key's
   * mode and value in its low bytes, the left one's above (mode 0 off, 1 go to the screen that
   * the value names, 2 send the value).
   */
  private static TlvEntry menu(int screen, int settings, String... lines) {
    TlvEntry answer = reply(0, -74, -1);
    answer.appendLong(65602, screen);
    answer.appendLong(262209, settings);
    answer.appendValue(LINES, lines);
    return answer;
  }

  private TlvEntry lobby(int pick) {
    int back = 1 | 110 << 8, send = 2 << 16 | 93 << 24;
    switch (pick) {
      case 0:
        return menu(0, back, "News", "", "The tables are open.");
      case 1:
        java.util.List<String> rows = new java.util.ArrayList<>(java.util.List.of("Player", "Balance"));
        for (Map.Entry<String, Long> account : balances.entrySet()) {
          rows.add(account.getKey());
          rows.add(String.valueOf(account.getValue()));
        }
        return menu(4, back | send, rows.toArray(new String[0]));
      default:
        // a row with no link sends its number instead
        return menu(5, back | send, "Links", "Rules", "Home", "Tables", "http://localhost/rules", "http://localhost/", "");
    }
  }

  private static TlvEntry reply(int status, int command, int state) {
    TlvEntry answer = new TlvEntry(65536, status, null);
    answer.appendLong(COMMAND, command);
    if (state > -1) {
      answer.appendLong(STATE, state);
    }
    return answer;
  }

  private static TlvEntry message(int status, int command, String title, String text) {
    TlvEntry answer = reply(status, command, -1);
    // Two lines on a text screen would be read as a text resource's name and title.
    answer.appendValue(LINES, new String[] {title, "", text});
    return answer;
  }

  /**
   * A form item for MenuItem.readItems: a text box (type 1: 20 characters at most, password when
   * value is not 0) or a label (type 4, unreachable while a text box is empty), the tag it is sent
   * back under, and its title.
   */
  private static void field(TlvEntry form, int type, int tag, String title, int value) {
    form.appendLong(ITEM, type | (type == MenuItem.TEXTBOX ? 4 : 3) << 8);
    form.appendLong(262240, tag);
    form.appendValue(786528, title);
    form.appendLong(65632, type == MenuItem.TEXTBOX ? 20 : 0);
    if (type == MenuItem.TEXTBOX) {
      form.appendLong(65633, value);
    }
  }

  private static String text(TlvEntry request, int tag) {
    TlvEntry entry = request.find(tag);
    return entry == null ? null : (String) entry.value;
  }

  public static void main(String[] args) throws Exception {
    GameServer server = new GameServer(Integer.parseInt(args[0]));
    for (int i = 1; i + 1 < args.length; i += 2) {
      server.account(args[i], args[i + 1]);
    }
    System.out.println("game server stand-in on http://127.0.0.1:" + args[0] + "/p");
  }
}
