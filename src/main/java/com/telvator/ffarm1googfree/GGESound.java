/*
 * Wraps one AudioTrack for a single PCM sound whose rate, channel count, sample size and byte
 * buffer size are fixed at construction. Looping sounds use a static-mode track filled through
 * writeSamples, and play() loops its frames without end; other sounds use a streaming track. Every
 * method checks isInitialized() first, so a failed construction turns each call into a no-op that
 * returns null, or 0 from isPlaying().
 */
package com.telvator.ffarm1googfree;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class GGESound{
	private AudioTrack mAudioTrack;
	/**
	 * The buffer length in frames, derived in the constructor; it sets the loop end and the
	 * halfway mark in isPlaying().
	 */
	private int mFrameCount;
	private boolean mLoops;

	public GGESound(int nSampleRate, int nChannels, int nBitsPerSample, int nBufferSize, boolean bLoops){
		mLoops = bLoops;
		int encoding = AudioFormat.ENCODING_PCM_16BIT;

		mFrameCount = nBufferSize;
		// Bytes are halved for 16-bit data and again for stereo; for example, 8820 bytes of 16-bit
		// mono gives 4410 frames. Any value other than 16 is treated as 8-bit.
		if(nBitsPerSample == 16) mFrameCount /= 2;
		if(nChannels == 2) mFrameCount /= 2;
		switch(nBitsPerSample){
			case 16:
				encoding = AudioFormat.ENCODING_PCM_16BIT;
				break;
			default:
				encoding = AudioFormat.ENCODING_PCM_8BIT;
		}
		// Any exception is swallowed and leaves mAudioTrack null, which isInitialized() then
		// reports.
		try{
			// nBufferSize goes in as bytes; MODE_STATIC keeps the whole buffer so it can be
			// replayed as a loop.
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate, (nChannels==2)?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO, encoding, nBufferSize, (mLoops?AudioTrack.MODE_STATIC:AudioTrack.MODE_STREAM));
			mAudioTrack.getState();
		}catch(Exception e){
			
		}
	}
	/**
	 * False when the constructor could not make the track, or the track did not initialize.
	 */
	private boolean isInitialized(){
		return mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED;
	}
	public void finalize(){
		if(isInitialized()){
			mAudioTrack.stop();
			mAudioTrack.release();
		}
	}
	public String writeSamples(byte[] audioData, int nSize){
		if(isInitialized()){
			mAudioTrack.write(audioData, 0, nSize);
		}
		return null;
	}
	public String setVolume(float fLeftVolume, float fRightVolume){
		if(isInitialized()) mAudioTrack.setStereoVolume(fLeftVolume, fRightVolume);
		return null;
	}
	public String play(){
		if(isInitialized()){
			mAudioTrack.stop();
			// A loop count of -1 repeats frames 0 to mFrameCount without end, while 0 plays that
			// range once.
			if(mLoops){
				mAudioTrack.setLoopPoints(0, mFrameCount, -1);
			}else{
				mAudioTrack.setLoopPoints(0, mFrameCount, 0);
			}
			mAudioTrack.play();
		}
		return null;
	}
	public String stop(){
		if(isInitialized()){
			mAudioTrack.stop();
		}
		return null;
	}
	public String pause(){
		if(isInitialized()) mAudioTrack.pause();
		return null;
	}
	public String release(){
		if(isInitialized()) mAudioTrack.release();
		return null;
	}
    /**
     * Returns 1 only while the track is playing and its head is in the first half of the buffer.
     * For example, with 4410 frames a head at 2000 gives 1 and a head at 3000 gives 0. Every other
     * case, including an uninitialized track, gives 0.
     */
    public Integer isPlaying(){
    	int isPlay = 0;
    	if(isInitialized()){
			int headBeforeHalf = 0;
			if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
				headBeforeHalf = (mAudioTrack.getPlaybackHeadPosition() < mFrameCount/2)?1:0;
			}
			if(headBeforeHalf == 1){
				isPlay = 1;
			}else{
				isPlay = 0;
			}
		}
	    return isPlay;
    }
    
}
