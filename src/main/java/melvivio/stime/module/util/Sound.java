/*
 * Plays app sounds through static players shared across the app: a SoundPool for short effects,
 * one MediaPlayer chaining a queue of effects, one looping effect player and one looping music
 * player. setContext must run first, because it stores the Context every player is created from
 * and reads the mute flags from preferences. A "buzzer" server type in app metadata forces both
 * mutes on. Effect methods return early while effects are muted, and music methods while music is
 * muted. The release and clear methods free players so the next play creates them again.
 */
package melvivio.stime.module.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingQueue;

import melvivio.stime.module.BaseApp;

public class Sound {

    private static Context context;
    private static int soundPoolID;    // 사운드 풀 아이디
    private static float effectVolume = 1f;        // 효과음 볼륨
    private static float bgmVolume = 1f;        // 배경음 볼륨
    public final static float STEP = 0.1f; // 볼륨 변경의 스텝

    private static MediaPlayer seqPlayer; // 순차 재생 객체
    private static LinkedBlockingQueue<Integer> seqResQueue = new LinkedBlockingQueue<>();   // 순차 재생 큐
    private static MediaPlayer loopPlayer;    // 반복 재생 객체
    private static MediaPlayer bgmPlayer;    // 배경음 플레이어

    private static SharedPreferences prefs;
    private static boolean isMuteSE = false;
    private static boolean isMuteBGM = false;

    private static SoundPool soundPool;

    public static void setContext(Context _context) {
        context = _context;

        // The mute flags are only read here; nothing in this class writes them back.
        prefs = context.getSharedPreferences("MUTE_STATE", Context.MODE_PRIVATE);
        isMuteSE = prefs.getBoolean("isMuteSE", false);
        isMuteBGM = prefs.getBoolean("isMuteBGM", false);

        if (((BaseApp) context.getApplicationContext()).metaDataExist()) {
            if (BaseApp.getMetaData().getServerType() != null) {
                if (BaseApp.getMetaData().getServerType().equals("buzzer")) {
                    isMuteSE = true;
                    isMuteBGM = true;
                }
            }
        }
    }

    /**
     * 소리 볼륨 설정
     * @param volume 볼륨
     */
    public static void setEffectVolume(float volume) {
        effectVolume = volume;
        // soundPoolID holds only the stream of the most recent play, so only that stream changes
        // volume and earlier streams keep their level.
        if(soundPool!=null)	soundPool.setVolume(soundPoolID, effectVolume, effectVolume);
        if(loopPlayer!=null)	loopPlayer.setVolume(effectVolume, effectVolume);
        if(seqPlayer!=null)	seqPlayer.setVolume(effectVolume, effectVolume);
    }

    public static void setBGMVolume(float volume) {
        bgmVolume = volume;
        if(bgmPlayer!=null) bgmPlayer.setVolume(bgmVolume, bgmVolume);
    }


    /**
     * 효과음 재생
     * @param resource 리소스 ID
     */
    public static void play(int resource) {
        if(isMuteSE) return;

        if(soundPool==null){
            // The pool allows two simultaneous streams.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool sound, int sampleId, int status) {
                    // Each sound plays as soon as its load finishes, so play() returns before the
                    // sound starts.
                    soundPoolID = sound.play(sampleId, effectVolume, effectVolume, 0, 0, 1);
                }
            });
        }
        
    	// Every call loads the resource again, adding a new sample even if the same resource was
    	// loaded before.
    	soundPool.load(context, resource, 1);
    }

    public static void pause(){
        if(soundPool != null){
            soundPool.autoPause();
        }
    }

    public static void release(){
        if(soundPool != null){
            soundPool.autoPause();
            soundPool.release();
            // Nulling the field lets the next play() build a new pool.
            soundPool = null;
        }
    }

    /**
     * 배열에 있는 소리 순차적으로 재생
     *
     * @param resources 리소스 ID 배열
     */
    public static void play(final int[] resources) {
       if(isMuteSE) return;

        try{
            // A new sequence replaces whatever is still queued from the previous one.
            seqResQueue.clear();

            for (int resource : resources) {
            	seqResQueue.put(resource);
            }

            // An empty array leaves the queue empty, so nothing starts.
            if (seqResQueue.size() < 1) return;

            playNext();
        }
        catch (Exception e) {
        	Debug.err(e);
        }
    }

    /**
     * Each completion listener calls this again, so the sequence advances one resource per
     * finished sound. The finished player is released before the next one is created.
     */
    private static void playNext() {
    	if(isMuteSE) return;
    	
    	if (seqPlayer != null) { seqPlayer.release(); seqPlayer = null; }
    	Integer resource = seqResQueue.poll();
        // poll() returns null on an empty queue, which ends the chain.
        if (resource == null) return;

        seqPlayer = MediaPlayer.create(context, resource);

        // If the player cannot be created, the chain stops and the remaining items stay queued
        // until the next clear.
        if (seqPlayer == null) {
            Debug.err("player was not created successfully");
            return;
        }
        try {
        	seqPlayer.setVolume(effectVolume, effectVolume);
            seqPlayer.setLooping(false);
            seqPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                	playNext();
                }
            });
            seqPlayer.start();
        } catch (Exception e) {
        	Debug.err(e.getMessage(), e);
        }
    }

    /**
     * 순차 재생 해제
     */
    public static void releaseSeqPlay() {
        // The queue is cleared only when a player exists.
        if (seqPlayer != null) {
            seqResQueue.clear();
            seqPlayer.pause();
            seqPlayer.release();
            seqPlayer = null;
        }
    }

    /**
     * looping play
     *
     * @param id 리소스 ID
     */
    public static void playLoop(int id) {
    	if(isMuteSE) return;
        
    	// Releasing any previous loop player keeps only one loop playing at a time.
    	if (loopPlayer != null) loopPlayer.release();
    	loopPlayer = MediaPlayer.create(context, id);
        if (loopPlayer == null) {
        	Debug.err("player was not created successfully");
            return;
        }

        try {
        	loopPlayer.setVolume(effectVolume, effectVolume);
        	loopPlayer.setLooping(true);
        	loopPlayer.start();
        } catch (Exception e) {
        	Debug.err(e.getMessage(), e);
        }
    }

    public static void pauseLoop() {
    	// While effects are muted, pause and restart do nothing, matching playLoop(), which never
    	// creates a player then.
    	if (isMuteSE) return;
    	
    	if (loopPlayer != null) {
    		if (loopPlayer.isPlaying()) {
    			loopPlayer.pause();
    		}
    	}
    }

    public static void restartLoop() {
    	if(isMuteSE) return;
    	
    	if (loopPlayer != null) {
    		loopPlayer.start();
    	}
    }

    /**
     * stop loop
     *
     */
    public static void stopLoop() {
    	// Unlike pause and restart, stop and release still act on a player created before effects
    	// were muted.
    	if(isMuteSE && loopPlayer == null) return;
    	
    	if (loopPlayer != null) {
    		if (loopPlayer.isPlaying()) {
    			// A stopped MediaPlayer must be prepared again before start(), so after stopLoop a
    			// new playLoop is needed instead of restartLoop.
    			loopPlayer.stop();
    		}
    	}
    }

    /**
     * release looping play
     *
     */
    public static void releaseLoop() {
    	if(isMuteSE && loopPlayer == null) return;
    	
    	if (loopPlayer != null) {
    		loopPlayer.release();
    		loopPlayer = null;
    	}
    }

    /**
     * looping BGM play
     *
     * @param id
     * @param context
     */
    public static void startBGM(Context context, int id) {
    	if (isMuteBGM) return;

    	// An existing player is resumed and keeps its first resource even when id differs. A new
    	// player is created only when none exists.
    	if (bgmPlayer != null) {
    		if (!bgmPlayer.isPlaying()){
    			bgmPlayer.start();
                bgmPlayer.setVolume(bgmVolume, bgmVolume);
            }
    	} else {
    		bgmPlayer = MediaPlayer.create(context, id);
    		if (bgmPlayer == null) {
    			Debug.err("player was not created successfully");
    			return;
    		}

    		try {
    			bgmPlayer.setVolume(bgmVolume, bgmVolume);
    			bgmPlayer.setLooping(true);
    			bgmPlayer.start();
    		} catch (Exception e) {
    			Debug.err(e.getMessage(), e);
    		}
    	}
    }

    public static void pauseBGM() {
        if(isMuteBGM) return;

        if(bgmPlayer != null) {
            if(bgmPlayer.isPlaying()) {
                bgmPlayer.pause();
            }
        }
    }

    /**
     * Steps the music volume by 0.1 every 500 ms on a pool thread. At bgmVolume 1.0 a fade takes
     * about ten steps, roughly 5 seconds. bgmVolume itself is not changed. If bgmPlayer is null,
     * the exception is caught and logged.
     */
    public static void fadeBGM(final boolean isFadeOut) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if(isFadeOut) {
                        float tmp = bgmVolume;

                        while (tmp > 0 && tmp > 0) {
                            Debug.err("지금 볼륨은 " + tmp);
                            tmp -= 0.1f;
                            bgmPlayer.setVolume(tmp, tmp);
                            SystemClock.sleep(500);
                        }
                    }
                    else {
                        float tmp = 0;

                        // A fade-in stops at bgmVolume, capped at 1.
                        while (tmp < bgmVolume && tmp < 1) {
                            Debug.err("지금 볼륨은 " + tmp);
                            tmp += 0.1f;
                            bgmPlayer.setVolume(tmp, tmp);
                            SystemClock.sleep(500);
                        }
                    }
                } catch (Exception e) {
                    Debug.err(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * release BGM
     */
    public static void releaseBGM() {
        try {
            if (bgmPlayer != null) {
                // stop() is called only while playing; release follows either way.
                if(bgmPlayer.isPlaying()) bgmPlayer.stop();
                bgmPlayer.release();
                bgmPlayer = null;
            }
        } catch (Exception e) {
            Debug.err(e.getMessage(), e);
        }
    }

    /**
     * 배경음을 제외한 재생 객체 해제
     */
    public static void clearWithoutBGM() {
        // Leaves the background music player untouched.
        release();
        releaseLoop();
        releaseSeqPlay();
    }

    public static void clear() {
    	release();
    	releaseBGM();
    	releaseLoop();
    	releaseSeqPlay();
    }

    /**
     * 첫 소리를 지정 위치부터 시작해 배열의 소리를 순차 재생
     * @param resources
     * @param start
     */
    public static void setEffectSeekTo(int start, final int[] resources) {
        if(isMuteSE) return;

        try{
            seqResQueue.clear();

            for (int resource : resources) {
                seqResQueue.put(resource);
            }

            if (seqResQueue.size() < 1) return;

            // Only this first resource starts at the given offset; later ones, played through
            // playNext, start from the beginning.
            Integer resource = seqResQueue.poll();
            if (resource == null) return;

            if (seqPlayer != null) { seqPlayer.release(); seqPlayer = null; }
            seqPlayer = MediaPlayer.create(context, resource);

            if (seqPlayer == null) {
                Debug.err("player was not created successfully");
                return;
            }
            try {
                seqPlayer.setVolume(effectVolume, effectVolume);
                seqPlayer.setLooping(false);
                // start is in milliseconds, as MediaPlayer.seekTo expects.
                seqPlayer.seekTo(start);
                seqPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playNext();
                    }
                });
                seqPlayer.start();
            } catch (Exception e) {
                Debug.err(e.getMessage(), e);
            }
        }
        catch (Exception e) {
            Debug.err(e);
        }
    }
}
