// Stand-in for the game's real server: the socket.io server the app reaches at
// BuildConfig.SERVER_URL. It answers each event the app emits with the events the app reads, in
// the shapes Singeltonsocket and the screens read them (sign-in data, matchmaking with other
// players or bots, live answer relay, leaderboards, challenge rooms, notifications, blocks).
// Topics, questions, favourites, blocks, bots and invite texts come from gamedata.json; everything
// else (users, clients, rooms, scores) is kept in memory for as long as the server runs.
// Built on netty-socketio: a JSON object arrives as a Map, a bare string as a String; Maps and
// Lists sent back arrive at the app as JSONObject and JSONArray.
package gameserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.draveza.quizinga.BuildConfig;
import com.draveza.quizinga.util.Constants;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class GameServer {

	/** How long a find-match request waits for other players of the same topic before bots play. */
	public static final long MATCH_WAIT_MS = 3000;
	/** Most players in one game. */
	static final int MAX_PLAYERS = 5;
	/** The question a random game answers twice: first its answer, then the bet of the last round. */
	static final int BET_QUESTION = 5;
	/** How often a bot answers right. */
	static final double BOT_SKILL = 0.6;
	/** Payloads carry Base64 pictures, so frames and polls may be larger than the library's 64 KB. */
	static final int MAX_PAYLOAD = 4 * 1024 * 1024;

	private static final String[] LETTERS = { "a", "b", "c", "d" };
	private static final String[] EVENTS = { "login", "reconnect", "startgame", "sendUserResp",
			"randomquizEndResult", "challengequizEndResult", "STLB", "APPLB", "challenge",
			"startOnlineChallenge", "popupAccept", "challengeAccept", "getPlayerObjForViewResults",
			Constants.STATUS_NOTIFICATIONS, "getBlockedByList", "unblock" };

	private static GameServer running;

	private final SocketIOServer server;
	private final Timer timer = new Timer("gameserver-match", true);
	private final Random random = new Random();
	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Object> data;
	/** FBID -> {FBNAME, FBPIC, FBCITY, FBCOUNTRY, gcmKey} as sent at sign-in. */
	private final Map<String, Map<String, Object>> users = new HashMap<>();
	private final Map<String, SocketIOClient> clients = new HashMap<>();
	/** Random-game rooms by _id, and the one still waiting for players per topic. */
	private final Map<String, Map<String, Object>> matches = new HashMap<>();
	private final Map<String, Map<String, Object>> waiting = new HashMap<>();
	/** Challenge rooms by _id, oldest first, and those whose online game has started. */
	private final Map<String, Map<String, Object>> challenges = new LinkedHashMap<>();
	private final Set<String> startedOnline = new HashSet<>();
	/** Answers already relayed, as room/FBID/QID/n. */
	private final Set<String> relayed = new HashSet<>();
	/** FBID -> {FBNAME, FBPIC, FBCITY, FBCOUNTRY, TOTALSCORE, topics: {topic: score}}. */
	private final Map<String, Map<String, Object>> scores = new LinkedHashMap<>();

	public static synchronized void start() {
		if (running == null) {
			running = new GameServer();
		}
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop();
			running.timer.cancel();
			running = null;
		}
	}

	/** What the user sent at sign-in, as the running server keeps it (gcmKey among it), or null. */
	public static synchronized Map<String, Object> user(String id) {
		synchronized (running) {
			return running.users.get(id);
		}
	}

	@SuppressWarnings("unchecked")
	private GameServer() {
		try (InputStream in = GameServer.class.getResourceAsStream("gamedata.json")) {
			data = mapper.readValue(in, Map.class);
		} catch (IOException e) {
			throw new IllegalStateException("gamedata.json", e);
		}
		Configuration config = new Configuration();
		config.setHostname("127.0.0.1");
		config.setPort(URI.create(BuildConfig.SERVER_URL).getPort());
		config.setMaxFramePayloadLength(MAX_PAYLOAD);
		config.setMaxHttpContentLength(MAX_PAYLOAD);
		config.getSocketConfig().setReuseAddress(true);
		server = new SocketIOServer(config);
		for (final String event : EVENTS) {
			server.addEventListener(event, Object.class, new DataListener<Object>() {
				@Override
				public void onData(SocketIOClient client, Object payload, AckRequest ack) {
					synchronized (GameServer.this) {
						handle(event, client, payload);
					}
				}
			});
		}
		server.start();
	}

	@SuppressWarnings("unchecked")
	private void handle(String event, SocketIOClient client, Object payload) {
		Map<String, Object> m = payload instanceof Map ? (Map<String, Object>) payload : new HashMap<String, Object>();
		String id = payload instanceof String ? (String) payload : str(m.get("FBID"));
		Map<String, Object> room = room(str(m.get("roomI")));
		// Every event names its sender, so the user's newest client is the one that spoke last.
		if (!id.isEmpty()) {
			clients.put(id, client);
		}
		switch (event) {
		case "login":
			users.put(id, m);
			emit(client, "clientMessageAndriod", data.get("texts"));
			emit(client, "allSubTopics", topics(null));
			emit(client, "newTopics", topics("new"));
			emit(client, "popularTopics", topics("popular"));
			emit(client, "favTopics", favourites(id));
			emit(client, "userBlockList", blockList(id));
			emit(client, "countActiveChallenges", incompleted(id).size());
			emit(client, "success", "true");
			break;
		case "reconnect":
			// The binding above is all it asks for.
			break;
		case "startgame":
			startGame(id, m);
			break;
		case "sendUserResp":
			String key = m.get("roomI") + "/" + id + "/" + m.get("QID");
			boolean bet = String.valueOf(BET_QUESTION).equals(str(m.get("QID")));
			if (room != null && (relayed.add(key + "/1") || (bet && relayed.add(key + "/2")))) {
				Map<String, Object> answer = map("FBID", id, "resTime", m.get("resTime"), "resAns", m.get("resAns"),
						"QID", m.get("QID"), "cumScore", m.get("cumScore"));
				for (Map<String, Object> p : players(room)) {
					if ("started".equals(p.get("Quizstatus"))) {
						send(str(p.get("FBID")), "Questionresponse", answer);
					}
				}
			}
			break;
		case "randomquizEndResult":
			addScore(id, m, str(m.get("subTopic")));
			break;
		case "challengequizEndResult":
			Map<String, Object> player = room == null ? null : player(room, id);
			if (player != null) {
				for (String k : new String[] { "Quizstatus", "resAns", "resTime", "score", "sharestatus", "FBPIC" }) {
					if (m.get(k) != null) {
						player.put(k, m.get(k));
					}
				}
			}
			if ("completed".equals(m.get("Quizstatus"))) {
				addScore(id, m, room == null ? str(m.get("subTopic")) : str(room.get("subTopic")));
			}
			emit(client, "ChallengeResult", room == null ? new ArrayList<Object>() : players(room));
			break;
		case "STLB":
		case "APPLB":
			String topic = event.equals("STLB") ? str(m.get("subTopic")) : null;
			emit(client, event + "CityResult", board(topic, "FBCITY", str(m.get("city"))));
			emit(client, event + "CountryResult", board(topic, "FBCOUNTRY", str(m.get("country"))));
			emit(client, event + "WorldResult", board(topic, null, null));
			break;
		case "challenge":
			room = newRoom(str(m.get("subTopic")));
			players(room).add(newPlayer(id, m.get("FBNAME"), m.get("FBPIC"), "started", "SELF", "SELF"));
			challenges.put(str(room.get("_id")), room);
			addChallenged(room, id, m);
			List<Map<String, Object>> players = players(room);
			emit(client, "loggedInID", map("roomI", room.get("_id"), "listOfUsers", players,
					"allChallengees", players.subList(1, players.size())));
			break;
		case "startOnlineChallenge":
			if (room != null) {
				startedOnline.add(str(room.get("_id")));
				emit(client, "challengeQuestionSet", map("PlayerObj", players(room), "Questions", room.get("QuestionSet")));
			}
			break;
		case "popupAccept":
			player = room == null ? null : player(room, id);
			boolean online = player != null && "pending".equals(player.get("Quizstatus"))
					&& !startedOnline.contains(str(room.get("_id")));
			if (online) {
				player.put("Quizstatus", "started");
			}
			emit(client, "StartOnline", String.valueOf(online));
			if (room != null) {
				emit(client, "challengeAcceptObject", room);
			}
			break;
		case "challengeAccept":
			player = room == null ? null : player(room, id);
			if (player != null && "pending".equals(player.get("Quizstatus"))) {
				player.put("Quizstatus", "started");
			}
			if (room != null) {
				addChallenged(room, id, m);
				emit(client, "challengeAcceptObject", room);
			}
			break;
		case "getPlayerObjForViewResults":
			if (room != null && !((List<Object>) room.get("resultViewed")).contains(id)) {
				((List<Object>) room.get("resultViewed")).add(id);
			}
			emit(client, "playerObj", Collections.singletonList(
					map("PlayerInfo", room == null ? new ArrayList<Object>() : players(room))));
			break;
		case Constants.STATUS_NOTIFICATIONS:
			// Completed first: the app refreshes its lists when the incompleted ones arrive.
			emit(client, "completedchallenges", completed(id));
			emit(client, "incompletedchallenges", incompleted(id));
			break;
		case "getBlockedByList":
			List<String> blockers = new ArrayList<>();
			for (Map.Entry<String, List<Map<String, Object>>> e : blocks().entrySet()) {
				for (Map<String, Object> blocked : e.getValue()) {
					if (id.equals(blocked.get("FBID"))) {
						blockers.add(e.getKey());
					}
				}
			}
			emit(client, "BlockedByList", blockers);
			break;
		case "unblock":
			List<Map<String, Object>> list = blocks().get(id);
			if (list != null && m.get("unblockId") instanceof List) {
				for (int i = list.size() - 1; i >= 0; i--) {
					if (((List<Object>) m.get("unblockId")).contains(list.get(i).get("FBID"))) {
						list.remove(i);
					}
				}
			}
			emit(client, "userBlockList", blockList(id));
			break;
		}
	}

	/** Puts the player in the topic's waiting room (a new one starts the wait) and tells its players who is in. */
	private void startGame(String id, Map<String, Object> m) {
		String topic = str(m.get("subTopic"));
		final Map<String, Object> room;
		if (waiting.containsKey(topic.toLowerCase())) {
			room = waiting.get(topic.toLowerCase());
		} else {
			room = newRoom(topic);
			matches.put(str(room.get("_id")), room);
			waiting.put(topic.toLowerCase(), room);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (GameServer.this) {
						startMatch(room);
					}
				}
			}, MATCH_WAIT_MS);
		}
		List<Map<String, Object>> players = players(room);
		if (player(room, id) == null) {
			players.add(newPlayer(id, m.get("FBNAME"), m.get("FBPIC"), "started", "SELF", "SELF"));
		}
		if (players.size() >= MAX_PLAYERS) {
			waiting.remove(topic.toLowerCase());
		}
		for (Map<String, Object> p : players) {
			send(str(p.get("FBID")), "message", map("roomI", room.get("_id"), "listOfUsers", players));
		}
	}

	/** At the end of the wait: a random game for the players who came, or bots for one alone. */
	private void startMatch(Map<String, Object> room) {
		waiting.values().remove(room);
		List<Map<String, Object>> players = players(room);
		if (players.size() > 1) {
			for (Map<String, Object> p : players) {
				send(str(p.get("FBID")), "random", map("roomI", room.get("_id"), "listOfUsers", players,
						"subTopic", room.get("subTopic"), "Questions", room.get("QuestionSet")));
			}
		} else {
			send(str(players.get(0).get("FBID")), "autobot", map("PlayerInfo", bots(room), "Questions", room.get("QuestionSet")));
		}
	}

	/** One to four bots (the asking player is not among them), each answering every question at random. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> bots(Map<String, Object> room) {
		List<Map<String, Object>> all = new ArrayList<>((List<Map<String, Object>>) data.get("bots"));
		Collections.shuffle(all, random);
		List<Map<String, Object>> bots = new ArrayList<>();
		for (Map<String, Object> b : all.subList(0, 1 + random.nextInt(MAX_PLAYERS - 1))) {
			Map<String, Object> bot = newPlayer(str(b.get("FBID")), b.get("FBNAME"), "undefined", "started", "SELF", "SELF");
			for (Map<String, Object> q : (List<Map<String, Object>>) room.get("QuestionSet")) {
				String ans = random.nextDouble() < BOT_SKILL ? str(q.get("ANS")) : LETTERS[random.nextInt(LETTERS.length)];
				((List<Object>) bot.get("resAns")).add(ans);
				((List<Object>) bot.get("resTime")).add(String.valueOf(1 + random.nextInt(9)));
			}
			bots.add(bot);
		}
		return bots;
	}

	/** Adds the payload's challengedFBIDs not yet in the room as pending players, and tells them. */
	@SuppressWarnings("unchecked")
	private void addChallenged(Map<String, Object> room, String byId, Map<String, Object> m) {
		if (!(m.get("challengedFBIDs") instanceof List)) {
			return;
		}
		List<String> added = new ArrayList<>();
		for (Object o : (List<Object>) m.get("challengedFBIDs")) {
			String id = str(o);
			if (player(room, id) == null) {
				Map<String, Object> user = users.get(id);
				players(room).add(newPlayer(id, user == null ? id : user.get("FBNAME"), user == null ? null : user.get("FBPIC"),
						"pending", byId, m.get("FBNAME")));
				added.add(id);
			}
		}
		for (String id : added) {
			send(id, "incompletedchallenges", incompleted(id));
		}
	}

	/** Challenge rooms where the user was challenged and has not played yet. */
	private List<Map<String, Object>> incompleted(String id) {
		List<Map<String, Object>> rooms = new ArrayList<>();
		for (Map<String, Object> room : challenges.values()) {
			Map<String, Object> p = player(room, id);
			if (p != null && !"SELF".equals(p.get("challengedByFBID")) && "pending".equals(p.get("Quizstatus"))) {
				rooms.add(room);
			}
		}
		return rooms;
	}

	/** Challenge rooms with a result to view: the user has played, and so has a challenged player. */
	private List<Map<String, Object>> completed(String id) {
		List<Map<String, Object>> rooms = new ArrayList<>();
		for (Map<String, Object> room : challenges.values()) {
			Map<String, Object> p = player(room, id);
			boolean challengeePlayed = false;
			for (Map<String, Object> other : players(room)) {
				challengeePlayed |= !"SELF".equals(other.get("challengedByFBID")) && "completed".equals(other.get("Quizstatus"));
			}
			if (p != null && "completed".equals(p.get("Quizstatus")) && challengeePlayed) {
				rooms.add(room);
			}
		}
		return rooms;
	}

	@SuppressWarnings("unchecked")
	private void addScore(String id, Map<String, Object> m, String topic) {
		Map<String, Object> s = scores.get(id);
		if (s == null) {
			s = map("TOTALSCORE", 0, "topics", new HashMap<String, Object>());
			scores.put(id, s);
		}
		for (String k : new String[] { "FBNAME", "FBPIC", "FBCITY", "FBCOUNTRY" }) {
			s.put(k, m.get(k) != null ? m.get(k) : k.equals("FBPIC") ? "undefined" : s.get(k));
		}
		int score = toInt(m.get("score"));
		Map<String, Object> topics = (Map<String, Object>) s.get("topics");
		s.put("TOTALSCORE", toInt(s.get("TOTALSCORE")) + score);
		topics.put(topic.toLowerCase(), toInt(topics.get(topic.toLowerCase())) + score);
	}

	/** [[{FBPIC, FBNAME, position, STSCORE or TOTALSCORE}]], best first, of the players whose field equals value (all when field is null). */
	@SuppressWarnings("unchecked")
	private List<Object> board(String topic, String field, String value) {
		final String scoreKey = topic == null ? "TOTALSCORE" : "STSCORE";
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> s : scores.values()) {
			Object score = topic == null ? s.get("TOTALSCORE") : ((Map<String, Object>) s.get("topics")).get(topic.toLowerCase());
			if (score != null && (field == null || value.equalsIgnoreCase(str(s.get(field))))) {
				rows.add(map("FBPIC", s.get("FBPIC"), "FBNAME", s.get("FBNAME"), "position", 0, scoreKey, score));
			}
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return toInt(b.get(scoreKey)) - toInt(a.get(scoreKey));
			}
		});
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("position", i + 1);
		}
		return Collections.singletonList((Object) rows);
	}

	/** [{SUBTOPIC, STDESC}] of the topics with the flag set, or of all topics. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> topics(String flag) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : (List<Map<String, Object>>) data.get("topics")) {
			if (flag == null || Boolean.TRUE.equals(t.get(flag))) {
				list.add(map("SUBTOPIC", t.get("SUBTOPIC"), "STDESC", t.get("STDESC")));
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> favourites(String id) {
		List<Object> names = ((Map<String, List<Object>>) data.get("favourites")).get(id);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> t : topics(null)) {
			if (names != null && names.contains(t.get("SUBTOPIC"))) {
				list.add(t);
			}
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> questions(String topic) {
		for (Map<String, Object> t : (List<Map<String, Object>>) data.get("topics")) {
			if (str(t.get("SUBTOPIC")).equalsIgnoreCase(topic)) {
				return (List<Map<String, Object>>) t.get("questions");
			}
		}
		return new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	private Map<String, List<Map<String, Object>>> blocks() {
		return (Map<String, List<Map<String, Object>>>) data.get("blocks");
	}

	/** [{FBNAME, FBID}] of the users the user has blocked, named as they signed in if they did. */
	private List<Map<String, Object>> blockList(String id) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (blocks().containsKey(id)) {
			for (Map<String, Object> b : blocks().get(id)) {
				Map<String, Object> user = users.get(str(b.get("FBID")));
				list.add(map("FBNAME", user != null ? user.get("FBNAME") : b.get("FBNAME"), "FBID", b.get("FBID")));
			}
		}
		return list;
	}

	private Map<String, Object> room(String id) {
		return challenges.containsKey(id) ? challenges.get(id) : matches.get(id);
	}

	private Map<String, Object> newRoom(String topic) {
		return map("_id", UUID.randomUUID().toString().replace("-", "").substring(0, 24), "subTopic", topic,
				"PlayerInfo", new ArrayList<Map<String, Object>>(), "QuestionSet", questions(topic),
				"resultViewed", new ArrayList<Object>(), "__v", 0);
	}

	private static Map<String, Object> newPlayer(String id, Object name, Object pic, String status, String byId, Object byName) {
		return map("FBID", id, "FBNAME", name, "FBPIC", pic != null ? pic : "undefined", "Quizstatus", status,
				"resAns", new ArrayList<Object>(), "resTime", new ArrayList<Object>(), "score", 0, "sharestatus", "NA",
				"challengedByFBID", byId, "challengedByFBNAME", byName);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> players(Map<String, Object> room) {
		return (List<Map<String, Object>>) room.get("PlayerInfo");
	}

	private static Map<String, Object> player(Map<String, Object> room, String id) {
		for (Map<String, Object> p : players(room)) {
			if (p.get("FBID").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Sends to the user's client, if the user has one. */
	private void send(String id, String event, Object payload) {
		if (clients.containsKey(id)) {
			emit(clients.get(id), event, payload);
		}
	}

	/** Sends a copy, since the library encodes it later on its own threads while rooms may change. */
	private void emit(SocketIOClient client, String event, Object payload) {
		client.sendEvent(event, mapper.convertValue(payload, Object.class));
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static int toInt(Object o) {
		try {
			return Integer.parseInt(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
