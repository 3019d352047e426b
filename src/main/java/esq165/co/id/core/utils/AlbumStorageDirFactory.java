/*
 * Abstract strategy that returns the directory File for a named photo album.
 */
package esq165.co.id.core.utils;

import java.io.File;

public abstract class AlbumStorageDirFactory
{
    public abstract File getAlbumStorageDir(String albumName);
}
