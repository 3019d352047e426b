// Stand-in for the fr.maxcom libmedia jar (not served): the factory that LocalSingleHttpServer
// decrypts a stored file with.
package fr.maxcom.http;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public interface CipherFactory {
    /** A cipher set to decrypt from the start of the file. */
    Cipher getCipher() throws GeneralSecurityException;

    /** A cipher of the same kind set to the given IV, to decrypt from another point of the file. */
    Cipher rebaseCipher(byte[] iv) throws GeneralSecurityException;
}
