/*
 * Records AMR_NB from the microphone through a single shared instance. A non-null mMediaRecorder
 * marks a recording in progress, and that is what makes a second start return E_STATE_RECODING.
 */
package com.rennenex.ngj.audiofunc;

import android.media.MediaRecorder;

import com.rennenex.sdk.utils.MyLoger;

import java.io.IOException;

/**
 * 用 MediaRecorder 录 AMR_NB 格式到 AudioFileFunc.getAMRFilePath()
 */
public class MediaRecordFunc {
	private static final String tag = "MediaRecordFunc";
	private static MediaRecordFunc mInstance;
	private MediaRecorder mMediaRecorder;

	private MediaRecordFunc() {
	}

	public synchronized static MediaRecordFunc getInstance() {
		if (mInstance == null) {
			mInstance = new MediaRecordFunc();
		}
		return mInstance;
	}

	/**
	 * @return ErrorCode.SUCCESS 开始录音, 否则为错误码
	 */
	public int startRecordAndFile() {
		if (!AudioFileFunc.isStorageReady()) {
			return ErrorCode.E_NOSDCARD;
		}
		if (mMediaRecorder != null) {
			return ErrorCode.E_STATE_RECODING;
		}
		// The setters run in the order MediaRecorder requires: source, format, encoder, file, then
		// prepare and start.
		mMediaRecorder = new MediaRecorder();
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(AudioFileFunc.getAMRFilePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			return ErrorCode.SUCCESS;
		} catch (IOException | RuntimeException e) {
			MyLoger.e(tag, "录音启动失败: " + e);
			mMediaRecorder.release();
			// Cleared so that the next start is not refused as busy.
			mMediaRecorder = null;
			return ErrorCode.E_UNKOWN;
		}
	}

	public void stopRecordAndFile() {
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时 stop 会失败, 文件无效
				MyLoger.e(tag, "录音停止失败: " + e);
			}
			// Released even when stop failed, so the recorder is freed and the busy mark is
			// cleared.
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	public long getRecordFileSize() {
		return AudioFileFunc.getFileSize(AudioFileFunc.getAMRFilePath());
	}
}
