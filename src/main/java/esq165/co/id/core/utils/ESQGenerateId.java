/*
 * Produces a random int id as the absolute value of a SHA1PRNG SecureRandom draw, creating the
 * generator on each call; generate is static and needs no getInstance object.
 */
package esq165.co.id.core.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class ESQGenerateId
{
    private static ESQGenerateId instance;

    public static ESQGenerateId getInstance() {
        if (instance == null) {
            instance = new ESQGenerateId();
        }
        return instance;
    }

    public static int generate() {
        int resultNumber = 0;
        try{
            SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
            //generate a random number
            resultNumber = Math.abs(prng.nextInt());

        }catch (NoSuchAlgorithmException ex ){
            // If SHA1PRNG is missing, 0 is returned.
            ex.printStackTrace();
        }
        return resultNumber;
    }
}
