/*
 * Manager whose state is brought in through load and written out through save.
 */
package quatemex.api.manager;

public interface IStorableManager extends ISmartManager {
	
	void load();
	
	void save();
}
