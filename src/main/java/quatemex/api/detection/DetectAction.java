package quatemex.api.detection;

public enum DetectAction {
	/**
	 * Disconnects client
	 */
	BAN(10),
	/**
	 * Marks client as valid but as well stores it as suspicious action
	 */
	LOG(1);
	
	/**
	 * BAN has priority 10 and LOG has 1, so BAN compares higher.
	 */
	private final int priority;
	
	DetectAction(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return priority;
	}
}
