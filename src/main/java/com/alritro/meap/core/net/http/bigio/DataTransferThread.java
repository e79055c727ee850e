package com.alritro.meap.core.net.http.bigio;

import android.content.Context;

/**
 * 文件传输（下载、上传）线程的基类：保存进度和状态，按状态码通知 {@link NSMeapOnStateChangeListener}。
 * 状态码：0 等待、1 开始、2 传输中、3 失败、4 成功、5 停止（即 {@link State#value()}）。
 */
public abstract class DataTransferThread extends Thread {

	/** 传输状态 */
	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), SUCCESS(4), STOPPED(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * Unknown codes give null, and onStateUpdate then ignores the update.
		 */
		public static State valueOf(int value) {
			for (State state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}
	}

	/** 传输状态的回调，在传输线程中调用 */
	public interface NSMeapOnStateChangeListener {
		void onWaiting(String url);

		void onStart(String url, String filetoken);

		void onLoading(String url, int total, int progress, int rate);

		void onSuccess(String url, String filePath, String fileToken);

		void onFailure(String url, String error);

		void onStop(String url);
	}

	/** 按周期计算传输速率（字节/秒） */
	public static class RateCalculator {
		private long peroid = 1000;
		private long lastTime;
		private int lastProgress;
		private int rate;

		public void setPeroid(long peroid) {
			this.peroid = peroid;
		}

		/**
		 * The first call only records a starting point and returns 0. Later calls recompute only
		 * after a full period, e.g. 50,000 bytes over 2,000 ms gives 25,000 bytes/s.
		 */
		public int update(int progress) {
			long now = System.currentTimeMillis();
			if (lastTime == 0) {
				lastTime = now;
				lastProgress = progress;
			} else if (now - lastTime >= peroid) {
				// 1000L makes the multiplication long, so large byte deltas do not overflow int
				// before the division.
				rate = (int) ((progress - lastProgress) * 1000L / (now - lastTime));
				lastTime = now;
				lastProgress = progress;
			}
			return rate;
		}
	}

	protected Context mContext;
	protected String url;
	protected NSMeapOnStateChangeListener callback;
	protected boolean isDownload;
	protected boolean isResume;
	protected String targetFilePath;
	protected String fileName;
	protected int total;
	protected int progress;
	protected int breakPoint;
	protected int rate;
	protected String error;
	/**
	 * volatile, so a stop set from another thread is seen by the transfer thread.
	 */
	protected volatile State mState = State.WAITING;
	protected RateCalculator rateCalculator = new RateCalculator();
	/** 每次刷新进度所需传输的字节数 */
	protected double mUpdateSize;
	/** 已刷新的次数 */
	protected int mUpdateTime;

	public String getUrl() {
		return url;
	}

	public String getTargetFilePath() {
		return targetFilePath;
	}

	public int getTotal() {
		return total;
	}

	public int getProgress() {
		return progress;
	}

	public boolean isDownload() {
		return isDownload;
	}

	/**
	 * 更新状态并通知回调
	 *
	 * @param state 状态码
	 * @param data  开始时为文件标识，成功时为文件令牌（下载没有令牌，回调的令牌处给出保存的文件）
	 */
	public void onStateUpdate(int state, String data) {
		State next = State.valueOf(state);
		if (next == null) {
			return;
		}
		// Once stopped, only a repeated STOPPED is accepted. Late progress, failure or success
		// from the running thread is dropped.
		if (mState == State.STOPPED && next != State.STOPPED) {
			return;
		}
		// The state changes even when no callback is set.
		mState = next;
		if (callback == null) {
			return;
		}
		switch (next) {
		case WAITING:
			callback.onWaiting(url);
			break;
		case STARTED:
			callback.onStart(url, data);
			break;
		case LOADING:
			// The rate is recalculated only on LOADING updates.
			rate = rateCalculator.update(progress);
			callback.onLoading(url, total, progress, rate);
			break;
		case FAILURE:
			callback.onFailure(url, error);
			break;
		case SUCCESS:
			// Downloads without a token get the saved path in both arguments.
			callback.onSuccess(url, targetFilePath, data != null ? data : targetFilePath);
			break;
		case STOPPED:
			callback.onStop(url);
			break;
		default:
			break;
		}
	}
}
