/*
 * ChatConnection calls these methods from its reader thread as packets arrive; the one exception
 * is onConferenceEvent, which inviteConference also calls on the caller's own thread.
 */
package unnamed;

/**
 * Receives the events of a ChatConnection.
 */
public interface ChatListener {

	public void onTyping(TypingEvent typing);

	public void onMessage(BaseException message);

	public void onBuzz(BaseException message);

	public void onError(ServiceException error);

	/**
	 * Comes only after a read failure while logged in that this side did not start, and the
	 * connection is already disconnected.
	 */
	public void onInputError(InputException exception);

	public void onMail(MailMessage mail);

	public void onOfflineMessage(BaseException message);

	/**
	 * Sent for a server logoff without key 7, with key 16 as text; the socket closes right after.
	 */
	public void onDisconnect(BaseException message);

	public void onConnected();

	public void onIdle();

	public void onInviteRejected(BaseException message);

	public void onInvite(BaseException message);

	public void onRequest(Request request);

	public void onDone();

	public void onConferenceEvent(ConferenceEvent event);

	public void onConferenceJoin(ConferenceEvent event);

	public void onConferenceLeave(ConferenceEvent event);

	public void onConferenceMessage(ConferenceEvent event);

}
