package com.alritro.meap.core.command;

import com.alritro.meap.core.mvc.common.NSMeapRequest;

/**
 * 推送指令：由 {@link NSMeapCommandManager} 按推送内容创建并执行
 */
public abstract class NSMeapSyncCommand {

	private NSMeapRequest request;

	public NSMeapRequest getRequest() {
		return request;
	}

	public void setRequest(NSMeapRequest request) {
		this.request = request;
	}

	/** 优先级 */
	public abstract int priority();

	/** true 时在调用者线程执行，否则在后台执行 */
	public abstract boolean isSync();

	/** 指令 id */
	public abstract String cPId();

	/** 上级指令 id */
	public abstract String pCPid();

	/**
	 * Runs after setRequest when dispatched by NSMeapCommandManager, so getRequest is set.
	 */
	protected abstract void executeCommand();

	/**
	 * The single entry point used by NSMeapCommandManager.
	 */
	public void execute() {
		executeCommand();
	}
}
