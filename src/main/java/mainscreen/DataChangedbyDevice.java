/*
 * Declares one no-argument callback, dataChanged, for implementers to override.
 */
package mainscreen;

public interface DataChangedbyDevice 
{
	public abstract void dataChanged();
}
