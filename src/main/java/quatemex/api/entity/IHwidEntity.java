/*
 * A hardware ID that gives both a text form and a byte form.
 */
package quatemex.api.entity;

import java.io.Serializable;

public interface IHwidEntity extends Serializable {
	String getPlain();

	byte[] getBinary();
}
