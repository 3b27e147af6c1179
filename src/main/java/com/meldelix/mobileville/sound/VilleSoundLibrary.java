package com.meldelix.mobileville.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldelix.mobile.assets.ZMAssetsManager;
import com.meldelix.mobile.config.BaseUserSettings;
import com.meldelix.mobileville.proto.ProtoSound;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.andengine.audio.BaseAudioEntity;
import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.audio.sound.SoundManager;

/**
 * VilleSoundManager is a music/sound library container. It keeps track of all sound/music references by name,
 * loads the music/sound only when needed, notifies OnMusicCompleteListeners when music completes playing
 *
 * A ready to play flag is set to determine if the current view/screen is ready for sound and music play. Turning
 * sound on/off is handled by the player sound setting (BaseUserSettings).
 *
 */
public class VilleSoundLibrary implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "VilleSoundManager";

    /**
     * Delay before a released owner stops audio; if another owner claims ready-to-play within this
     * window, music keeps going without a stop/start gap.
     */
    private static final long DELAY_OWNER_TRANSITION_FORCE_STOP = 1500L;

    private final ZMAssetsManager _assetManager;
    private final BaseUserSettings _userSettings;
    protected final SoundManager _soundManager;
    protected final MusicManager _musicManager;

    // key=music/sound name, value=music/sound
    private HashMap<String, Sound> _sounds = new HashMap<String, Sound>();
    /**
     * Music references are cheap descriptors keyed by name; the Music itself is only loaded for
     * the current reference in startStopMusic.
     */
    private HashMap<String, MusicReference> _musicReferences = new HashMap<String, MusicReference>();
    /**
     * Current music selection; may be null when setMusic is given an unknown name, in which case
     * startStopMusic does nothing.
     */
    private MusicReference _musicReference;
    private Music _music;

    private boolean _readyToPlay = false;
    /**
     * Owner object that last set ready-to-play to true; compared by identity, so only that same
     * object can turn audio off through setReadyToPlay or startOwnerTransition.
     */
    private Object _ownsReadyToPlay = null;
    private OnMusicCompleteListener _onMusicCompletionListener = null;

    protected final Handler _delayHandler = new Handler(Looper.getMainLooper()); // it is guaranteed that there is a looper on main thread
    protected Runnable _onTransitionRunnable;

    /**
     * MusicReference allows for the creation of music sounds while they are cached for re-use.
     * Music Sounds are not loaded into memory until required to save memory.
     *
     */
    public static class MusicReference {

        public final String _name;
        public final String _assetPath;
        public final String _assetName;
        public float _gain = 1f;
        public boolean _looped = true;

        MusicReference(final String name, final String assetPath, final String assetName) {
            _name = name;
            _assetPath = assetPath;
            _assetName = assetName;
        }
    }

    /**
     * OnMusicCompleteListener is notified when music plays to completion.
     *
     */
    public interface OnMusicCompleteListener {

        public void onMusicCompletion(final MusicReference musicReference);
    }

    public VilleSoundLibrary(final ZMAssetsManager assetsManager, final BaseUserSettings settings,
            final SoundManager soundManager, final MusicManager musicManager) {
        _assetManager = assetsManager;
        _userSettings = settings;
        _soundManager = soundManager;
        _musicManager = musicManager;
    }

    /**
     * Method creates music or sound references based on the ProtoSound configuration.
     * @param assetPath - base folder path to sound/music assets
     * @param protoSound - protoSound configuration
     * @return true if reference created successfully, false otherwise
     */
    public boolean loadAudioEntity(final String assetPath, final ProtoSound protoSound) {
        String assetName;
        // An empty or null asset name falls back to the sound name, so configs may omit the asset
        // when the file is named after the sound.
        if ((protoSound._asset != null) && (protoSound._asset.length() != 0)) {
            assetName = protoSound._asset;
        } else {
            assetName = protoSound._name;
        }

        boolean loaded;
        // Looped entries go through the music path even if not flagged as music, because they are
        // played via MediaPlayer and can loop.
        if (protoSound._music || protoSound._looped) {
            final MusicReference musicReference = createMusicReference(assetPath, protoSound._name, assetName);
            if (musicReference != null) {
                // Gain and looping from the config overwrite any values on a reference already
                // cached under the same name.
                musicReference._gain = protoSound._gain;
                musicReference._looped = protoSound._looped;
            }
            loaded = musicReference != null;
        } else {
            final Sound sound = loadSound(assetPath, protoSound._name, assetName);
            if (sound != null) {
                sound.setVolume(protoSound._gain);
            }
            loaded = sound != null;
        }
        return loaded;
    }

    /**
     * Method creates music references based on the name
     * @param assetPath - base folder path to music assets
     * @param name - name to assign
     * @param assetName - asset name in folder to music file
     * @return music reference
     */
    public MusicReference createMusicReference(final String assetPath, final String name, final String assetName) {
        return createMusicReference(assetPath, name, assetName, true);
    }

    /**
     * Method creates music references based on the name
     * @param assetPath - base folder path to music assets
     * @param name - name to assign
     * @param assetName - asset name in folder to music file
     * @param looped - looping flag for music
     * @return music reference
     */
    public MusicReference createMusicReference(final String assetPath, final String name, final String assetName,
            final boolean looped) {
        MusicReference musicReference;
        // A duplicate name returns the existing reference unchanged; the new path, asset and
        // looped flag are ignored.
        if (_musicReferences.containsKey(name)) {
            musicReference = _musicReferences.get(name);
        } else {
            musicReference = new MusicReference(name, assetPath, assetName);
            musicReference._looped = looped;
            _musicReferences.put(name, musicReference);
        }
        return musicReference;
    }

    /**
     * Method loads a sound by creating and caching it in memory
     * @param assetPath - base folder path to sound assets
     * @param name - name to assign
     * @param assetName - asset name in folder to sound file
     * @return sound
     */
    public Sound loadSound(final String assetPath, final String name, final String assetName) {
        Sound sound;
        // A duplicate name returns the cached sound; the asset path and name passed in are not
        // used.
        if (_sounds.containsKey(name)) {
            sound = _sounds.get(name);
        } else {
            String filename;
            // Any extension after the first dot is replaced with .ogg, e.g. "moo.wav" becomes
            // assetPath + "moo.ogg"; "a.b.mp3" becomes "a.ogg".
            final int index = assetName.indexOf('.');
            if (index >= 0) {
                filename = assetPath + assetName.substring(0, index) + ".ogg";
            } else {
                filename = assetPath + assetName + ".ogg";
            }
            // A downloaded cache copy takes priority over the bundled asset.
            final File file = _assetManager.getCacheFile(filename);
            if ((file != null) && file.exists()) {
                try {
                    sound = SoundFactory.createSoundFromFile(_soundManager, file);
                    _sounds.put(name, sound);
                    return sound;
                } catch (final IOException e) {
                    // fall back to the bundled copy of the asset
                    Log.w(TAG, "Unable to create sound from file " + file.getAbsolutePath(), e);
                }
            }
            final AssetFileDescriptor fileDescriptor = _assetManager.getBundledAssetFileDescriptor(filename);
            if (fileDescriptor != null) {
                // Exceptions from this call are not caught here; a null descriptor leaves the
                // sound uncached so a later call retries.
                sound = SoundFactory.createSoundFromAssetFileDescriptor(_soundManager, fileDescriptor);
                _sounds.put(name, sound);
            } else {
                sound = null;
            }
        }
        return sound;
    }

    /**
     * Method loads the music for the music reference
     * @param musicReference - music reference from VilleSoundLibrary
     * @return music
     */
    protected Music loadMusic(final MusicReference musicReference) {
        String filename;
        // Same extension rule as loadSound: everything from the first dot on becomes .ogg.
        final int index = musicReference._assetName.indexOf('.');
        if (index >= 0) {
            filename = musicReference._assetPath + musicReference._assetName.substring(0, index) + ".ogg";
        } else {
            filename = musicReference._assetPath + musicReference._assetName + ".ogg";
        }

        // check to see if we have a copy of the file in our asset manager cache.
        final File file = _assetManager.getCacheFile(filename);
        Music music = null;
        if ((file != null) && file.exists()) {
            try {
                music = MusicFactory.createMusicFromFile(_musicManager, file);
                music.setVolume(musicReference._gain);
                music.setLooping(musicReference._looped);
                return music;
            } catch (final IOException e) {
                // we weren't able to create a sound from this file. In this case we'll just try
                // and use the copy of the file from the bundled assets.
                Log.w(TAG, "Unable to create sound from file " + file.getAbsolutePath(), e);
            }
        }
        // Reached only when there was no cache file or it failed to load; returns null if the
        // bundled asset is also missing or unreadable.
        if (music == null) {
            final AssetFileDescriptor fileDescriptor = _assetManager.getBundledAssetFileDescriptor(filename);
            if (fileDescriptor != null) {
                try {
                    music = MusicFactory.createMusicFromAssetFileDescriptor(_musicManager, fileDescriptor);
                    music.setVolume(musicReference._gain);
                    music.setLooping(musicReference._looped);
                } catch (final IOException e) {
                    // unable to load the music from the cache or from the bundled assets
                    Log.e(TAG, "Unable to load music: " + musicReference._name, e);
                }
            }
        }
        return music;
    }

    /**
     * Method sets music based on named reference.  If the named reference has not been created, it will be
     * ignored and null music will be set.
     * @param name - name of the music
     */
    public void setMusic(final String name) {
        // Selecting the music already current is a no-op, so it keeps playing without restarting.
        if ((_musicReference == null) || (_musicReference._name == null) ||
                (!_musicReference._name.equals(name))) {
            if (_music != null) {
                // Listener is detached before release so the old track cannot report completion
                // against the new reference.
                _music.setOnCompletionListener(null);
                release(_music);
                _music = null;
            }
            _musicReference = _musicReferences.get(name);

            startStopMusic();
        }
    }

    /**
     * Method returns whether or not music and sounds should play
     * @return true when ready to play, false otherwise
     */
    public boolean isReadyToPlay() {
        return _readyToPlay;
    }

    /**
     * Called by an owner that is leaving; only the current owner starts the transition. Audio is
     * stopped after the delay unless a new owner claims it first.
     */
    public void startOwnerTransition(final Object currentOwner) {
        if (currentOwner == _ownsReadyToPlay) {
            clearOnTransitionRunnable();
            _ownsReadyToPlay = null;

            // This runnable is not stored in _onTransitionRunnable, so clearOnTransitionRunnable
            // does not cancel it; the null-owner check inside is what keeps it from stopping a new
            // owner's audio.
            _delayHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (_ownsReadyToPlay == null) {
                        forceStop();
                    }
                }
            }, DELAY_OWNER_TRANSITION_FORCE_STOP);
        }
    }

    protected void clearOnTransitionRunnable() {
        if (_onTransitionRunnable != null) {
            _delayHandler.removeCallbacks(_onTransitionRunnable);
            _onTransitionRunnable = null;
        }
    }

    /**
     * Method used to set whether or not music and sounds should play
     */
    public void setReadyToPlay(final Object owner, final boolean isReadyToPlay) {
        if (owner != null) {
            if (!isReadyToPlay) {
                if (owner == _ownsReadyToPlay) {
                    forceStop();
                }
            } else {
                clearOnTransitionRunnable();
                _ownsReadyToPlay = owner;

                // Music is only restarted on a change from not ready to ready, so repeated true
                // calls do not call play again.
                if (_readyToPlay != isReadyToPlay) {
                    _readyToPlay = isReadyToPlay;
                    startStopMusic();
                }
            }
        }
    }

    /**
     * Clears ownership and, if playing, releases the music; a later ready-to-play call reloads it
     * from the reference.
     */
    public void forceStop() {
        _ownsReadyToPlay = null;
        if (_readyToPlay) {
            _readyToPlay = false;
            startStopMusic();
        }
    }

    /**
     * Not ready releases the music to free memory; ready but music off only pauses, so turning
     * music back on resumes from the same point.
     */
    public void startStopMusic() {
        if (_musicReference != null) {
            if (_readyToPlay && _userSettings.getIsMusicOn()) {
                if (_music == null) {
                    _music = loadMusic(_musicReference);
                }

                if (_music != null) {
                    // The listener is set again on each play because setMusic clears it on the
                    // track it releases.
                    _music.setOnCompletionListener(this);
                    _music.play();
                }
            } else if (_music != null) {
                if (!_readyToPlay) {
                    release(_music);
                    _music = null;
                } else {
                    // if we are ready to play, but music is not on, pause the music
                    _music.pause();
                }
            }
        }
    }

    /**
     * Method plays sound if settings dictate and ready to play is set.
     * @param name
     */
    public void playSound(final String name) {
        // Sounds are skipped silently when not ready, sound is off, or the name was never loaded;
        // nothing is queued.
        if (_readyToPlay && _userSettings.getIsSoundOn()) {
            final Sound sound = getSound(name);
            if (sound != null) {
                sound.play();
            }
        }
    }

    /**
     * Works regardless of ready state or settings so a sound can always be stopped.
     */
    public void stopSound(final String name) {
        final Sound sound = getSound(name);
        if (sound != null) {
            sound.stop();
        }
    }

    /**
     * Method returns a named sound, or null if it hasn't been loaded.
     * @param name
     */
    public Sound getSound(final String name) {
        return _sounds.get(name);
    }

    public void unload(final String name) {
        final Sound sound = _sounds.remove(name);
        if (sound != null) {
            release(sound);
        }
    }

    /**
     * Cancels the pending transition and frees all loaded audio; the library must be loaded again
     * before reuse.
     */
    public void onDestroy() {
        clearOnTransitionRunnable();
        _ownsReadyToPlay = null;

        _musicReferences.clear();
        _musicReference = null;
        if (_music != null) {
            release(_music);
            _music = null;
        }

        for (final Sound sound : _sounds.values()) {
            release(sound);
        }
        _sounds.clear();
    }

    /**
     * Already released entities are skipped, and release failures are only logged so clean-up of
     * the remaining entities continues.
     */
    protected void release(final BaseAudioEntity audioEntity) {
        try {
            if (!audioEntity.isReleased()) {
                audioEntity.release();
            }
        } catch (final Exception e) {
            Log.e(TAG, "Unable to release sound", e);
        }
    }

    public void setMusicOnCompletionListener(final OnMusicCompleteListener listener) {
        _onMusicCompletionListener = listener;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (_onMusicCompletionListener != null) {
            _onMusicCompletionListener.onMusicCompletion(_musicReference);
        }
    }
}
