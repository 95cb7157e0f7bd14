/*
 * Implements every ChatListener callback as an empty body, so a subclass such as ConferenceTest's
 * Peer overrides only the events it records, and the rest are dropped.
 */
package unnamed;

/** A ChatListener that ignores every event; a test overrides the ones it records. */
class ListenerAdapter implements ChatListener {
	public void onTyping(TypingEvent t) { }
	public void onMessage(BaseException m) { }
	public void onBuzz(BaseException m) { }
	public void onError(ServiceException e) { }
	public void onInputError(InputException e) { }
	public void onMail(MailMessage m) { }
	public void onOfflineMessage(BaseException m) { }
	public void onDisconnect(BaseException m) { }
	public void onConnected() { }
	public void onIdle() { }
	public void onInviteRejected(BaseException m) { }
	public void onInvite(BaseException m) { }
	public void onRequest(Request r) { }
	public void onDone() { }
	/**
	 * Peer in ConferenceTest overrides these four conference callbacks to record their events as
	 * text.
	 */
	public void onConferenceEvent(ConferenceEvent e) { }
	public void onConferenceJoin(ConferenceEvent e) { }
	public void onConferenceLeave(ConferenceEvent e) { }
	public void onConferenceMessage(ConferenceEvent e) { }
}
