/*
 * Keeps the chat history of one game: messages received from the server, texts the local player
 * has queued but the server has not yet confirmed, and the index up to which chat counts as sent.
 * Each server response goes to parseChatResponse, which appends incoming lines through
 * parseMessages and then moves as many queued texts as the server reports receiving into the
 * history, numbered so they end at the reported last index. buildChatText joins the queued texts
 * for the outgoing request, and getAllMessages merges history and queue for display. Queued texts
 * leave pendingChat only when a response confirms them, so texts from a failed request are sent
 * again.
 */
package app.online.protocol;

import java.util.ArrayList;
import app.util.StringUtils;

public class ChatLog {
	/**
	 * Messages in arrival order; getLatestIndex and getLastChatIndex read the index of the last
	 * entry.
	 */
	private ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    /**
     * Texts typed locally, oldest first, until a response confirms them.
     */
    private ArrayList<String> pendingChat = new ArrayList<String>();
    /**
     * Latest index at the last markSent call; hasUnsentChat compares against it.
     */
    private int sentIndex = 0;
    private int gameId;
    private int playerId;

    public ChatLog(int pPlayerId, int pGameId) {
        this.gameId = pGameId;
        this.playerId = pPlayerId;
    }

    /**
     * Splits the decoded stream into newline-separated "index|userId|text" lines and skips any
     * line that does not give exactly three segments. Returns null for empty input, otherwise only
     * this call's messages, which are also appended to the history.
     */
    private ArrayList<ChatMessage> parseMessages(String streamChat) {
    	ArrayList<ChatMessage> tArrNewMessages = null;
        ServerApi tApi = ServerApi.getInstance();
    	if (!StringUtils.isEmpty(streamChat)) {
        	tArrNewMessages = new ArrayList<ChatMessage>();
    		String[] tLines = StringUtils.split(streamChat, '\n');
    		if (tLines != null && tLines.length > 0) {
    			for (String tLine : tLines) {
	    			String[] tSegments = StringUtils.split(tLine, '|');
	    			if (tSegments != null && tSegments.length == 3) {
	    				int tIndex = StringUtils.toInt(tSegments[0]);
	    				int tUser = StringUtils.toInt(tSegments[1]);
	    				String tText = tSegments[2];
	    				ChatMessage tMessage = new ChatMessage(tIndex, tUser, tText);
                        // Senders found in the current game's id list, filled by setGameState, are
                        // still stored but flagged isBlocked.
                        if (tApi.getCurrentGame().containsId(tUser)) {
                        	tMessage.isBlocked = true;
                        }
	    				messages.add(tMessage);
	    				tArrNewMessages.add(tMessage);
	    			}
    			}
    		}
    	}
    	return tArrNewMessages;
    }

    public void queueChat(String chatText) {
        pendingChat.add(chatText);
    }

    public boolean hasUnsentChat() {
    	return (sentIndex < getLatestIndex());
    }

    /**
     * Returns null when the response has no CHAT value, even if queued texts were confirmed.
     */
    public ArrayList<ChatMessage> parseChatResponse(String response) {
    	ArrayList<ChatMessage> tArrNewChat = null;
    	if (!StringUtils.isEmpty(response)) {
	        String streamChat = StringUtils.getValue(response, ";CHAT=");
	    	if (!StringUtils.isEmpty(streamChat)) {
	    		tArrNewChat = parseMessages(StringUtils.decode(streamChat));
	    	}
	        int chatRecCount = StringUtils.getInt(response, ";CHATSLENREC=");
	        int chatLast = StringUtils.getInt(response, ";CHATLAST=");
	        if (chatRecCount > 0 && chatLast > 0) {
	        	// Confirmed texts get consecutive indexes ending at CHATLAST; for example
	        	// CHATSLENREC=2 and CHATLAST=15 number them 14 and 15.
	        	int chatIndex = chatLast - chatRecCount + 1;
		        for (int i = 0; i < chatRecCount; i++) {
                    // If fewer texts are queued than the server counted, the extra iterations do
                    // nothing.
                    if (pendingChat.size() > 0) {
                        ChatMessage chat = new ChatMessage(chatIndex, playerId, pendingChat.get(0));
                        pendingChat.remove(0);
                        messages.add(chat);
                        chatIndex++;
                    }
		        }
		        markSent();
	        }
    	}
        return tArrNewChat;
    }

    public ArrayList<ChatMessage> getAllMessages() {
    	ArrayList<ChatMessage> allMessages = new ArrayList<ChatMessage>();
    	for (ChatMessage msg : messages)
    		allMessages.add(msg);
    	for (String msg : pendingChat) {
    		// Queued texts have no server index yet, so they are shown with index 0 after all
    		// received messages.
    		allMessages.add(new ChatMessage(0, playerId, msg));
    	}
    	return allMessages;
    }

    public int getGameId() {
    	return gameId;
    }

    public int getLatestIndex() {
    	int tIndex = 0;
    	if (messages.size() > 0) {
    		tIndex = messages.get(messages.size() - 1).index;
    	}
		return tIndex;
    }

    /**
     * Joins all queued texts with newlines and returns null when none are queued. Past 4000
     * characters only the oldest text is sent; the rest stay queued because removal happens only
     * in parseChatResponse.
     */
    public String buildChatText() {
        String chatText = null;
        if (pendingChat != null && pendingChat.size() > 0) {
            StringBuilder postChat = new StringBuilder();
            for (int i = 0; i < pendingChat.size(); i++) {
                if (i > 0)
                    postChat.append('\n');
                postChat.append(pendingChat.get(i));
            }
            // Too long: send only the oldest pending message
            if (postChat.length() > 4000) {
                postChat = new StringBuilder();
                postChat.append(pendingChat.get(0));
            }
            chatText = StringUtils.encode(postChat.toString());
        }
        return chatText;
    }

    public int getLastChatIndex() {
        int lastChatIndex = 0;
        if (messages != null && messages.size() > 0)
            lastChatIndex = messages.get(messages.size() - 1).index;
        return lastChatIndex;
    }

    public void markSent() {
    	sentIndex = getLatestIndex();
    }

    public class ChatMessage {
        public int index = 0;
        public int userId = 0;
        public String text = null;
        public boolean isBlocked = false;
        ChatMessage(int index, int userId, String text) {
            this.index = index;
            this.userId = userId;
            this.text = text;
            isBlocked = false;
        }
    }
}
