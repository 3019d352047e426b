/*
 * Callback pair reporting success without data, or failure as a plain text message.
 */
package esq165.co.id.listeners;

public interface IESQPostDataResponse
{
	public void onSuccess();
	public void onError(String errMsg);
}
