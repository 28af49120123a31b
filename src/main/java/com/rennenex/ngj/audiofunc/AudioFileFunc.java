/*
 * Gives the two recorders one fixed output path per format under the FileEnv base path. Each new
 * recording therefore writes over the previous file of that format.
 */
package com.rennenex.ngj.audiofunc;

import com.rennenex.sdk.utils.FileEnv;

import java.io.File;

/**
 * 录音文件: 放在程序的存储目录(FileEnv, 程序启动时确定)下, 每种格式一个固定文件.
 */
public class AudioFileFunc {
	private static final String AUDIO_AMR_FILENAME = "FinalAudio.amr";
	private static final String AUDIO_WAV_FILENAME = "FinalAudio.wav";

	/** 存储目录是否已确定 */
	static boolean isStorageReady() {
		// Both recorders check this before starting and return E_NOSDCARD when it is false.
		return FileEnv.getInstance().getPGPath(null) != null;
	}

	public static String getAMRFilePath() {
		return FileEnv.getInstance().getPGPath(null) + AUDIO_AMR_FILENAME;
	}

	public static String getWavFilePath() {
		return FileEnv.getInstance().getPGPath(null) + AUDIO_WAV_FILENAME;
	}

	/** 文件大小, 文件不存在时为0 */
	static long getFileSize(String path) {
		return new File(path).length();
	}
}
