package quatemex.api.detection;

/**
 * How a detection is punished. When several detections come together, the punishment whose type
 * has the higher priority wins.
 */
public enum PunishType {
	NORMAL(5),
	TEMPORARY(2),
	TEMPORARY_PROGRESSIVE(3),
	DELAYED(4),
	TEMPORARY_DELAYED(1);

	private final int priority;

	PunishType(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * NORMAL allows any action; the timed and delayed types only make bans.
	 */
	public boolean isActionAllowed(DetectAction action) {
		return this == NORMAL || action == DetectAction.BAN;
	}
}
