/*
 * Callback pair reporting success without data, or failure as an ESQError object.
 */
package esq165.co.id.listeners;

public interface IESQResponse
{
	public void onSuccess();
	public void onError(ESQError error);
}
