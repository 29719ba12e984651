/*
 * Delivers loaded folder lists, and media lists with an id and total.
 */
package com.wellebex.videogmu.media;

import java.util.List;

public interface MediaCallback {

    void mediaFolderCallback(List<MediaFolder> mediaFolderList);

    void mediasCallback(long id, int total,List<Media> mediaList);

}
