package esq165.co.id.listeners;

import esq165.co.id.ESQ;
import esq165.co.id.core.ESQUser;

/**
 * This is an interface to represent behaviour if user login success or fail
 */
public interface IESQLoginCallback
{
	/**
	 * Live event when login has succeeded - online validation (user exist in cloud)
	 *
	 * @param esq
	 * @param user
	 */
	public void onLoginSuccess(ESQ esq, ESQUser user);
	
	/**
	 * Live event when login has failed - online validation
	 *
	 * @param esqError
	 */
	public void onLoginFail(ESQError esqError);
}
