/*
 * Single shared client for the game server, holding the login identity, client info, current game
 * state, the active ChatLog and a buffer of round-trip times. Each request method builds a data
 * string that starts with the session id followed by ";KEY=value" pairs, and hands it with a route
 * code to getRequest or postRequest. sendRequest builds the URL from server url, program name,
 * route, a checksum of the data and the data itself, sends it through libGDX networking, and
 * parses replies of the form "OK<length>.<payload>" or "ERR<code>.<message>". Callbacks always run
 * on the libGDX render thread through postRunnable. applyLoginResponse must run after login so
 * that later requests carry a session id and user id.
 */
package app.online.protocol;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import app.online.lobby.GameCreationSettings;
import app.online.challenge.ChallengeFilter;
import app.util.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

public class ServerApi {
	public interface ResponseCallback {
		public void onError(int code, String error);
		public void onSuccess(String result);
	}

	public static final ResponseCallback noOpCallback = new ResponseCallback() {
		@Override
		public void onError(int code, String error) {
		}

		@Override
		public void onSuccess(String result) {
		}
	};

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	static ServerApi instance;
    private String serverUrl;
    private String programName;
    private String version;
    private String language;
    private String deviceId;
    private ProtocolBase session;
    private ServerStatus serverStatus;
    private RingBuffer pingTracker;
    private Credentials userProfile;
    private GameInfo currentGame;
    private ChatLog chatLog;

    /**
     * Defaults in seconds; applyLoginResponse replaces them when the server sends positive
     * millisecond values.
     */
    public float joinTimeoutSeconds = 0.5f;
    public float eventTimeoutSeconds = 0.5f;
    public float pingLimitSeconds = 15f;
    /**
     * Millisecond thresholds used by classifyPing; the login response can override them.
     */
    public int pingBadMs = 1000;
    public int pingAwfulMs = 2000;

    private ServerApi() {
        serverStatus = new ServerStatus();
        pingTracker = new RingBuffer();
        userProfile = new Credentials();
        currentGame = new GameInfo();
        // Game id 0 until setGame or setGameState installs a log for a real game.
        chatLog = new ChatLog(0, 0);
        serverUrl = defaultServerUrl();
        programName = "";
        version = "";
        language = "";
        deviceId = "";
    }

    public static ServerApi getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new ServerApi();
        return instance;
	}

    public int getUserId() {
        return userProfile.playerId;
    }

    public String getNick() {
        return userProfile.username;
    }

	public void setClientInfo(String programName, String version, String language, String deviceId) {
		this.programName = programName;
		this.version = version;
		this.language = language;
		this.deviceId = deviceId;
	}

    /**
     * True only once client info is set and a login response has supplied a positive session id
     * and user id.
     */
    public boolean isReady() {
        return !StringUtils.isEmpty(programName) && (getSessionId() > 0) && (getUserId() > 0);
    }

    public void requestStats(ChallengeFilter filter, String games, ResponseCallback callback) {
        int sessionId = getSessionId();
        // Packs two modes into one number, filter.mode as tens and the date mode as units;
        // filter.mode 2 with date mode 3 gives 23.
        int filWhat = filter.dates.mode + (filter.mode) * 10;
        int filPeriod = filter.dates.getValue();
        // Here the LANG key carries the games argument, not the client language that commonParams
        // sends.
        String data = sessionId + "/;" + "LANG=" + games + ";WHAT=" + filWhat + ";PERIOD=" + filPeriod;
        String countryCode = filter.country;
        if (!StringUtils.isEmpty(countryCode))
        	data += ";FIL_COU=" + countryCode;
        getRequest("w07", data, callback);
    }

    public void createGame(GameCreationSettings gameCreation, ResponseCallback callback) {
    	String data = getSessionId() + "/" + gameCreation.serialize();
    	String notes = gameCreation.notes;
    	// Notes go in a POST body; without notes the same route is called with GET.
    	if (notes != null)
    		postRequest("g02", data, notes, callback);
    	else
    		getRequest("g02", data, callback);
    }

    public void requestJoinLobbyGame(int gameId, ResponseCallback callback) {
    	String data = getSessionId() + "/;GAMEID=" + gameId;
    	getRequest("g06", data, callback);
    }

    public void requestGameList(String sorting, ResponseCallback callback) {
        String data = "" + getSessionId();
        if (!StringUtils.isEmpty(sorting))
            data += "/" + sorting;
        getRequest("g01", data, callback);
    }
    
    public void requestCancelGame(ResponseCallback callback) {
        String data = "" + getSessionId();
        getRequest("g07", data, callback);
    }

    public void updateProfile(Credentials credentials, ResponseCallback callback) {
        int sessionId = getSessionId();
        // The current password comes from the stored profile, the new values from the credentials
        // argument.
        String currentPassword = getUserProfile().password;
        String data = sessionId + "/;NIK=" + credentials.username + ";PASC=" + currentPassword + ";PAS=" + credentials.password + ";EMA=" + credentials.email + ";AVA=" + credentials.avatar + ";COU=" + credentials.country + commonParams();
        getRequest("u05", data, callback);
    }

    public void login(String username, String password, ResponseCallback callback) {
        String data = getSessionId() + "/;NIK=" + username + ";PAS=" + password + commonParams();
        getRequest("u01", data, callback);
    }

    public void changePassword(String oldPass, String newPass, ResponseCallback callback) {
        String data = getSessionId() + "/;PO=" + oldPass + ";PN=" + newPass + commonParams();
        getRequest("u06", data, callback);
    }

    public void requestPinCheck(String pinCode, int request, ResponseCallback callback) {
        String data = getSessionId() + "/;PINCODE=" + pinCode + ";REQUEST=" + request+ commonParams();
    	getRequest("u08", data, callback);
    }

    public void requestNewPassword(String nickOrEmail, ResponseCallback callback) {
        String data = getSessionId() + "/;NIK_EMA=" + nickOrEmail + commonParams();
    	getRequest("u07", data, callback);
    }

    public void requestUnblock(long userId, ResponseCallback callback) {
        String data = getSessionId() + "/;UID=" + userId;
    	getRequest("b03", data, callback);
    }

    public void requestBlockedList(ResponseCallback callback) {
        String data = "" + getSessionId();
        getRequest("b01", data, callback);
    }

    public void reportUser(int userId, int gameId, int reportType, String reportMessage, ResponseCallback callback) {
        String data = getSessionId() + "/;USERID2=" + userId + ";GAMEID=" + gameId + ";REASON=" + reportType;
        if (!StringUtils.isEmpty(reportMessage))
            data += ";MSG=" + reportMessage;
        getRequest("b02", data, callback);
    }

    /**
     * The chat log is replaced only when the game id changes, so repeated updates for the same
     * game keep its chat history.
     */
    public void setGameState(int gameId, int gameType, int secondsToMove, int chatMode, String blockedIds, int resignMoves, boolean canRematch) {
        currentGame.gameId = gameId;
        currentGame.gameType = gameType;
        currentGame.secondsToMove = secondsToMove;
        currentGame.chatMode = chatMode;
        currentGame.parseIds(blockedIds);
        currentGame.resignMoves = resignMoves;
        currentGame.canRematch = canRematch;
        if (getChatLog().getGameId() != gameId) {
        	chatLog = new ChatLog(getUserId(), gameId);
        }
    }

    public void setGame(int gameId, boolean canRematch) {
        currentGame.gameId = gameId;
        currentGame.canRematch = canRematch;
        if (getChatLog().getGameId() != gameId) {
        	chatLog = new ChatLog(getUserId(), gameId);
        }
    }

    public void applyLoginResponse(String response) {
        if (!StringUtils.isEmpty(response)) {
        	// Clears the profile first so fields missing from this response do not keep values
        	// from an earlier login.
        	userProfile.clear();
        	userProfile.sessionId = StringUtils.getInt(response, ";SESSIONID=");
        	userProfile.playerId = StringUtils.getInt(response, ";USERID=");
        	userProfile.username = StringUtils.getValue(response, ";NICK=");
        	userProfile.password = StringUtils.getValue(response, ";PASS=");
        	userProfile.email = StringUtils.getValue(response, ";EMAIL=");
        	userProfile.country = StringUtils.getValue(response, ";COUNTRY=");
        	userProfile.avatar = StringUtils.getValue(response, ";AVATAR=");
        	userProfile.verified = StringUtils.getInt(response, ";VERIFIED=") == 1;
        	int timeGameJoin = StringUtils.getInt(response, ";TIME_GAMEJOIN=");
        	if (timeGameJoin > 0)
        		joinTimeoutSeconds = (float)timeGameJoin / 1000f;
        	int timeGameEvent = StringUtils.getInt(response, ";TIME_GAMEEVENT=");
        	if (timeGameEvent > 0)
        		eventTimeoutSeconds = (float)timeGameEvent / 1000f;
        	int pingBad = StringUtils.getInt(response, ";PING_BAD=");
        	if (pingBad > 0)
        		pingBadMs = pingBad;
        	int pingAwful = StringUtils.getInt(response, ";PING_AWFUL=");
        	if (pingAwful > 0)
        		pingAwfulMs = pingAwful;
        	userProfile.gameInProgress = StringUtils.getInt(response, ";GAME_FOUND=") >= 1;

        	String motd = StringUtils.unescape(StringUtils.getValue(response, ";MOTD="));
        	int onlineUserCount = StringUtils.getInt(response, ";COUNT_ONLINE=");
        	serverStatus.parse(onlineUserCount, motd);
        }
    }

    public void requestRemoveFriend(long userId, ResponseCallback callback) {
        String data = getSessionId() + "/;UID=" + userId;
    	getRequest("f03", data, callback);
    }

    public void requestFriendList(ResponseCallback callback) {
        String data = "" + getSessionId();
    	getRequest("f01", data, callback);
    }

    public void requestAddFriend(String nick, int gameId, ResponseCallback callback) {
    	String data = getSessionId() + "/;USERNICK2=" + nick + ";GAMEID=" + gameId;
    	getRequest("f02", data, callback);
    }

    /**
     * Chat fields are added only with a move and only when the chat log belongs to the current
     * game; CHATLAST reports the newest chat index held locally, and PING the last measured round
     * trip.
     */
    public void sendGameUpdate(String moves, ResponseCallback callback) {
    	int sessionId = getSessionId();
    	int gameId = getGameId();
        String data = sessionId + "/;" +
        		"GAMEID=" + gameId + ";" +
				"USERID=" + getUserId() + ";" +
				"PING=" + pingTracker.getLast();
        if (moves != null) {
        	data += ";MOVE="+moves;
        	if (chatLog.getGameId() == gameId) {
        		data += ";CHATLAST=" + chatLog.getLastChatIndex();
	            String chatText = chatLog.buildChatText();
	            if (!StringUtils.isEmpty(chatText))
	            	data += ";CHAT="+chatText;
			}
        }
    	getRequest("g10", data, callback);
    }

    public void requestGameJoin(boolean initialize, int customId, ResponseCallback callback) {
        String data = getSessionId() + "/;" +
        		"USERID=" + getUserId() + ";";
        if (initialize) {
        	data += ";INIT=1;";
        }
        // A custom id is sent only when positive; zero or less leaves the key out.
        if (customId > 0) {
        	data += ";ISCUSTOM=" + customId + ";";
        }
    	getRequest("g03", data, callback);
    }

    public void cancelGameJoin() {
        String data = "" + getSessionId();
        // The reply is ignored through noOpCallback.
        getRequest("g04", data, noOpCallback);
    }

    public void requestRematch(ResponseCallback callback) {
    	String data = getSessionId() + "/;GAMEID=" + getGameId() + ";USERID=" + getUserId();
    	getRequest("g13", data, callback);
    }

    public ChatLog getChatLog() {
        return chatLog;
    }

    public GameInfo getCurrentGame() {
        return currentGame;
    }

    public int getGameId() {
        return currentGame.gameId;
    }

    public ProtocolBase getSession() {
        return session;
    }

    public ServerStatus getServerStatus() {
        return serverStatus;
    }

	public int getPingLevel() {
		return classifyPing(pingTracker.getLast());
	}

    /**
     * Returns 0, 1 or 2 by comparing against the two thresholds; with the defaults 1500 ms gives 1
     * and 2000 ms gives 2.
     */
    public int classifyPing(int pingMs) {
		if (pingMs >= pingAwfulMs)
			return 2;

		if (pingMs >= pingBadMs)
			return 1;

		return 0;
    }

    public int getSessionId() {
    	return userProfile.sessionId;
    }

    public Credentials getUserProfile() {
        return userProfile;
    }

    public String getEmail() {
        return userProfile.email;
    }

	/**
	 * Wraps the error callback in postRunnable so it runs on the render thread like onSuccess
	 * does.
	 */
	private void postError(final ResponseCallback callback, final int code, final String error) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				callback.onError(code, error);
			}
		});
	}

	private void postRequest(String route, String data, String content, ResponseCallback callback) {
		sendRequest("POST", route, data, content, callback);
	}

	private void getRequest(String route, String data, final ResponseCallback callback) {
		sendRequest("GET", route, data, null, callback);
	}

	/**
	 * Uses a 15000 ms timeout. The time from just before sending to handleHttpResponse is pushed
	 * into pingTracker for every response, whatever its status; failures and cancellations record
	 * nothing.
	 */
	private void sendRequest(final String httpMethod, final String route, final String data, final String content, final ResponseCallback callback) {
		final Net.HttpRequest httpRequest = new Net.HttpRequest(httpMethod);
		httpRequest.setTimeOut(15000);
		httpRequest.setUrl(buildUrl(route, data));
		if (content != null) {
			httpRequest.setContent(content);
		}
		final long startTime = System.currentTimeMillis();
		Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				long stopTime = System.currentTimeMillis();
				pingTracker.push((int)(stopTime - startTime));
				if (null != httpResponse && null != httpResponse.getStatus()) {
					int httpStatus = httpResponse.getStatus().getStatusCode();
					if (httpStatus == 200) {
						// 200 = OK
						String status = httpResponse.getResultAsString();
						// A body of three characters or fewer cannot hold a status and a code, so
						// it is reported as empty with code -1; this also makes the substring
						// calls below valid.
						if (status.length() <= 3) {
							postError(callback, -1, "empty (" + status.length() + ")");
						} else if (status.substring(0, 3).equals("ERR")) {
							// The server code is the number between "ERR" and the first dot, for
							// example 30 in "ERR30.;SRV=...".
							int serverCode = parseResultCode(status, 3);

							// Error 30 with ";SRV=" in the response redirects to another url
							if (serverCode == 30) {
								String gameServer = StringUtils.getValue(stripStatusPrefix(status), ";SRV=");
								// A redirect is followed only to a well-formed https URL with a
								// host. serverUrl stays changed for all later requests, and the
								// request is sent again with the same arguments, so a further code
								// 30 would redirect again.
								if (!StringUtils.isEmpty(gameServer) && isHttpsUrl(gameServer)) {
									// redirect to new server and continue.
									// Resubmit original request to the new server with the same parameters and callback
									serverUrl = gameServer;
									sendRequest(httpMethod, route, data, content, callback);
									return;
								}
							}
							postError(callback, serverCode, stripStatusPrefix(status));
						} else if (status.substring(0, 2).equals("OK")) {
							// For example "OK5.hello" gives code 5 and payload "hello", whose
							// length 5 matches, so onSuccess receives "hello".
							int serverCode = parseResultCode(status, 2);
							final String payload = stripStatusPrefix(status);
							// The code after OK is the payload length; a mismatch means the response is damaged.
							if (payload.length() != serverCode) {
								postError(callback, 12, "");
							} else {
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										callback.onSuccess(payload);
									}
								});
							}
						} else {
							// Server response not recognized
							postError(callback, -1, "Unknown");
						}
					} else if (httpStatus == -1) {
						// An HTTP status of -1 is passed on as code -3 with no message.
						postError(callback, -3, "");
					} else {
						postError(callback, -1, "http Status " + httpStatus);
					}
				} else {
					postError(callback, -1, "null");
				}
			}

			@Override
			public void failed(Throwable throwable) {
				// Network-level failures map to code -2, with a message naming the case; any other
				// throwable gives -1 with its class name.
				if (throwable instanceof UnknownHostException) {
					postError(callback, -2, "");  // No Internet connection
				} else if (throwable instanceof ConnectException) {
					postError(callback, -2, "");  // No Internet connection
				} else if (throwable instanceof SocketException) {
					postError(callback, -2, "Timeout");
				} else if (throwable instanceof IOException) {
					postError(callback, -2, "IOException");
				} else {
					postError(callback, -1, throwable.getClass().getName());
				}
			}

			@Override
			public void cancelled() {
				postError(callback, -1, "Cancelled");
			}
		});
	}

	private static boolean isHttpsUrl(String url) {
		try {
			URI uri = new URI(url);
			return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Returns everything after the first dot, or the whole string when there is no dot.
	 */
	private String stripStatusPrefix(String status) {
		int firstDot = status.indexOf(".");
		if (firstDot >= 0) {
			status = status.substring(firstDot + 1);
		}
		return status;
	}

	/**
	 * Reads from start up to the first dot after it, or to the end when there is none.
	 */
	private int parseResultCode(String status, int start) {
		int secondDot = status.indexOf(".", start);
		String code;
		if (secondDot >= 0) {
			code = status.substring(start, secondDot);
		} else {
			code = status.substring(start);
		}
		return StringUtils.toInt(code);
	}

    private String buildUrl(String route, String data) {
		// The checksum covers only the data part, so both must be built from the same string.
		int checksum = StringUtils.checksum(data);

    	StringBuilder buf = new StringBuilder();
    	buf.append(serverUrl);
    	buf.append("/");
    	buf.append(programName);
    	buf.append("/");
    	buf.append(route);
    	buf.append("/");
    	buf.append(checksum);
    	buf.append("/");
    	buf.append(data);
    	return buf.toString();
    }

    /**
     * Client identification appended to the account requests; values are inserted as given, empty
     * until setClientInfo is called.
     */
    private String commonParams() {
    	StringBuilder buf = new StringBuilder();
    	buf.append(";PRG=");
    	buf.append(programName);
    	buf.append(";VER=");
    	buf.append(version);
    	buf.append(";LANG=");
    	buf.append(language);
    	buf.append(";DEVID=");
    	buf.append(deviceId);
    	return buf.toString();
    }

    private static final String defaultServerUrl() {
        // A system property with this key overrides the built-in server address.
        return System.getProperty("fourinarow.server", "https://api.gameserver.example");
	}
}
