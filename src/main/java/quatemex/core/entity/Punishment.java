/*
 * Describes how a detection is punished: an action paired with a punish type, plus a time, a
 * min–max delay and a multiplier, depending on the type. The constructor rejects pairs that the
 * type disallows. parseArgs then reads the type's argument string into these fields through the
 * checking setters. Any parse failure or setter exception is logged and returned as false, and
 * fields already set before the failure keep their new values.
 */
package quatemex.core.entity;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quatemex.api.detection.DetectAction;
import quatemex.api.detection.PunishType;
import quatemex.api.entity.IPunishment;
import quatemex.core.utils.LogUtils;

public class Punishment implements IPunishment {

	private final DetectAction action;
	private final PunishType type;
	private int time = 0;
	private int delayMin = 0;
	private int delayMax = 0;
	/**
	 * Stays 0.0 unless set; through parseArgs only TEMPORARY_PROGRESSIVE sets it.
	 */
	private double multiplier;

	/**
	 * Each pattern allows optional whitespace around its numbers, and find() accepts a match
	 * anywhere in the string, so extra surrounding text is ignored.
	 */
	private static final Pattern ACTION_DELAYED_CFG = Pattern.compile("(?:\\s+)?([0-9]+)(?:\\s+)?-(?:\\s+)?([0-9]+)(?:\\s+)?");
	private static final Pattern ACTION_DELAYED_TEMP_CFG = Pattern.compile("(?:\\s+)?([0-9]+)(?:\\s+)?-(?:\\s+)?([0-9]+)(?:\\s+)?,(?:\\s+)?([0-9]+)(?:\\s+)?");
	private static final Pattern ACTION_TEMP_CFG = Pattern.compile("(?:\\s+)?([0-9]+)(?:\\s+)?");
	private static final Pattern ACTION_PROGRESSIVE_CFG = Pattern.compile("(?:\\s+)?([0-9]+)(?:\\s+)?,(?:\\s+)?([0-9,.]+)(?:\\s+)?");

	public Punishment(DetectAction action, PunishType type) throws InvalidParameterException {
		if(!type.isActionAllowed(action)){
			throw new InvalidParameterException(String.format("Punish type %s does not allow run %s",type.name(),action.name()));
		}
		this.action = action;
		this.type = type;
	}

	public boolean parseArgs(final String args) {
		// A null args throws inside matcher and is caught as false, except for NORMAL, which never
		// reads args.
		try {
			switch (type) {
				case NORMAL:
					return true;
				case TEMPORARY: {
					final Matcher m = Punishment.ACTION_TEMP_CFG.matcher(args);
					if(!m.find()) {
						return false;
					}
					if(m.group(1) == null) {
						return false;
					}
					// Times below 300 are raised to 300: "60" gives 300 and "900" stays 900.
					this.setTime(Math.max(Integer.parseInt(m.group(1)), 300));
					return true;
				}
				case TEMPORARY_PROGRESSIVE: {
					final Matcher m = Punishment.ACTION_PROGRESSIVE_CFG.matcher(args);
					if(!m.find()) {
						return false;
					}
					if(m.group(1) == null || m.group(2) == null) {
						return false;
					}
					// Accept both comma and dot as the decimal separator
					String doubleVal = m.group(2);
					doubleVal = doubleVal.replaceAll(",", ".");
					DecimalFormatSymbols symbols = new DecimalFormatSymbols();
					symbols.setDecimalSeparator('.');
					DecimalFormat format = new DecimalFormat();
					format.setDecimalFormatSymbols(symbols);
					// parse reads the longest valid prefix: "600, 2,5" gives time 600 and
					// multiplier 2.5, and "2.5.1" parses as 2.5.
					double f = format.parse(doubleVal).doubleValue();

					this.setTime(Math.max(Integer.parseInt(m.group(1)), 300));
					// Multipliers below 1.5 become 1.5, so "600, 0,5" stores 1.5 and
					// setMultiplier's check never fails from here.
					this.setMultiplier(Math.max(f, 1.5));
					return true;
				}
				case TEMPORARY_DELAYED: {
					final Matcher m = Punishment.ACTION_DELAYED_TEMP_CFG.matcher(args);
					if(!m.find()) {
						return false;
					}

					if(m.group(1) == null || m.group(2) == null || m.group(3) == null) {
						return false;
					}
					// setDelay throws on reversed or zero bounds, such as "30-10, 600" or "0-10,
					// 600", and the catch below turns that into false.
					this.setDelay(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
					this.setTime(Math.max(Integer.parseInt(m.group(3)), 300));
					return true;
				}
				case DELAYED: {
					final Matcher m = Punishment.ACTION_DELAYED_CFG.matcher(args);
					if (!m.find()) {
						return false;
					}
					if (m.group(1) == null || m.group(2) == null) {
						return false;
					}
					this.setDelay(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.log(e);
			return false;
		}
		// Reached only for a type that has no case in the switch.
		return false;
	}

	@Override
	public Punishment setDelay(int delayMin, int delayMax) {
		// Both bounds must be positive with min ≤ max; equal bounds such as 5-5 are accepted.
		if (delayMin > delayMax) {
			throw new InvalidParameterException("Min > Max");
		}
		if (delayMin <= 0 || delayMax <= 0) {
			throw new InvalidParameterException("Time must be positive.");
		}
		this.delayMin = delayMin;
		this.delayMax = delayMax;
		return this;
	}

	@Override
	public Punishment setTime(int time) {
		if (time < 0) {
			throw new InvalidParameterException("Time can not be negative.");
		} else {
			this.time = time;
		}
		return this;
	}

	@Override
	public Punishment setMultiplier(double m) {
		// 1.0 itself passes this check.
		if (m < 1.0) {
			throw new InvalidParameterException("Only values >1.0 are valid for multiplier).");
		}
		multiplier = m;
		return this;
	}

	@Override
	public DetectAction getAction() {
		return action;
	}

	@Override
	public PunishType getType() {
		return type;
	}

	@Override
	public int getTime() {
		return time;
	}

	@Override
	public int getDelayMin() {
		return delayMin;
	}

	@Override
	public int getDelayMax() {
		return delayMax;
	}

	@Override
	public double getMultiplier() {
		return multiplier;
	}
}
