/*
 * Records 16 kHz, 16-bit mono microphone PCM into a WAV file through a single shared instance.
 * Start writes a zero-length 44-byte header, then starts a thread that appends audio for as long
 * as isRecord stays true. Stop clears the flag and waits for that thread, which rewrites the
 * header with the real length. Only after that is the AudioRecord stopped and released.
 */
package com.rennenex.ngj.audiofunc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.rennenex.sdk.utils.MyLoger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用 AudioRecord 录 16位单声道 PCM, 写成 WAV 文件 AudioFileFunc.getWavFilePath()
 */
public class AudioRecordFunc {
	private static final String tag = "AudioRecordFunc";
	private static final int SAMPLE_RATE = 16000;
	private static final int HEADER_SIZE = 44;
	private static AudioRecordFunc mInstance;
	private AudioRecord mAudioRecord;
	private Thread mWriteThread;
	/**
	 * Volatile, so the writer thread sees the stop request made from another thread.
	 */
	private volatile boolean isRecord = false;

	private AudioRecordFunc() {
	}

	public synchronized static AudioRecordFunc getInstance() {
		if (mInstance == null) {
			mInstance = new AudioRecordFunc();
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
		if (isRecord) {
			return ErrorCode.E_STATE_RECODING;
		}
		RandomAccessFile file = null;
		try {
			// The read buffer below uses this same minimum size.
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			mAudioRecord.startRecording();
			final RandomAccessFile out = new RandomAccessFile(AudioFileFunc.getWavFilePath(), "rw");
			file = out;
			out.setLength(0);
			// Reserves the header bytes up front. The real lengths are written once recording
			// ends.
			out.write(wavHeader(0));
			isRecord = true;
			final byte[] buffer = new byte[bufferSize];
			mWriteThread = new Thread(new Runnable() {
				@Override
				public void run() {
					writeData(out, buffer);
				}
			});
			mWriteThread.start();
			return ErrorCode.SUCCESS;
		} catch (IOException | RuntimeException e) {
			MyLoger.e(tag, "录音启动失败: " + e);
			if (file != null) {
				try {
					file.close();
				} catch (IOException ce) {
					MyLoger.e(tag, "录音文件关闭失败: " + ce);
				}
			}
			if (mAudioRecord != null) {
				mAudioRecord.release();
				mAudioRecord = null;
			}
			return ErrorCode.E_UNKOWN;
		}
	}

	/** 录音线程: 读到的数据追加到文件, 停止后补写 WAV 头里的长度 */
	private void writeData(RandomAccessFile out, byte[] buffer) {
		try {
			while (isRecord) {
				int len = mAudioRecord.read(buffer, 0, buffer.length);
				if (len > 0) {
					out.write(buffer, 0, len);
				}
			}
			out.seek(0);
			// The data length is the file length minus 44. For example, one second of audio is
			// 16000 samples × 2 bytes = 32000 bytes.
			out.write(wavHeader(out.length() - HEADER_SIZE));
		} catch (IOException e) {
			MyLoger.e(tag, "录音写文件失败: " + e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				MyLoger.e(tag, "录音文件关闭失败: " + e);
			}
		}
	}

	public void stopRecordAndFile() {
		if (mAudioRecord != null) {
			isRecord = false;
			try {
				// Waits for the writer to finish its last read and the header rewrite before the
				// recorder is stopped and released.
				mWriteThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	public long getRecordFileSize() {
		return AudioFileFunc.getFileSize(AudioFileFunc.getWavFilePath());
	}

	/** 44字节的 WAV 文件头, dataLen 为 PCM 数据长度 */
	private static byte[] wavHeader(long dataLen) {
		ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the data length plus 36, which counts the 44-byte header minus its
		// first 8 bytes. The byte rate is 16000 × 2 = 32000 and the block align is 2.
		b.put("RIFF".getBytes()).putInt((int) (dataLen + 36)).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt((int) dataLen);
		return b.array();
	}
}
