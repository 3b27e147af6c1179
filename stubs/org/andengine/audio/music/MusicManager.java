// Stand-in for the AndEngine 2D engine (org.andengine.audio.*): the musics made by MusicFactory.
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioManager;

public class MusicManager extends BaseAudioManager<Music> {
	public MusicManager() {
	}
}
